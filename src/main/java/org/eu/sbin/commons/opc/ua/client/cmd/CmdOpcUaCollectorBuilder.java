/*
 * An abstract base for OPC UA collector builders that adds nothing to CmdCollectorBuilder.
 */
package org.eu.sbin.commons.opc.ua.client.cmd;

import org.eu.vooo.commons.iot.cmd.CmdCollectorBuilder;
import org.eu.vooo.commons.iot.device.IDevice;

public abstract class CmdOpcUaCollectorBuilder<D extends IDevice> extends CmdCollectorBuilder<D> {
}
