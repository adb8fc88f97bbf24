/*
 * Reads sensor values from an OPC UA server for the one device held in deviceHolder. init calls
 * run, which builds a client from the device's host and port and the certificates in the temp
 * security directory, connects it, looks up the namespace index and waits up to 15 seconds for the
 * future before recording the device's run status. read builds each node id from that index and
 * the sensor's channel, device and tag, so run must finish first. tryConnect reconnects only when
 * the status is not "on", and tryDisconnect blocks until the client is disconnected.
 */
package org.eu.sbin.commons.opc.ua.client.cmd;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.client.security.DefaultClientCertificateValidator;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eu.sbin.commons.opc.ua.client.IOpcUaClient;
import org.eu.sbin.commons.opc.ua.client.KeyStoreLoader;
import org.eu.vooo.commons.iot.cmd.AbstractCmdCollector;
import org.eu.vooo.commons.iot.device.IDevice;
import org.eu.vooo.commons.iot.device.IIpParameter;
import org.eu.vooo.commons.iot.exception.XCollectDeviceException;
import org.eu.vooo.commons.iot.exception.XCollectSensorException;
import org.eu.vooo.commons.iot.exception.XCollectorInitException;
import org.eu.vooo.commons.iot.exception.XNetworkException;
import org.eu.vooo.commons.iot.sensor.ISensor;
import org.eu.vooo.commons.iot.sensor.IUASensor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdOpcUaCollector<D extends IDevice> extends AbstractCmdCollector implements IOpcUaClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CmdOpcUaCollector.class);

    /**
     * Set by run before connecting and null until then; tryConnect skips the reconnect while it is
     * null, but read and tryDisconnect call it directly.
     */
    private OpcUaClient opcUaClient;

    /**
     * Index of the device's nameSpace URI in the server's namespace table, resolved once in run
     * and used as the ns part of every node id.
     */
    private UShort namespaceIndex;

    /**
     * Completed with the client only after both connect and the namespace lookup succeed; run
     * waits on it for at most 15 seconds.
     */
    private final CompletableFuture<OpcUaClient> opcUaClientCompletableFuture = new CompletableFuture<>();

    /**
     * Only deviceHolder is taken from the builder; the client is built later in init.
     */
    public CmdOpcUaCollector(Builder<D> builder) {
        this.deviceHolder = builder.deviceHolder;
    }

    @Override
    protected void init() {
        try {
            // Any failure from run, whether certificates, endpoint, connect, timeout or unknown
            // namespace, ends as one XCollectorInitException; neither the log line nor the new
            // exception carries the cause.
            run();
        } catch (Exception e) {
            LOGGER.warn("创建OPC UA CLIENT 失败");
            throw new XCollectorInitException("初始化 OPC UA CLIENT 失败");
        }
    }

    @Override
    public synchronized void tryConnect(IDevice device) {
        // Missing connection parameters are rejected before the client or the status is checked.
        if(Objects.isNull(device.getIpParameter())) {
            throw new XNetworkException("连接参数为空");
        }

        try {
            //当设备，状态不是 ON 时。进入重连逻辑
            if(Objects.nonNull(opcUaClient) && !"on".equals(deviceHolder.getRunStatus())) {
                // Waits at most 15 seconds; a timeout, an interrupt or a failed connect becomes
                // XNetworkException.
                opcUaClient.connect().get(15, TimeUnit.SECONDS);
            }
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            throw new XNetworkException("连接失败");
        }
    }

    @Override
    public void read(ISensor sensor) {
        try {
            // Needs namespaceIndex from run and an IUASensor, e.g. index 2, Ch1, Dev1, Tag1
            // gives ns=2;s=Ch1.Dev1.Tag1.
            StringBuilder nodeIdBuilder = new StringBuilder();
            // 节点标识格式: ns=<命名空间索引>;s=<通道>.<设备>.<标签>
            nodeIdBuilder.append("ns=").append(namespaceIndex.intValue()).append(";")
                         .append("s=")
                         .append(((IUASensor) sensor).getUaChannel())
                         .append(".")
                         .append(((IUASensor) sensor).getUaDevice())
                         .append(".")
                         .append(((IUASensor) sensor).getUaTag());
            NodeId nodeId = NodeId.parse(nodeIdBuilder.toString());

            // Max age 0.0 asks for a current value instead of a cached one; no timestamps are
            // returned.
            // Has no timeout of its own and is bounded by the 5000 ms request timeout set in
            // createClient.
            DataValue dataValue = opcUaClient.readValue(0.0, TimestampsToReturn.Neither, nodeId).get();

            // Inner value of the returned variant; it is null when the server sends no value,
            // which is reported as a sensor error rather than written to the sensor.
            Object value = dataValue.getValue().getValue();
            if (Objects.isNull(value)) {
                throw new XCollectSensorException("获取传感器异常");
            }
            // 转换为通用的类型，交给框架处理
            sensor.setValue(value.toString());
        } catch (InterruptedException | ExecutionException e) {
            // ExecutionException wraps the client's failure; a UaException cause is treated as a
            // device fault, and any other cause as a fault of this sensor only.
            if (e.getCause() instanceof UaException) {
                throw new XCollectDeviceException("设备异常");
            }
            throw new XCollectSensorException("获取传感器异常");
        }
    }

    @Override
    public <T extends ISensor> void read(List<T> sensorList) throws Exception {
        // Sensors are read one by one, and the first exception stops the loop, so earlier sensors
        // keep their new values and later ones are not read.
        for (T sensor : sensorList) {
            read(sensor);
        }
    }

    @Override
    public synchronized void tryDisconnect(IDevice device) {
        // Blocks until the disconnect completes.
        opcUaClient.disconnect().join();
    }

    private OpcUaClient createClient() throws Exception {
        // The directory is java.io.tmpdir/client/security, and createDirectories does nothing if
        // it already exists.
        Path securityTempDir = Paths.get(System.getProperty("java.io.tmpdir"), "client", "security");
        Files.createDirectories(securityTempDir);

        if (!Files.exists(securityTempDir)) {
            throw new Exception("无法创建安全配置目录: " + securityTempDir);
        }

        // The pki folder is the store that the trust list manager uses to check server
        // certificates.
        File pkiDir = securityTempDir.resolve("pki").toFile();
        // The loader supplies the key pair, certificate and chain that are set on the builder
        // below.
        KeyStoreLoader loader = new KeyStoreLoader().load(securityTempDir);
        DefaultTrustListManager trustListManager = new DefaultTrustListManager(pkiDir);
        DefaultClientCertificateValidator certificateValidator =  new DefaultClientCertificateValidator(trustListManager);

        StringBuilder endpointUrl = new StringBuilder();

        IIpParameter ipParameter = deviceHolder.getIpParameter();
        // Without host and port no endpoint URL can be formed, so init fails here.
        if (Objects.isNull(ipParameter)) {
            throw new XCollectorInitException("网络配置异常");
        }

        endpointUrl.append("opc.tcp://").append(ipParameter.getHost()).append(":").append(ipParameter.getPort());

        // The first endpoint that passes getEndpointFilter is chosen, and the identity comes from
        // getIdentityProvider; each request the client sends times out after 5000 ms.
        return OpcUaClient.create(endpointUrl.toString(),
            endpoints -> endpoints.stream()
                                  .filter(this.getEndpointFilter())
                                  .findFirst(),
                                  builder -> builder.setApplicationName(LocalizedText.english("collector opc-ua client"))
                                          .setApplicationUri("urn:org:eu:sbin:collector:client")
                                          .setKeyPair(loader.getClientKeyPair())
                                          .setCertificate(loader.getClientCertificate())
                                          .setCertificateChain(loader.getClientCertificateChain())
                                          .setCertificateValidator(certificateValidator)
                                          .setIdentityProvider(this.getIdentityProvider())
                                          .setRequestTimeout(Unsigned.uint(5000))
                                          .build());
    }

    @Override
    public void run() throws Exception {
        // The order matters: the client must exist before run(client, future) connects it, and the
        // bounded get must return before the status callback is attached.
        opcUaClient = createClient();
        // 调用run方法
        run(opcUaClient, opcUaClientCompletableFuture);
        // 15s超时,阻塞等待
        opcUaClientCompletableFuture.get(15, TimeUnit.SECONDS);

        // 根据连接结果更新设备状态
        opcUaClientCompletableFuture.whenCompleteAsync((c, ex) -> {
            // A failure message is kept on the device holder so the cause can be shown with the
            // "ex" status.
            if (Objects.nonNull(ex)) {
                deviceHolder.setRunStatus("ex");
                deviceHolder.setRunStatusMsg(ex.getMessage());
            } else {
                // Once the status is "on", tryConnect stops reconnecting.
                deviceHolder.setRunStatus("on");
                deviceHolder.setRunStatusMsg("在线");
            }
        });
    }

    /**
     * Connects the given {@link OpcUaClient}, resolves the namespace index and completes the future.
     *
     * @param opcUaClient the {@link OpcUaClient} instance to use.
     * @param future completed with the client once connected.
     * @throws Exception if connecting or reading the namespace table fails.
     */
    @Override
    public void run(OpcUaClient opcUaClient, CompletableFuture<OpcUaClient> future) throws Exception {
        // synchronous connect
        opcUaClient.connect().get();

        // 读取命名空间索引
        String namespace = deviceHolder.getIpParameter().getNameSpace();
        // getIndex yields null for a URI missing from the server's table; init then fails.
        namespaceIndex = opcUaClient.readNamespaceTable().getIndex(namespace);
        // A namespace URI that the server does not list gives a null index, and init stops here.
        if (Objects.isNull(namespaceIndex)) {
            throw new XCollectorInitException("网络配置异常");
        }
        // done
        future.complete(opcUaClient);
    }

    /**
     * A concrete builder that hands itself to the constructor, which keeps only its deviceHolder.
     */
    public static class Builder<D extends IDevice> extends CmdOpcUaCollectorBuilder<D> {

        @Override
        public CmdOpcUaCollector<D> build() {
            return new CmdOpcUaCollector<D>(this);
        }
    }

}
