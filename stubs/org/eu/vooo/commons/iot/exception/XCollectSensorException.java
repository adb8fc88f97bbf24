package org.eu.vooo.commons.iot.exception;

/** Stand-in for the host framework. */
public class XCollectSensorException extends RuntimeException {

    public XCollectSensorException(String message) {
        super(message);
    }
}
