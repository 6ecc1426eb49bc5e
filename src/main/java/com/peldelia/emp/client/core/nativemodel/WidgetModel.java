/*
 * Holds one widget's state as a fastjson object of properties, together with its id, type, tag and
 * owning activity, exposed through the IModel accessors. The typed getProperty readers return null
 * on any failure, including when no properties object has been set, so callers only need a null
 * check. setProperty writes into that same object, so setProperties must have been called before
 * it.
 */
package com.peldelia.emp.client.core.nativemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

public class WidgetModel implements IModel {

	private static final long serialVersionUID = -7249603785316006616L;

	/**
	 * Shared by every property reader and writer; it stays null until setProperties supplies an
	 * object.
	 */
	protected JSONObject properties = null;
	protected JSONObject defaultProperties = null;
	protected String modelId = null;
	protected String type = null;
	protected String tag = null;

	protected BaseActivity context = null;

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public JSONObject getProperties() {
		return properties;
	}

	@Override
	public void setProperties(JSONObject properties) {
		this.properties = properties;
	}

	/**
	 * Catching Throwable also covers the NullPointerException raised while properties is still
	 * null, so a missing object and a failed read both give null.
	 */
	public String getProperty(String key) {
		try {
			return properties.getString(key);
		} catch (Throwable e) {
			return null;
		}
	}

	public JSONObject getPropertyJSONObject(String key) {
		try {
			return properties.getJSONObject(key);
		} catch (Throwable e) {
			return null;
		}
	}

	public JSONArray getPropertyJSONArray(String key) {
		try {
			return properties.getJSONArray(key);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Needs properties to be set already; the value goes into the shared object, so a later
	 * getProperty call sees it.
	 */
	public void setProperty(String key, Object obj) {
		try {
			properties.put(key, obj);
		} catch (JSONException e) {
			throw new RuntimeException("Model's properties is null");
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

}
