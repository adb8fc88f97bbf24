/*
 * Tests the collector against a local DeviceServer. The server is started once for the whole class
 * on a free port and serves Ch1.Dev1.Tag1 as 42 and Ch1.Dev1.Tag2 as 7 in the namespace URI. Each
 * test builds its own Device and collector through the Builder, as the example does. The tests
 * cover run status after start, reading one sensor and a list, reconnecting after a disconnect,
 * reuse of the key store, and the exceptions raised for a missing IpParameter or an absent server.
 */
package org.eu.sbin.commons.opc.ua.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eu.sbin.commons.opc.ua.client.KeyStoreLoader;
import org.eu.vooo.commons.iot.device.Device;
import org.eu.vooo.commons.iot.device.IpParameter;
import org.eu.vooo.commons.iot.exception.*;
import org.eu.vooo.commons.iot.sensor.UaSensor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import device.DeviceServer;

public class CmdOpcUaCollectorTest {

    private static final String URI = "urn:test:device";

    private static int port;

    private static OpcUaServer server;

    @BeforeClass
    public static void startDevice() throws Exception {
        // Reading a port from a socket bound to 0 lets the system pick a free one. The socket is
        // closed before returning so the server can bind that port.
        port = freePort();
        server = DeviceServer.start(port, URI, "Ch1.Dev1.Tag1=42", "Ch1.Dev1.Tag2=7");
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        // shutdown returns a future, and get blocks until the server has stopped and released the
        // port.
        server.shutdown().get();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static CmdOpcUaCollector<Device> collector(Device device) {
        CmdOpcUaCollector.Builder<Device> builder = new CmdOpcUaCollector.Builder<>();
        builder.deviceHolder = device;
        return builder.build();
    }

    private static CmdOpcUaCollector<Device> started(Device device) {
        CmdOpcUaCollector<Device> collector = collector(device);
        collector.start();
        return collector;
    }

    private static Device device(int port) {
        return new Device(new IpParameter("127.0.0.1", port, URI));
    }

    @Test
    public void startSetsRunStatusOn() throws Exception {
        Device device = device(port);
        started(device);
        // Polls up to 50 times at 100 ms, about five seconds, until start has set a run status.
        for (int i = 0; i < 50 && device.getRunStatus() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("on", device.getRunStatus());
        assertEquals("在线", device.getRunStatusMsg());
    }

    @Test
    public void readsOneSensor() {
        UaSensor sensor = new UaSensor("Ch1", "Dev1", "Tag1");
        CmdOpcUaCollector<Device> collector = started(device(port));
        collector.read(sensor);
        assertEquals("42", sensor.getValue());
        // A tag the server does not serve must be reported as XCollectSensorException, not as a
        // device failure.
        assertThrows(XCollectSensorException.class, () -> collector.read(new UaSensor("Ch1", "Dev1", "No")));
    }

    @Test
    public void readsAList() throws Exception {
        UaSensor tag1 = new UaSensor("Ch1", "Dev1", "Tag1");
        UaSensor tag2 = new UaSensor("Ch1", "Dev1", "Tag2");
        started(device(port)).read(Arrays.asList(tag1, tag2));
        assertEquals("42", tag1.getValue());
        assertEquals("7", tag2.getValue());
    }

    @Test
    public void reconnectsAfterDisconnect() throws Exception {
        Device device = device(port);
        CmdOpcUaCollector<Device> collector = started(device);
        UaSensor sensor = new UaSensor("Ch1", "Dev1", "Tag1");
        // After tryDisconnect, a read must fail with XCollectDeviceException until tryConnect runs
        // again.
        collector.tryDisconnect(device);
        assertThrows(XCollectDeviceException.class, () -> collector.read(sensor));
        // The run status is set to off by hand before reconnecting, so this test covers tryConnect
        // only from that state.
        device.setRunStatus("off");
        collector.tryConnect(device);
        collector.read(sensor);
        assertEquals("42", sensor.getValue());
    }

    @Test
    public void keyStoreIsCreatedOnceAndLoadedAgain() throws Exception {
        Path dir = Files.createTempDirectory("keys");
        // Both loaders use the same folder, so the first creates client.pfx and the second reads
        // it back. Equal certificates show the file is reused rather than regenerated.
        assertEquals(new KeyStoreLoader().load(dir).getClientCertificate(),
            new KeyStoreLoader().load(dir).getClientCertificate());
    }

    @Test
    public void failsWithoutIpParameterOrServer() throws Exception {
        // A Device with a null IpParameter must make start throw XCollectorInitException and make
        // tryConnect throw XNetworkException.
        CmdOpcUaCollector<Device> noIp = collector(new Device(null));
        assertThrows(XCollectorInitException.class, noIp::start);
        assertThrows(XNetworkException.class, () -> noIp.tryConnect(new Device(null)));
        // A fresh freePort call returns a port nothing listens on, so starting against it must
        // fail with XCollectorInitException.
        assertThrows(XCollectorInitException.class, collector(device(freePort()))::start);
    }
}
