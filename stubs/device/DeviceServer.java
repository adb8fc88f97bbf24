// Stand-in for the OPC UA device: a server on 127.0.0.1, security None, anonymous, serving each
// name=value argument as the string node "name" in the namespace URI.
// Usage: DeviceServer <port> <namespace URI> name=value...
package device;

import java.util.Collections;
import java.util.List;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;

public class DeviceServer {

    public static OpcUaServer start(int port, String uri, String... tags) throws Exception {
        EndpointConfiguration endpoint = EndpointConfiguration.newBuilder()
            .setBindAddress("127.0.0.1")
            .setHostname("127.0.0.1")
            .setBindPort(port)
            .build();
        OpcUaServer server = new OpcUaServer(OpcUaServerConfig.builder()
            .setApplicationUri("urn:device:stand-in")
            .setEndpoints(Collections.singleton(endpoint))
            .setIdentityValidator(AnonymousIdentityValidator.INSTANCE)
            .build());
        new ManagedNamespaceWithLifecycle(server, uri) {
            {
                getLifecycleManager().addStartupTask(() -> {
                    for (String tag : tags) {
                        String[] kv = tag.split("=", 2);
                        new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                            .setNodeId(newNodeId(kv[0]))
                            .setBrowseName(newQualifiedName(kv[0]))
                            .setDisplayName(LocalizedText.english(kv[0]))
                            .setValue(new DataValue(new Variant(kv[1])))
                            .buildAndAdd();
                    }
                });
            }

            @Override
            public void onDataItemsCreated(List<DataItem> items) {
            }

            @Override
            public void onDataItemsModified(List<DataItem> items) {
            }

            @Override
            public void onDataItemsDeleted(List<DataItem> items) {
            }

            @Override
            public void onMonitoringModeChanged(List<MonitoredItem> items) {
            }
        }.startup();
        return server.startup().get();
    }

    public static void main(String[] args) throws Exception {
        String[] tags = new String[args.length - 2];
        System.arraycopy(args, 2, tags, 0, tags.length);
        start(Integer.parseInt(args[0]), args[1], tags);
        System.out.println("device listening on opc.tcp://127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
