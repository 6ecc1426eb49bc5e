/*
 * Common contract for script-created models: the identifier, JSON properties, type string and tag.
 * The interface is Serializable, so implementations must keep their fields serializable.
 */
package com.peldelia.emp.client.core.nativemodel.interf;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/** A native model that a page script creates: its id, the properties it was given, type and tag. */
public interface IModel extends Serializable {
    String getModelId();

    void setModelId(String modelId);

    JSONObject getProperties();

    void setProperties(JSONObject properties);

    String getType();

    void setType(String type);

    String getTag();

    void setTag(String tag);
}
