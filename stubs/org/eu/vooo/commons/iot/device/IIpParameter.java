package org.eu.vooo.commons.iot.device;

/** Stand-in for the host framework. */
public interface IIpParameter {

    String getHost();

    int getPort();

    String getNameSpace();
}
