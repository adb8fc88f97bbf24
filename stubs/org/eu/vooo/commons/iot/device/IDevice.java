package org.eu.vooo.commons.iot.device;

/** Stand-in for the host framework. */
public interface IDevice {

    IIpParameter getIpParameter();

    String getRunStatus();

    void setRunStatus(String runStatus);

    void setRunStatusMsg(String runStatusMsg);
}
