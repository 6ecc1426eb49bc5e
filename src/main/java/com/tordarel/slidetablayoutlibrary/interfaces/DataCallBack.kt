/*
 * Routes results from native code to H5 JavaScript callbacks, with the implementer's callBack
 * doing the actual delivery. jsMethodMap holds pending callback ids and their JS method names.
 * sendJSData answers this object's own pending ids and sendParentJSData answers the parent's.
 * Responses that cannot be sent yet go into stashMethodRespMap, keyed by method name, until
 * sendStashParentJSData matches them to a parent id.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import java.io.Serializable
import java.util.Hashtable

interface DataCallBack : Serializable {

    /**
     * 原生Android 与H5交互时，待回调的js方法名map，key为回调id
     */
    var jsMethodMap: Hashtable<Int, String>

    /**
     * 暂存的方法名与返回值map
     */
    var stashMethodRespMap: Hashtable<String, String>

    /**
     * 获取父级回调
     */
    val parentCallBack: DataCallBack?

    /**
     * 关闭页面时，向父级所有待回调的js方法发送取消结果
     */
    fun sendClosePageData() {
        // The loop works on a copy because each parent sendJSData call removes its id from the
        // parent's map, which would disturb iterating that map directly.
        val tempTable = Hashtable<Int, String>()
        tempTable.putAll(parentCallBack!!.jsMethodMap)

        val tempIt = tempTable.keys.iterator()
        while (tempIt.hasNext()) {
            val key = tempIt.next()
            tempIt.remove()

            if (parentCallBack != null) {
                parentCallBack!!.sendJSData(key, "{\"retCode\":\"0\",\"retMsg\":\"\u64cd\u4f5c\u5df2\u53d6\u6d88\"}")
            }
        }
    }

    /**
     * Registers a pending callback; an id already present gets its method name replaced.
     */
    fun add(id: Int, methodName: String) {
        jsMethodMap.put(id, methodName)
    }

    fun add(methodName: String, response: String) {
        stashMethodRespMap.put(methodName, response)
    }

    fun add(stashMethodMap: Hashtable<String, String>) {
        stashMethodRespMap.putAll(stashMethodMap)
    }

    /**
     * js回调
     * @param id
     * @param methodName
     * @param response
     */
    fun callBack(id: Int, methodName: String, response: String)

    /**
     * send data to js
     * @param id
     * @param jsStr
     */
    fun sendJSData(id: Int, jsStr: String) {
        if (jsMethodMap != null && jsMethodMap.keys.size > 0) {
            // A NOVALUE response delivers nothing and keeps the id pending; any other response
            // clears the id even when no method name is found, e.g. id 3 mapped to onPay gets
            // callBack(3, "onPay", jsStr) and is then removed.
            if (!TextUtils.equals(jsStr, "NOVALUE")) {
                val methodName = jsMethodMap.get(id)
                if (!TextUtils.isEmpty(methodName)) {
                    callBack(id, methodName!!, jsStr)
                }
                jsMethodMap.remove(id)
            }
        }
    }

    /**
     * 向父级发送js数据，无法发送时暂存
     * @param id
     * @param method
     * @param jsStr
     */
    fun sendParentJSData(id: Int, method: String, jsStr: String) {
        // An id of -1 or a NOVALUE response is stashed under the method name instead, replacing
        // any earlier stash for that method.
        if (id != -1 && !TextUtils.equals(jsStr, "NOVALUE")) {
            if (parentCallBack != null && parentCallBack!!.jsMethodMap != null) {
                if (parentCallBack!!.jsMethodMap.keys.size > 0) {
                    val methodName = parentCallBack!!.jsMethodMap.get(id)
                    if (!TextUtils.isEmpty(methodName)) {
                        parentCallBack!!.callBack(id, methodName!!, jsStr)
                        parentCallBack!!.jsMethodMap.remove(id)
                    }
                }
            }
        } else {
            stashMethodRespMap.put(method, jsStr)
        }
    }

    /**
     * Reverse lookup of the first parent id, in Hashtable iteration order, whose method name
     * equals s; returns -1 when there is no parent or no match.
     */
    fun getParentkey(s: String): Int {
        val jsMethodMap = parentCallBack?.jsMethodMap
        if (jsMethodMap != null && jsMethodMap.containsValue(s)) {
            val it = jsMethodMap.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (TextUtils.equals(s, entry.value)) {
                    return entry.key
                }
            }
        }
        return -1
    }

    /**
     * 发送暂存的返回值到父级
     */
    fun sendStashParentJSData() {
        if (stashMethodRespMap.size > 0) {
            val it = stashMethodRespMap.keys.iterator()
            while (it.hasNext()) {
                val mehtodName = it.next()
                // Entries without a parent id or holding NOVALUE stay stashed for a later call;
                // delivered ones are removed through the iterator, which the Hashtable key set
                // allows during iteration.
                if (getParentkey(mehtodName) != -1
                        && !TextUtils.equals(stashMethodRespMap.get(mehtodName).toString(), "NOVALUE")) {
                    if (parentCallBack != null) {
                        parentCallBack!!.sendJSData(getParentkey(mehtodName),
                                stashMethodRespMap.get(mehtodName).toString())
                    }
                    it.remove()
                }
            }
        }
    }

    fun goBack()

    fun getUrl(callBack: CallBack)
}
