/*
 * A plain data holder with public fields. PostParams and QueryParams start empty and Method starts
 * as POST, so only the fields that differ need setting.
 */
package com.norvavel.ule.api;

/**
 * One request as a service describes it: the host it is sent to, the API path (one of
 * ConstData's, compared by callers), the form body, the query string, the method and the
 * cache setting.
 */
public class Configitem {
    public String server;
    public String URL;
    public String PostParams = "";
    public String QueryParams = "";
    public String Method = "POST";
    public String cacheParam;
}
