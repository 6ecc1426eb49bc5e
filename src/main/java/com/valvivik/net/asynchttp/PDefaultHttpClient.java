/*
 * Sends requests through the HTTP client it extends while applying an MSecClient chosen by the
 * request URL to both directions of the exchange. execute looks up the client, passes the request
 * to applyRequestHeader, runs the inherited execute on the result, and hands the response to
 * processResponseHeader. When the client reports itself valid, the request gets a level-2 header
 * and an EncryptingHttpEntity, and the response body is optionally gunzipped and then passed
 * through decryptResponseBody. The static helpers hold no state of their own apart from
 * gzipMagicLength.
 */
package com.valvivik.net.asynchttp;

import com.valvivik.EncryptingHttpEntity;
import com.valvivik.MSecClient;
import com.valvivik.Telemetry;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.RequestWrapper;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.GZIPInputStream;

public class PDefaultHttpClient extends DefaultHttpClient {
	/**
	 * Number of leading body bytes read to test for gzip; the test itself compares data[0] and
	 * data[1] against the low and high bytes of GZIPInputStream.GZIP_MAGIC.
	 */
	public static int gzipMagicLength = 2;

	public PDefaultHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
		Telemetry.reportUsage(Telemetry.ASYNC_HTTP_CLIENT);
	}

	public PDefaultHttpClient(ClientConnectionManager conman, HttpParams params, AsyncHttpClient client) {
		super(conman, params);
		Telemetry.reportUsage(Telemetry.ASYNC_HTTP_CLIENT);
	}

	/**
	 * The header value, or "" when the header is absent, goes to onResponseHeader first, and
	 * isValid is only read after that, so the body is rewritten only if the client is valid at
	 * that point; the same response object is returned.
	 */
	public static HttpResponse processResponseHeader(HttpResponse response, MSecClient client) {
		Header h = response.getFirstHeader(client.getHeaderKey());
		client.onResponseHeader(h != null ? h.getValue() : "");
		if (client.isValid()) {
			unwrapResponseEntity(response, client);
		}
		return response;
	}

	public static HttpUriRequest applyRequestHeader(HttpUriRequest request, MSecClient client) {
		boolean envelope = client.isValid();
		// Header level is 2 when the client is valid and 0 otherwise, and only level 2 leads to
		// the body being replaced.
		int level = envelope ? 2 : 0;
		String hk = client.getHeaderKey();
		String hv = client.getRequestHeader(level);	
		// If the key or the value is null or empty, the request is returned exactly as given, with
		// no header and no entity change.
		if (hk != null && !"".equals(hk) && (hv != null) && !"".equals(hv)) {
			request.setHeader(hk, hv);
			if (envelope) {
				if (request instanceof HttpEntityEnclosingRequest) {
					HttpEntity requestEntity = ((HttpEntityEnclosingRequest)request).getEntity();
					if (requestEntity == null) {
						return request;
					}
					if (request.getFirstHeader("Content-Type") == null) {
						request.setHeader(requestEntity.getContentType());
					}
					// The header was set before cloning, so a clone starts with it, and the entity
					// set below goes onto the clone; if cloning fails, the original request is
					// changed instead.
					if (request instanceof HttpEntityEnclosingRequestBase) {
						try {
							request = (HttpEntityEnclosingRequestBase)((HttpEntityEnclosingRequestBase)request).clone();
						} catch (CloneNotSupportedException e) {
						}
					}

					// Reach the original entity behind a wrapper
					if (requestEntity instanceof HttpEntityWrapper) {
						try {
							Field f = HttpEntityWrapper.class.getDeclaredField("wrappedEntity");
							f.setAccessible(true);
							requestEntity = (HttpEntity)f.get(requestEntity);
						} catch (Exception e) {
						}
					}

					// Together with the unwrapping above, this keeps a body that already holds an
					// EncryptingHttpEntity, even behind an HttpEntityWrapper, from being wrapped a
					// second time.
					if (!(requestEntity instanceof EncryptingHttpEntity)) {
						requestEntity = new EncryptingHttpEntity(client, requestEntity);
						((HttpEntityEnclosingRequest)request).setEntity(requestEntity);
						if (request instanceof RequestWrapper) {
							long contentLength = requestEntity.getContentLength();
							// Only a known positive length is written; 0 or -1 (unknown) leaves
							// any existing Content-Length header untouched.
							if (contentLength > 0) {
								request.setHeader("Content-Length", Long.toString(contentLength));
							}
						}
					}
				}
			}
		}
		return request;
	}

	/**
	 * Replaces the response entity with an InputStreamEntity over the possibly gunzipped and
	 * decrypted stream; if there is no entity, getContent fails, or the magic check throws, it
	 * returns and leaves the response entity in place.
	 */
	public static void unwrapResponseEntity(HttpResponse response, MSecClient client) {
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity == null) {
			return;
		}

		InputStream encodedInputStream = null;
		try {
			encodedInputStream = responseEntity.getContent();
		} catch (IOException ignore) {
			return;
		}
       	
		InputStream decodedInputStream = null;
       	long contentLength = responseEntity.getContentLength();
		Header h = response.getFirstHeader("Content-Encoding");
		if ((h != null) 
			&& h.getValue().equalsIgnoreCase("gzip")) {

        	// Check the gzip magic bytes before decompressing
        	encodedInputStream = new BufferedInputStream(encodedInputStream);
        	byte data[] = new byte[gzipMagicLength];
        	encodedInputStream.mark(data.length);

        	try {
        		// An empty body gives -1 and a one-byte body gives 1, so neither matches
        		// gzipMagicLength, and the stream is reset and used undecoded.
        		int offset = encodedInputStream.read(data);
            	if ((offset == gzipMagicLength)
        			&& (data[0] == (byte) GZIPInputStream.GZIP_MAGIC)
        			&& (data[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8))) {
                   	encodedInputStream.reset();
        			decodedInputStream = new GZIPInputStream(encodedInputStream);
        			response.removeHeaders("Content-Encoding");
        			// The decompressed length is not known ahead of time, and dropping the header
        			// keeps later code from gunzipping the stream again.
        			contentLength = -1;
        		} else {
        			encodedInputStream.reset();
        		}
        	} catch (IOException e) {
        		return;
        	}
        }
        
     	InputStream contentStream = decodedInputStream != null ? decodedInputStream : encodedInputStream;
     	if (client.isValid()) {
     		contentStream = client.decryptResponseBody(contentStream);
     	}
     	           		
    	// Content type and chunked flag are copied from the original entity, so only the stream
    	// and possibly the length change.
    	InputStreamEntity wrappedEntity = new InputStreamEntity(contentStream, contentLength);
    	wrappedEntity.setContentEncoding(responseEntity.getContentEncoding());
    	wrappedEntity.setChunked(responseEntity.isChunked());
    	wrappedEntity.setContentType(responseEntity.getContentType());
    	response.setEntity(wrappedEntity);
       	return;
	}

	@Override
	public CloseableHttpResponse execute(final HttpUriRequest request, final HttpContext context) throws IOException {
		MSecClient client = MSecClient.getClient(request.getURI().toURL().toExternalForm());
		HttpUriRequest transformedRequest = applyRequestHeader(request, client);
		// The cast holds because processResponseHeader returns the same object that super.execute
		// produced.
		return (CloseableHttpResponse) processResponseHeader(super.execute(transformedRequest, context), client);
	}
}
