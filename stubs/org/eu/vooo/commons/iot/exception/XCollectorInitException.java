package org.eu.vooo.commons.iot.exception;

/** Stand-in for the host framework. */
public class XCollectorInitException extends RuntimeException {

    public XCollectorInitException(String message) {
        super(message);
    }
}
