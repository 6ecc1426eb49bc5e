/*
 * Runs the request lifecycle shared by all service classes. Construction loads the cache setting.
 * The first getData turns that setting into a retry count, a cache lifetime and a save flag, then
 * either replays a cached reply through Complete or calls the subclass's execute. state, key,
 * _count and myExpired are plain instance fields that Complete, Error and getCache read and
 * change, so subclass overrides must call the base Complete first to keep them consistent.
 */
package com.norvavel.ule.api.service;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.Ihttptaskhandler;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.thread.threadspool;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The base of every shop service. getData() asks the subclass to fill in the request
 * (setconfig), builds the cache key (getCacheConfig), serves a cached reply (getCache) or sends
 * the request (execute). The subclass parses replies in Complete and retries in Error.
 *
 * cache is "retries#minutes#save": how often a failed request is sent again, how many minutes a
 * reply stays in the cache (-1: none) and, with save 1, that replies are kept. "0#-1#0" (no
 * retry, no cache) unless uleapi.properties, the subclass or UleApiForAndroidConfig sets
 * another, in that order.
 */
public abstract class baseservice implements Ihttptaskhandler {
    /**
     * ready until the first getData, running after it, and finshed after Complete or realse. Only
     * ready makes getData parse the cache setting.
     */
    public enum State {
        ready, running, finshed
    }

    /**
     * Static, so one instance is shared by every service object of every subclass; getExcecutor
     * returns it.
     */
    private static final threadspool pool = new threadspool(4);

    protected final String apiUrl;
    protected final String server;
    protected AppInfo App;
    protected UserInfo User;
    protected DeviceInfo Device;
    public String cache = "0#-1#0";
    public String clmID;
    public String marketID;
    public String baseInfo;
    public Configitem config;
    /**
     * Built by getCacheConfig and used for both lookup and saveToCache, so a reply is saved under
     * the key of the request that produced it.
     */
    public String key;
    public State state = State.ready;
    /** The cached reply was stale and has been served: the fresh one only refreshes the cache. */
    public boolean myExpired;
    public boolean _retryAble;
    public boolean needSave;
    public int _count;
    /**
     * Pause in milliseconds before each resend.
     */
    public long _delay = 1000;
    /**
     * -1 turns off both the cache lookup and saving; the value comes from the second part of the
     * setting.
     */
    private long minutes = -1;
    private boolean save;

    public baseservice(String apiUrl, String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo) {
        this.apiUrl = apiUrl;
        this.server = server;
        this.App = app;
        this.User = user;
        this.Device = device;
        this.clmID = clmID;
        this.marketID = marketID;
        this.baseInfo = baseInfo;
        setCacheByProperties();
    }

    public void getData() {
        Configitem item = new Configitem();
        item.server = server;
        item.URL = apiUrl;
        item.cacheParam = cache;
        // setconfig may replace cacheParam, and the parsing below uses the replaced value.
        config = setconfig(item);
        if (state == State.ready) {
            // Example: "2#5#1" gives _count 2, minutes 5 and save true. A one-part setting such as
            // "3" leaves minutes at -1 and save false. A non-numeric first or second part throws
            // NumberFormatException to the caller.
            String[] spec = (config.cacheParam == null ? cache : config.cacheParam).split("#");
            _count = Integer.parseInt(spec[0].trim());
            _retryAble = _count > 0;
            minutes = spec.length > 1 ? Long.parseLong(spec[1].trim()) : -1;
            save = spec.length > 2 && "1".equals(spec[2].trim());
        }
        state = State.running;
        // Cleared before the lookup so that a cached reply handed to Complete is not written back.
        needSave = false;
        if (minutes >= 0) {
            getCacheConfig();
            if (getCache(key)) {
                // A fresh hit has already gone through Complete, so no request is sent.
                return;
            }
        }
        // With save 0, a cache lifetime only enables reading and nothing is written.
        needSave = save && minutes >= 0;
        execute(config);
    }

    public void Start(httptaskresult result) {
    }

    public void Progress(httptaskresult result) {
    }

    public void Error(httptaskresult result) {
    }

    public void Complete(httptaskresult result) {
        // Subclasses call this before parsing, so the save happens even when parsing fails later.
        state = State.finshed;
        if (needSave) {
            save(result);
        }
    }

    public void realse() {
        state = State.finshed;
    }

    protected void save(httptaskresult result) {
        // Example: minutes 5 stores an expiry of now + 300000 ms. Minutes 0 stores the current
        // time, which isExpired reports as stale once the clock moves on.
        saveToCache(System.currentTimeMillis() + minutes * 60000L, result);
    }

    protected Configitem setconfig(Configitem config) {
        return config;
    }

    protected void execute(Configitem config) {
    }

    protected void getCacheConfig() {
        // Example with QueryParams "" and PostParams "v_id=7": the key is server + URL +
        // "&v_id=7", and any change in the body gives a different key.
        key = config.server + config.URL + config.QueryParams + "&" + config.PostParams;
    }

    /**
     * A fresh reply is handed to Complete. A stale one is handed on too, then dropped, and the
     * request that follows (myExpired) only refreshes the cache.
     */
    protected boolean getCache(String key) {
        HashMap<String, httptaskresult> entry = DataMemoryCacheProvider.get(key);
        if (entry == null || entry.isEmpty()) {
            return false;
        }
        // Only the first entry is read. Its key is the expiry time in milliseconds as text, as
        // saveToCache writes it.
        String expired = entry.keySet().iterator().next();
        // Complete runs even for a stale entry. Since myExpired is still false on the first
        // lookup, the listener receives the stale copy.
        Complete(entry.get(expired));
        if (!isExpired(expired)) {
            return true;
        }
        DataMemoryCacheProvider.remove(key);
        // Nothing in these classes clears it, so listener callbacks on this instance stay off
        // afterwards.
        myExpired = true;
        return false;
    }

    protected void saveToCache(long expired, httptaskresult result) {
        DataMemoryCacheProvider.put(key, expired, result);
    }

    protected boolean isExpired(String expired) {
        // The comparison is strict: an entry whose expiry equals the current millisecond still
        // counts as fresh.
        return Long.parseLong(expired) < System.currentTimeMillis();
    }

    /** The setting of this class in /assets/uleapi.properties, if it names one. */
    protected void setCacheByProperties() {
        Properties p = new Properties();
        // Looked up on the class path through the runtime class. If the resource is absent, the
        // current value of cache stays.
        InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
        if (in != null) {
            try {
                p.load(in);
                in.close();
            } catch (IOException e) {
                UleLog.excaption(e);
            }
        }
        // The key is the runtime subclass's full name, such as
        // com.norvavel.ule.api.service.ShoppingViewCartService. A missing key keeps the current
        // value.
        cache = p.getProperty(getClass().getName(), cache);
    }

    protected threadspool getExcecutor() {
        return pool;
    }
}
