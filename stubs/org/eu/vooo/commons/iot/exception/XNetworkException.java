// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.exception;

public class XNetworkException extends RuntimeException {

    public XNetworkException(String message) {
        super(message);
    }
}
