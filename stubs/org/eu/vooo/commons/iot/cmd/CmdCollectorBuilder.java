// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.cmd;

import org.eu.vooo.commons.iot.device.IDevice;

public abstract class CmdCollectorBuilder<D extends IDevice> {

    public D deviceHolder;

    public abstract AbstractCmdCollector build();
}
