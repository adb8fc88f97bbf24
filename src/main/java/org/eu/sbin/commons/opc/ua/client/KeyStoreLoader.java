/*
 * Gives the OPC UA client a lasting RSA key pair and self-signed certificate, kept in a PKCS12
 * file named client.pfx inside the given folder. When the file exists, load reads it. Otherwise
 * load generates a 2048-bit pair and a certificate, stores them under the alias client and writes
 * the file. In both cases it then reads the certificate and private key back from the store into
 * the fields the getters return. Every getter returns null, or a chain holding null, until load
 * has run.
 */
package org.eu.sbin.commons.opc.ua.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;

/**
 * Loads the client's key pair and self-signed certificate from a key store in a folder,
 * creating both the first time.
 */
public class KeyStoreLoader {

    private static final String ALIAS = "client";

    /**
     * One password protects both the store file and the key entry. A client.pfx written with any
     * other password makes keyStore.load fail.
     */
    private static final char[] PASSWORD = "collector".toCharArray();

    private KeyPair clientKeyPair;

    private X509Certificate clientCertificate;

    public KeyStoreLoader load(Path dir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        Path file = dir.resolve("client.pfx");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                keyStore.load(in, PASSWORD);
            }
        } else {
            // Loading a null stream creates an empty store. It must run before setKeyEntry, which
            // throws on a KeyStore that was never loaded.
            keyStore.load(null, PASSWORD);
            KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);
            X509Certificate certificate = new SelfSignedCertificateBuilder(keyPair)
                .setCommonName("collector opc-ua client")
                .setApplicationUri("urn:org:eu:sbin:collector:client")
                .build();
            keyStore.setKeyEntry(ALIAS, keyPair.getPrivate(), PASSWORD, new X509Certificate[]{certificate});
            // Files.newOutputStream fails if the folder does not exist, and load does not create
            // it.
            try (OutputStream out = Files.newOutputStream(file)) {
                keyStore.store(out, PASSWORD);
            }
        }
        clientCertificate = (X509Certificate) keyStore.getCertificate(ALIAS);
        // The public key is taken from the certificate, so a stored entry and a new one are turned
        // into a KeyPair the same way.
        clientKeyPair = new KeyPair(clientCertificate.getPublicKey(), (PrivateKey) keyStore.getKey(ALIAS, PASSWORD));
        return this;
    }

    public KeyPair getClientKeyPair() {
        return clientKeyPair;
    }

    public X509Certificate getClientCertificate() {
        return clientCertificate;
    }

    public X509Certificate[] getClientCertificateChain() {
        // A one-element chain, since a self-signed certificate has no issuer to follow it.
        return new X509Certificate[]{clientCertificate};
    }
}
