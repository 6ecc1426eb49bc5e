/*
 * Wraps an Apache AbstractHttpClient so that each request goes through an MSecClient looked up for
 * its target. Configuration and interceptor methods simply forward to the delegate, and many of
 * them are synchronized on this wrapper. Each execute overload looks up the client, passes the
 * request to applyRequestHeader, runs it on the delegate, and hands the reply to
 * processResponseHeader, which may gunzip the body and pass it through decryptResponseBody.
 * Overloads that take a ResponseHandler also consume the entity afterwards, while the others give
 * the open response back to the caller.
 */
package com.valvivik.net.httpclient;

import com.valvivik.EncryptingRequestEntity;
import com.valvivik.MSecClient;
import com.valvivik.Telemetry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

public abstract class AbstractHttpClient implements HttpClient {
	/**
	 * The wrapped client that does the real work; public and final, so callers can reach it
	 * directly and bypass the request and response handling done here.
	 */
	public final org.apache.http.impl.client.AbstractHttpClient delegate;
	/**
	 * Bytes read to test for gzip; unwrapResponseEntity indexes data[0] and data[1] regardless of
	 * this value.
	 */
	public static int gzipMagicLength = 2;

	/**
	 * The delegate is stored as given, with no null check, and each later call dereferences it.
	 */
	public AbstractHttpClient(org.apache.http.impl.client.AbstractHttpClient delegate) {
		this.delegate = delegate;
		Telemetry.reportUsage(Telemetry.APACHE_HTTP_CLIENT);
	}

	/**
	 * The synchronized keyword locks this wrapper object, not the delegate.
	 */
	public synchronized void addRequestInterceptor(HttpRequestInterceptor itcp) {
		delegate.addRequestInterceptor(itcp);
	}

	public synchronized void addRequestInterceptor(HttpRequestInterceptor itcp, int index) {
		delegate.addRequestInterceptor(itcp, index);
	}

	public synchronized void addResponseInterceptor(HttpResponseInterceptor itcp) {
		delegate.addResponseInterceptor(itcp);
	}

	public synchronized void addResponseInterceptor(HttpResponseInterceptor itcp, int index) {
		delegate.addResponseInterceptor(itcp, index);
	}

	public synchronized void clearRequestInterceptors() {
		delegate.clearRequestInterceptors();
	}

	public synchronized void clearResponseInterceptors() {
		delegate.clearResponseInterceptors();
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		// HttpHost.toURI yields only scheme, host and port, so these overloads select the
		// MSecClient without the request path, whereas the HttpUriRequest overloads use the full
		// URL.
		MSecClient client = MSecClient.getClient(target.toURI());
		HttpRequest transformedRequest = applyRequestHeader(client, request);
		HttpResponse response = processResponseHeader(delegate.execute(target, transformedRequest), client);
		// The finally block runs whether the handler returns or throws, so the response body is
		// always consumed after the handler has had it.
		try {
			return responseHandler.handleResponse(response);
		} finally {
			consumeEntity(response);
		}
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException {
		MSecClient client = MSecClient.getClient(target.toURI());
		HttpRequest transformedRequest = applyRequestHeader(client, request);
		HttpResponse response = processResponseHeader(delegate.execute(target, transformedRequest, context), client);
		try {
			return responseHandler.handleResponse(response);
		} finally {
			consumeEntity(response);
		}
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		MSecClient client = MSecClient.getClient(request.getURI().toURL().toExternalForm());
		// The cast is sound because applyRequestHeader returns either the argument itself or a
		// clone of an HttpEntityEnclosingRequestBase, which is an HttpUriRequest.
		HttpUriRequest transformedRequest = (HttpUriRequest) applyRequestHeader(client, request);
		HttpResponse response = processResponseHeader(delegate.execute(transformedRequest), client);
		try {
			return responseHandler.handleResponse(response);
		} finally {
			consumeEntity(response);
		}
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException {
		MSecClient client = MSecClient.getClient(request.getURI().toURL().toExternalForm());
		HttpUriRequest transformedRequest = (HttpUriRequest) applyRequestHeader(client, request);
		HttpResponse response = processResponseHeader(delegate.execute(transformedRequest, context), client);
		try {
			return responseHandler.handleResponse(response);
		} finally {
			consumeEntity(response);
		}
	}

	/**
	 * An IOException while consuming is dropped, so it cannot replace the handler's result or the
	 * exception the handler threw.
	 */
	private static void consumeEntity(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException ignore) {
			}
		}
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		MSecClient client = MSecClient.getClient(target.toURI());
		HttpRequest transformedRequest = applyRequestHeader(client, request);
		return processResponseHeader(delegate.execute(target, transformedRequest), client);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		MSecClient client = MSecClient.getClient(target.toURI());
		HttpRequest transformedRequest = applyRequestHeader(client, request);
		return processResponseHeader(delegate.execute(target, transformedRequest, context), client);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		MSecClient client = MSecClient.getClient(request.getURI().toURL().toExternalForm());
		HttpUriRequest transformedRequest = (HttpUriRequest) applyRequestHeader(client, request);
		return processResponseHeader(delegate.execute(transformedRequest), client);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		MSecClient client = MSecClient.getClient(request.getURI().toURL().toExternalForm());
		HttpUriRequest transformedRequest = (HttpUriRequest) applyRequestHeader(client, request);
		return processResponseHeader(delegate.execute(transformedRequest, context), client);
	}

	public AuthSchemeRegistry getAuthSchemes() {
		return delegate.getAuthSchemes();
	}

	public synchronized ConnectionKeepAliveStrategy getConnectionKeepAliveStrategy() {
		return delegate.getConnectionKeepAliveStrategy();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	public ConnectionReuseStrategy getConnectionReuseStrategy() {
		return delegate.getConnectionReuseStrategy();
	}

	public CookieSpecRegistry getCookieSpecs() {
		return delegate.getCookieSpecs();
	}

	public synchronized CookieStore getCookieStore() {
		return delegate.getCookieStore();
	}

	public synchronized CredentialsProvider getCredentialsProvider() {
		return delegate.getCredentialsProvider();
	}

	public synchronized HttpRequestRetryHandler getHttpRequestRetryHandler() {
		return delegate.getHttpRequestRetryHandler();
	}

	@Override
	public final synchronized HttpParams getParams() {
		return delegate.getParams();
	}

	public synchronized AuthenticationHandler getProxyAuthenticationHandler() {
		return delegate.getProxyAuthenticationHandler();
	}

	public synchronized RedirectHandler getRedirectHandler() {
		return delegate.getRedirectHandler();
	}

	public synchronized HttpRequestExecutor getRequestExecutor() {
		return delegate.getRequestExecutor();
	}

	public synchronized HttpRequestInterceptor getRequestInterceptor(int index) {
		return delegate.getRequestInterceptor(index);
	}

	public synchronized int getRequestInterceptorCount() {
		return delegate.getRequestInterceptorCount();
	}

	public synchronized HttpResponseInterceptor getResponseInterceptor(int index) {
		return delegate.getResponseInterceptor(index);
	}

	public synchronized int getResponseInterceptorCount() {
		return delegate.getResponseInterceptorCount();
	}

	public synchronized HttpRoutePlanner getRoutePlanner() {
		return delegate.getRoutePlanner();
	}

	public synchronized AuthenticationHandler getTargetAuthenticationHandler() {
		return delegate.getTargetAuthenticationHandler();
	}

	public synchronized UserTokenHandler getUserTokenHandler() {
		return delegate.getUserTokenHandler();
	}

	public synchronized void removeRequestInterceptorByClass(Class<? extends HttpRequestInterceptor> clazz) {
		delegate.removeRequestInterceptorByClass(clazz);
	}

	public synchronized void removeResponseInterceptorByClass(Class<? extends HttpResponseInterceptor> clazz) {
		delegate.removeResponseInterceptorByClass(clazz);
	}

	public void setAuthSchemes(AuthSchemeRegistry registry) {
		delegate.setAuthSchemes(registry);
	}

	public void setCookieSpecs(CookieSpecRegistry registry) {
		delegate.setCookieSpecs(registry);
	}

	public synchronized void setCookieStore(CookieStore store) {
		delegate.setCookieStore(store);
	}

	public synchronized void setCredentialsProvider(CredentialsProvider provider) {
		delegate.setCredentialsProvider(provider);
	}

	public synchronized void setHttpRequestRetryHandler(HttpRequestRetryHandler handler) {
		delegate.setHttpRequestRetryHandler(handler);
	}

	public synchronized void setKeepAliveStrategy(ConnectionKeepAliveStrategy strategy) {
		delegate.setKeepAliveStrategy(strategy);
	}

	public void setParams(HttpParams params) {
		delegate.setParams(params);

	}

	public synchronized void setProxyAuthenticationHandler(AuthenticationHandler handler) {
		delegate.setProxyAuthenticationHandler(handler);
	}


	public synchronized void setRedirectHandler(RedirectHandler handler) {
		delegate.setRedirectHandler(handler);
	}

	public void setReuseStrategy(ConnectionReuseStrategy strategy) {
		delegate.setReuseStrategy(strategy);
	}

	public synchronized void setRoutePlanner(HttpRoutePlanner routePlanner) {
		delegate.setRoutePlanner(routePlanner);
	}

	public synchronized void setTargetAuthenticationHandler(AuthenticationHandler handler) {
		delegate.setTargetAuthenticationHandler(handler);
	}

	public synchronized void setUserTokenHandler(UserTokenHandler handler) {
		delegate.setUserTokenHandler(handler);
	}

	/**
	 * The header value, or "" if absent, reaches onResponseHeader before isValid is checked, so
	 * the body is only rewritten if the client is valid after seeing the response header; the same
	 * response object is returned.
	 */
	public static HttpResponse processResponseHeader(HttpResponse response, MSecClient client) {
		Header h = response.getFirstHeader(client.getHeaderKey());
		client.onResponseHeader(h != null ? h.getValue() : "");
		if (client.isValid()) {
			unwrapResponseEntity(response, client);
		}
		return response;
	}

	public static HttpRequest applyRequestHeader(MSecClient client, HttpRequest request) {
		boolean envelope = client.isValid();
		// Level 2 is requested when the client is valid and 0 otherwise, and only the valid case
		// goes on to replace the body.
		int level = envelope ? 2 : 0;
		String hk = client.getHeaderKey();
		String hv = client.getRequestHeader(level);	
		// A null or empty key or value skips all changes, and the request is returned as given.
		if (hk != null && !"".equals(hk) && (hv != null) && !"".equals(hv)) {
			request.setHeader(hk, hv);
			if (envelope) {
				if (request instanceof HttpEntityEnclosingRequest) {
					HttpEntity requestEntity = ((HttpEntityEnclosingRequest)request).getEntity();
					// Requests without an entity keep only the header; a body-less request is
					// never given an EncryptingRequestEntity.
					if (requestEntity != null) {
						// The entity's Content-Type is copied to the request only when the request
						// carries none, before the entity is replaced below.
						if (request.getFirstHeader("Content-Type") == null) {
							request.setHeader(requestEntity.getContentType());
						}
						// The header is set before cloning, so a clone starts with it, and the new
						// entity goes onto the clone; if clone fails, the caller's request object
						// is changed instead.
						if (request instanceof HttpEntityEnclosingRequestBase) {
							try {
								request = (HttpEntityEnclosingRequestBase)((HttpEntityEnclosingRequestBase)request).clone();
							} catch (CloneNotSupportedException e) {
							}
						}

						// An entity that is already an EncryptingRequestEntity is kept, so a
						// request passed in twice is not wrapped twice; wrappers around one are
						// not looked through here.
						if (!(requestEntity instanceof EncryptingRequestEntity)) {
							requestEntity = new EncryptingRequestEntity(client, requestEntity);
							((HttpEntityEnclosingRequest)request).setEntity(requestEntity);
							if (request instanceof RequestWrapper) {
								long contentLength = requestEntity.getContentLength();
								// A zero or unknown (-1) length leaves the existing Content-Length
								// header as it was.
								if (contentLength > 0) {
									request.setHeader("Content-Length", Long.toString(contentLength));
								}
							}
						}
					}
				}
			}
		}
		return request;
	}

	/**
	 * Replaces the response entity with an InputStreamEntity built from the original stream,
	 * gunzipped if needed and then decrypted; a missing entity, a failing getContent, or a failed
	 * magic-byte read returns without setting a new entity.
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
		// This starts as the reported length and stays in use unless the body is found to be gzip.
		long contentLength = responseEntity.getContentLength();
		Header h = response.getFirstHeader("Content-Encoding");
		// Decompression is tried for bodies marked gzip, whether or not their length is known.
		if ((h != null)
			&& h.getValue().equalsIgnoreCase("gzip")) {

        	// Check the gzip magic bytes before decompressing
        	encodedInputStream = new BufferedInputStream(encodedInputStream);
        	byte data[] = new byte[gzipMagicLength];
        	encodedInputStream.mark(data.length);

        	try {
        		// BufferedInputStream fills the two-byte array unless the stream ends first; an
        		// empty body returns -1 and a one-byte body returns 1, and both fail the check
        		// below.
        		int offset = encodedInputStream.read(data);
            	if ((offset == gzipMagicLength)
        			&& (data[0] == (byte) GZIPInputStream.GZIP_MAGIC)
        			&& (data[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8))) {
                   	// Reset rewinds to the mark so the GZIPInputStream sees the magic bytes; the
                   	// else branch rewinds as well, so non-gzip bodies lose no bytes.
                   	encodedInputStream.reset();
        			decodedInputStream = new GZIPInputStream(encodedInputStream);
        			// With the header gone, downstream code will not try to decompress the already
        			// inflated stream.
        			response.removeHeaders("Content-Encoding");
        			// -1 marks the length as unknown, since the inflated size cannot be known from
        			// the compressed length.
        			contentLength = -1;
        		} else {
        			encodedInputStream.reset();
        		}
        	} catch (IOException e) {
        		return;
        	}
        }
        
     	// Decryption is applied after decompression, so a gzip-marked body is inflated first and
     	// decrypted second.
     	InputStream contentStream = decodedInputStream != null ? decodedInputStream : encodedInputStream;
     	if (client.isValid()) {
     		contentStream = client.decryptResponseBody(contentStream);
     	}
     	
    	// Encoding, chunked flag and content type are copied from the original entity, so callers
    	// see the same metadata over the new stream.
    	InputStreamEntity wrappedEntity = new InputStreamEntity(contentStream, contentLength);
    	wrappedEntity.setContentEncoding(responseEntity.getContentEncoding());
    	wrappedEntity.setChunked(responseEntity.isChunked());
    	wrappedEntity.setContentType(responseEntity.getContentType());
    	response.setEntity(wrappedEntity);
       	return;
	}
}
