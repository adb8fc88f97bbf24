// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.exception;

public class XCollectSensorException extends RuntimeException {

    public XCollectSensorException(String message) {
        super(message);
    }
}
