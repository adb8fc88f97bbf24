package org.eu.vooo.commons.iot.exception;

/** Stand-in for the host framework. */
public class XNetworkException extends RuntimeException {

    public XNetworkException(String message) {
        super(message);
    }
}
