package com.valvivik.net.asynchttp;

/** Stand-in for the security SDK's AsyncHttpClient: PDefaultHttpClient may be given the one it
 *  serves, and calls nothing on it. */
public class AsyncHttpClient {
}
