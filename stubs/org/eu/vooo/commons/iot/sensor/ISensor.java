// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.sensor;

public interface ISensor {

    void setValue(String value);
}
