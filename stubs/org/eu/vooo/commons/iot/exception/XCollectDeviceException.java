// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.exception;

public class XCollectDeviceException extends RuntimeException {

    public XCollectDeviceException(String message) {
        super(message);
    }
}
