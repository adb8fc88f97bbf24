// Stand-in for the host framework that loads the collector.
package org.eu.vooo.commons.iot.device;

public class Device implements IDevice {

    private final IIpParameter ipParameter;

    private String runStatus;

    private String runStatusMsg;

    public Device(IIpParameter ipParameter) {
        this.ipParameter = ipParameter;
    }

    @Override
    public IIpParameter getIpParameter() {
        return ipParameter;
    }

    @Override
    public String getRunStatus() {
        return runStatus;
    }

    @Override
    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public String getRunStatusMsg() {
        return runStatusMsg;
    }

    @Override
    public void setRunStatusMsg(String runStatusMsg) {
        this.runStatusMsg = runStatusMsg;
    }
}
