// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.sensor;

public class UaSensor implements IUASensor {

    private final String uaChannel;

    private final String uaDevice;

    private final String uaTag;

    private String value;

    public UaSensor(String uaChannel, String uaDevice, String uaTag) {
        this.uaChannel = uaChannel;
        this.uaDevice = uaDevice;
        this.uaTag = uaTag;
    }

    @Override
    public String getUaChannel() {
        return uaChannel;
    }

    @Override
    public String getUaDevice() {
        return uaDevice;
    }

    @Override
    public String getUaTag() {
        return uaTag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
