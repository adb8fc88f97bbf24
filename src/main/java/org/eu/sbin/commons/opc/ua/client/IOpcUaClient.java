/*
 * Declares how an OPC UA client connects. The first run takes no arguments. The second run takes a
 * Milo OpcUaClient and a CompletableFuture of one. The two defaults choose which server endpoint
 * is used and which identity the session presents.
 */
package org.eu.sbin.commons.opc.ua.client;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.identity.AnonymousProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;

/**
 * An OPC UA client that connects with run and chooses its endpoint and identity.
 */
public interface IOpcUaClient {

    void run() throws Exception;

    void run(OpcUaClient opcUaClient, CompletableFuture<OpcUaClient> future) throws Exception;

    /**
     * 默认选择无安全策略的端点
     */
    default Predicate<EndpointDescription> getEndpointFilter() {
        // Accepts only endpoints whose security policy URI equals the URI of SecurityPolicy.None,
        // so every secured endpoint is filtered out. Because equals is called on the constant, an
        // endpoint with a null policy URI is rejected rather than throwing.
        return e -> SecurityPolicy.None.getUri().equals(e.getSecurityPolicyUri());
    }

    /**
     * 默认匿名身份
     */
    default IdentityProvider getIdentityProvider() {
        // Builds a new provider on every call, so no identity state is shared between calls.
        return new AnonymousProvider();
    }
}
