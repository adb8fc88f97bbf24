package org.eu.vooo.commons.iot.sensor;

/** Stand-in for the host framework. */
public interface ISensor {

    void setValue(String value);
}
