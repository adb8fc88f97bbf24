package org.eu.vooo.commons.iot.exception;

/** Stand-in for the host framework. */
public class XCollectDeviceException extends RuntimeException {

    public XCollectDeviceException(String message) {
        super(message);
    }
}
