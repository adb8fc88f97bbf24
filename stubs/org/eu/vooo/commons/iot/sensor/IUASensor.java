package org.eu.vooo.commons.iot.sensor;

/** Stand-in for the host framework. */
public interface IUASensor extends ISensor {

    String getUaChannel();

    String getUaDevice();

    String getUaTag();
}
