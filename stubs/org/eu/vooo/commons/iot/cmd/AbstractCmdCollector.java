// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.cmd;

import java.util.List;

import org.eu.vooo.commons.iot.device.IDevice;
import org.eu.vooo.commons.iot.sensor.ISensor;

public abstract class AbstractCmdCollector {

    protected IDevice deviceHolder;

    /** The host starts a collector here. */
    public void start() {
        init();
    }

    protected abstract void init();

    public abstract void tryConnect(IDevice device);

    public abstract void read(ISensor sensor);

    public abstract <T extends ISensor> void read(List<T> sensorList) throws Exception;

    public abstract void tryDisconnect(IDevice device);
}
