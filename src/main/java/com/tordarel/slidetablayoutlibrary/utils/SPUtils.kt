/*
 * Stores and reads string values in SharedPreferences, passing each one through AESUtil with the
 * DEFAULT key. putKeyValue and getStringValue work on plain keys, while putGroupKeyValue and
 * getGroupStringValue keep a key inside a JSON object stored under a group name. The public
 * getInstance records the account in the ACCOUNT file and caches that account's file in sp.
 * remove, clear and contains reach that file through the private getInstance, which finds the
 * account via getCurAccount.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SPUtils {
    const val EDITION = "appUIVersionLarge"   // 旧界面
    /**
     * DEFAULT is the key argument passed to every AESUtil.encrypt and decrypt call in this object.
     */
    const val DEFAULT = "<AES_KEY>"           // 默认密码
    const val LARGE_EDITION = "largeVersion"  // 新界面
    const val PLUGIN = "plugin"               // 布局json缓存
    const val PLUGINH5 = "pluginH5"           // h5缓存
    const val ACCOUNT = "account"
    var KEY_TOKEN = "token"
    const val FILE_NAME = "baseapp_app_sp"
    /**
     * Once set, both getInstance overloads return this cached file directly, whatever context or
     * account is passed.
     */
    private var sp: SharedPreferences? = null
    private var curAccount: String? = null //当前登录帐户
    /**
     * 根据登录/注册等获取到的用户id，获取SharedPreferences的单例
     *
     * @param context 上下文对象
     * @param account 当前登录帐户
     * @return
     */
    fun getInstance(context: Context, account: String): SharedPreferences? {
        // An empty account is rejected with IllegalArgumentException before anything is written or
        // cached.
        if (TextUtils.isEmpty(account)) {
            throw IllegalArgumentException("account is null")
        }
        // The outer check skips the lock once sp is set. The inner check, made under the class
        // lock, stops two threads from both recording the account and opening the file.
        if (sp == null) {

            synchronized(SPUtils::class.java) {
                if (sp == null) {
                    //第一次登录保存当前APP登录帐号
                    SharedPreferencesCompat.apply(
                        context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE).edit()
                            .putString(ACCOUNT, account)
                    )
                    // For account "u1" this opens the file "baseapp_app_sp_u1".
                    sp = context.getSharedPreferences(
                        FILE_NAME + "_" + account,
                        Context.MODE_PRIVATE
                    )
                }
            }
        }
        return sp
    }

    /**
     * 打开指定名称的SharedPreferences对象
     */
    fun getPYSp(context: Context, account: String): SharedPreferences? {
        // No caching and no account suffix here: spName is used directly as the file name.
        return context.getSharedPreferences(account, Context.MODE_PRIVATE)
    }

    /**
     * 获取指定key的value
     */
    fun getStringValue(
        context: Context,
        spName: String,
        key: String
    ): String? {
        val sp: SharedPreferences?
        val data: String?
        sp = getPYSp(context, spName)
        // A missing key reads as "", and the next check returns "" without calling AESUtil.
        data = sp?.getString(key, "")
        // Non-empty data is decrypted as a whole string unless it is a JSON object with a "value"
        // field, in which case only that field's text is decrypted.
        return if (TextUtils.isEmpty(data)) {
            ""
        } else {
            //有 value 的JSON数据格式需要兼容
            if (DataCheckUtil.Companion.instance.isValideJSONData(data)) {
                //转换为JSON对象
                val object1: JSONObject? = JSON.parseObject(data)
                if (object1 == null) { //当前不是json格式，使用"其它方式"解密返回
                    AESUtil.decrypt(
                        DEFAULT,
                        data
                    )
                } else if (object1.containsKey("value")) { //如果含有value字段，使用“json 方式”解密返回
                    AESUtil.decrypt(
                        DEFAULT,
                        object1.getString("value")
                    )
                } else {
                    AESUtil.decrypt(DEFAULT, data) //其他的JSON 数据格式，默认都是使用“其它方式”解密返回
                }
            } else AESUtil.decrypt(DEFAULT, data) //不是有效的JSON数据，使用“其他方式”解密返回
        }
    }

    fun getGroupStringValue(
        context: Context,
        spName: String,
        group: String,
        key: String
    ): String? { //打开指定spName的文件名
        val sp: SharedPreferences?
        sp = getPYSp(context, spName)
        //打开指定group的KEY-VALUE
        val data: String?
        data = sp?.getString(group, "")
        // Round trip: after putGroupKeyValue(ctx, "f", "g", "k", "v"), entry "g" holds
        // {"value":{"k":"<encrypted v>"}}. Here the "value" text is parsed into the inner object
        // and "k" is decrypted.
        if (!TextUtils.isEmpty(data)) { //转换为JSON对象，"value"对应的key
            var object1: JSONObject?
            object1 = JSON.parseObject(data)
            if (object1 != null) {
                //data返回的是json格式
                if (object1.containsKey("value")) {
                    val value_Temp = object1.getString("value")
                    //如果value里面取到的是一个json格式
                    if (!TextUtils.isEmpty(value_Temp)) {
                        // If the "value" text does not parse, the exception is swallowed and
                        // object1 stays the outer object, so key is then looked up at the outer
                        // level.
                        try {
                            object1 = JSON.parseObject(value_Temp)
                        } catch (e: JSONException) {
                            // value 无法解析为JSON时，继续使用外层对象
                        }
                    }
                }
                // object1 is checked again because the inner parse may have replaced it with null.
                if (object1 != null) {
                    //判断key字段存在，直接取得对应value进行AESUtil.decrypt()解密返回
                    return if (object1.containsKey(key)) {
                        AESUtil.decrypt(
                            DEFAULT,
                            object1.getString(key)
                        )
                    } else ""
                } else return ""
            } else { //data返回的不是json格式，直接返回空
                return ""
            }
        } else {
            return ""
        }
    }

    /**
     * 仅保存指定KEY-VALUE
     *
     * @param context
     * @param spName
     * @param key
     * @param value
     */
    fun putKeyValue(
        context: Context,
        spName: String,
        key: String,
        value: String
    ) {
        val sp = getPYSp(context, spName)
        val editor = sp?.edit()
        if (editor != null) {
            editor.putString(
                key,
                AESUtil.encrypt(
                    DEFAULT,
                    value
                )
            )
        }
        // commit() writes synchronously, unlike the apply() path that remove and clear use through
        // SharedPreferencesCompat.
        editor?.commit()
    }

    /**
     * 针对于Json格式的保存指定value为key的 KEY-VALUE
     *
     * @param context
     * @param spName
     * @param key
     * @param value
     */
    fun putGroupKeyValue(
        context: Context,
        spName: String,
        groupName: String,
        key: String,
        value: String
    ) {
        val sp = getPYSp(context, spName)
        val editor = sp?.edit()
        if (editor != null) {
            // The whole group entry is replaced, so after this write "value" holds only this one
            // key.
            editor.putString(
                groupName,
                JSON.parseObject(
                    "{" + "\"value\":{"
                            + "\"" + key + "\":\"" + AESUtil.encrypt(
                        DEFAULT,
                        value
                    ) + "\""
                            + "}}"
                ).toJSONString()
            )
        }
        editor?.commit()
    }

    /**
     * 获取SharedPreferences的单例
     *
     * @param context 上下文对象
     *
     * @return
     */
    private fun getInstance(context: Context): SharedPreferences? {
        if (sp == null) {
            synchronized(SPUtils::class.java) {
                if (sp == null) {
                    // Loads curAccount from the ACCOUNT file before choosing which file to open.
                    getCurAccount(context)
                    if (TextUtils.isEmpty(curAccount)) {
                        // With no saved account, the shared FILE_NAME file is returned without
                        // being cached in sp, so the next call looks for the account again.
                        return context.getSharedPreferences(
                            FILE_NAME,
                            Context.MODE_PRIVATE
                        )
                    }
                    sp = context.getSharedPreferences(
                        FILE_NAME + "_" + curAccount,
                        Context.MODE_PRIVATE
                    )
                }
            }
        }
        return sp
    }

    /**
     * 获取当前登录帐号
     */
    fun getCurAccount(context: Context): String? {
        // The ACCOUNT file is read only while curAccount is empty; after that the cached value is
        // returned.
        if (TextUtils.isEmpty(curAccount)) {
            curAccount = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE)
                .getString(ACCOUNT, null)
        }
        return curAccount
    }

    fun remove(context: Context, key: String) {
        val editor = getInstance(context)!!.edit()
        editor.remove(key)
        SharedPreferencesCompat.apply(editor)
    }

    fun clear(context: Context) {
        val editor = getInstance(context)!!.edit()
        editor.clear()
        SharedPreferencesCompat.apply(editor)
    }

    fun contains(context: Context, key: String): Boolean {
        return getInstance(context)!!.contains(key)
    }

    private object SharedPreferencesCompat {
        private val sApplyMethod = findApplyMethod()

        private fun findApplyMethod(): Method? {
            return try {
                val cls: Class<*> = SharedPreferences.Editor::class.java
                // getMethod throws NoSuchMethodException when Editor has no public apply(). The
                // null result then makes every apply call fall back to commit().
                cls.getMethod("apply")
            } catch (e: NoSuchMethodException) {
                null
            }
        }

        /**
         * Any of the caught reflection exceptions falls through to a synchronous commit(), so the
         * edit is still written.
         */
        fun apply(editor: SharedPreferences.Editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor)
                    return
                }
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
            editor.commit()
        }
    }
}
