/*
 * Runs one read session against an OPC UA device from the command line. Arguments give host, port
 * and any number of sensors written as channel.device.tag. The system property named by
 * OpcUaDeviceManufacturerModelSpecial.NAMESPACE gives the namespace. It builds a collector for a
 * single Device, starts it, reads the first sensor alone and then the whole list, prints each
 * value and the run status, and disconnects.
 */
package org.eu.sbin.commons.opc.ua.example;

import java.util.ArrayList;
import java.util.List;

import org.eu.sbin.commons.opc.ua.client.cmd.CmdOpcUaCollector;
import org.eu.sbin.commons.opc.ua.common.OpcUaDeviceManufacturerModelSpecial;
import org.eu.vooo.commons.iot.device.Device;
import org.eu.vooo.commons.iot.device.IpParameter;
import org.eu.vooo.commons.iot.sensor.UaSensor;

/**
 * Does the host's part: CollectorExample host port channel.device.tag..., with -DnameSpace=uri.
 */
public class CollectorExample {

    public static void main(String[] args) throws Exception {
        String nameSpace = System.getProperty(OpcUaDeviceManufacturerModelSpecial.NAMESPACE);
        Device device = new Device(new IpParameter(args[0], Integer.parseInt(args[1]), nameSpace));
        List<UaSensor> sensors = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            // The limit of 3 keeps later dots in the tag: "Ch1.Dev1.Tag.A" gives "Ch1", "Dev1" and
            // "Tag.A". An argument with fewer than two dots throws ArrayIndexOutOfBoundsException.
            String[] parts = args[i].split("\\.", 3);
            sensors.add(new UaSensor(parts[0], parts[1], parts[2]));
        }
        CmdOpcUaCollector.Builder<Device> builder = new CmdOpcUaCollector.Builder<>();
        builder.deviceHolder = device;
        CmdOpcUaCollector<Device> collector = builder.build();
        collector.start();
        // At least one sensor argument is required; with none, sensors.get(0) throws
        // IndexOutOfBoundsException.
        collector.read(sensors.get(0));
        System.out.println("read(ISensor): " + sensors.get(0).getUaTag() + " = " + sensors.get(0).getValue());
        collector.read(sensors);
        for (UaSensor sensor : sensors) {
            System.out.println("read(List): " + sensor.getUaTag() + " = " + sensor.getValue());
        }
        System.out.println("run status: " + device.getRunStatus() + " " + device.getRunStatusMsg());
        collector.tryDisconnect(device);
    }
}
