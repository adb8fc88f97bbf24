package org.eu.vooo.commons.iot.cmd;

import org.eu.vooo.commons.iot.device.IDevice;

/** Stand-in for the host framework. */
public abstract class CmdCollectorBuilder<D extends IDevice> {

    public D deviceHolder;

    public abstract AbstractCmdCollector build();
}
