// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.device;

public class IpParameter implements IIpParameter {

    private final String host;

    private final int port;

    private final String nameSpace;

    public IpParameter(String host, int port, String nameSpace) {
        this.host = host;
        this.port = port;
        this.nameSpace = nameSpace;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getNameSpace() {
        return nameSpace;
    }
}
