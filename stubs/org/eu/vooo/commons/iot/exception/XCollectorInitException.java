// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.exception;

public class XCollectorInitException extends RuntimeException {

    public XCollectorInitException(String message) {
        super(message);
    }
}
