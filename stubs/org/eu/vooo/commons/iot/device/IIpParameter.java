// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.device;

public interface IIpParameter {

    String getHost();

    int getPort();

    String getNameSpace();
}
