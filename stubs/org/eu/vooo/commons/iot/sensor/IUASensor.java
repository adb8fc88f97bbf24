// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.sensor;

public interface IUASensor extends ISensor {

    String getUaChannel();

    String getUaDevice();

    String getUaTag();
}
