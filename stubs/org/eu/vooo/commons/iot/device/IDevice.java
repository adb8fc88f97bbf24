// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.device;

public interface IDevice {

    IIpParameter getIpParameter();

    String getRunStatus();

    void setRunStatus(String runStatus);

    void setRunStatusMsg(String runStatusMsg);
}
