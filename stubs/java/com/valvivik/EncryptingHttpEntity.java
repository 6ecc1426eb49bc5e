package com.valvivik;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the security SDK's request body wrapper of the cz.msebera client: the wrapped body,
 *  encrypted once by the client (MSecClient.encryptRequestBody). */
public class EncryptingHttpEntity extends HttpEntityWrapper {
    private final MSecClient client;
    private byte[] encrypted;

    public EncryptingHttpEntity(MSecClient client, HttpEntity wrapped) {
        super(wrapped);
        this.client = client;
    }

    private byte[] encrypted() throws IOException {
        if (encrypted == null) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            wrappedEntity.writeTo(plain);
            encrypted = client.encryptRequestBody(plain.toByteArray());
        }
        return encrypted;
    }

    @Override
    public long getContentLength() {
        try {
            return encrypted().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException { return new ByteArrayInputStream(encrypted()); }

    @Override
    public void writeTo(OutputStream out) throws IOException { out.write(encrypted()); }

    @Override
    public boolean isStreaming() { return false; }
}
