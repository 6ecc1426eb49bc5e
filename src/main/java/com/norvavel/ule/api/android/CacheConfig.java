/*
 * A data holder; params starts as an empty list, so names can be added without a null check.
 */
package com.norvavel.ule.api.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache setting of one service class: cfg is its "retries#minutes#save" string, params the
 * names of its public fields that make up the cache key.
 */
public class CacheConfig {
    public String cfg;
    public List<String> params = new ArrayList<String>();
}
