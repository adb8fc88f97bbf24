/*
 * Holds one constant key string, "nameSpace", for extended OPC UA device information.
 */
package org.eu.sbin.commons.opc.ua.common;

/**
 * OPC UA 扩展的设备信息
 */
public class OpcUaDeviceManufacturerModelSpecial {
    public static final String NAMESPACE = "nameSpace";
}
