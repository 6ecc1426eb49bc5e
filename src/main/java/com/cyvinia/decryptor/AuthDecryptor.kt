/*
 * Exposes a decryptor SDK through static companion functions that each forward to the
 * AuthDecryptorFactory passed as the first argument, so that factory holds whatever state exists.
 * Per the doc comments, callers init, then load, then read keys, dims, auth ranges and environment
 * type or call creator; release is forwarded too. Instances returned by creator implement the
 * abstract code and parameter lookups.
 */
package com.cyvinia.decryptor

import com.cyvinia.decryptor.model.CodeInfo
import com.cyvinia.decryptor.model.Param

abstract class AuthDecryptor {


    companion object {
        /**
         * 对SDK进行立即初始化
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig>init(decryptorType: AuthDecryptorFactory<out T>, appId: String, appKey: String,wsize:Int , packageName: String, platform: Int,deviceId:String? = null, block: T.() -> Unit = {}) =
            decryptorType.init(appId,appKey,wsize,packageName, platform,deviceId,block)

        /**
         * RSA解密接口
         * 接口直接出来的 即为 解密之后还原的内容。
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig> rsaDecrypt(decryptorType: AuthDecryptorFactory<out T>, data: String) = decryptorType.rsaDecrypt(data)

        /**
         * 加载动态解析资源，成功后可以获取
         * 1. [getKeys] 数据解密key
         * 2. [getDims] 文件处理算法所需数据
         * 3. [getAuthRanges] 授权范围
         * 4. [getEnvironmentType] 获取当前运行环境
         * 5. [creator] 获取实际的解析service
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig> load(decryptorType: AuthDecryptorFactory<out T>, secret: String? = null, path: AuthPath? = null, content: ByteArray? = null)
                = decryptorType.load(secret, path,content)

        /**
         * 配合load使用，在成功load之后使用
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig> getKeys(decryptorType: AuthDecryptorFactory<out T>) = decryptorType.getKeys()
        @JvmStatic
        fun <T : AuthDecryptorConfig> getDims(decryptorType: AuthDecryptorFactory<out T>) = decryptorType.getDims()
        /**
         * Forwards wid to the factory's create, whose AuthDecryptor answers the abstract lookups
         * declared below.
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig> creator(decryptorType: AuthDecryptorFactory<out T>, wid: Int) = decryptorType.create(wid)
        @JvmStatic
        fun <T : AuthDecryptorConfig> release(decryptorType: AuthDecryptorFactory<out T>) = decryptorType.release()
        @JvmStatic
        fun <T : AuthDecryptorConfig> getEnvironmentType(decryptorType: AuthDecryptorFactory<out T>) = decryptorType.getEnvironmentType()
        @JvmStatic
        fun <T : AuthDecryptorConfig> getAuthRanges(decryptorType: AuthDecryptorFactory<out T>) = decryptorType.getAuthRanges()
        /**
         * Default arguments are invisible to Java, so these three overloads pass null for each
         * omitted secret, path and content.
         */
        @JvmStatic
        fun <T : AuthDecryptorConfig> load(factory: AuthDecryptorFactory<out T>): Int =load(factory,null,null,null)
        @JvmStatic
        fun <T : AuthDecryptorConfig> load(factory: AuthDecryptorFactory<out T>, secretKey:String?): Int =load(factory,secretKey,null,null)
        @JvmStatic
        fun <T : AuthDecryptorConfig> load(factory: AuthDecryptorFactory<out T>, secretKey:String?,path: AuthPath?): Int =load(factory,secretKey,path,null)
    }

    abstract fun getSegmentsParam(code: String): List<Param>
    /**
     * Declared nullable, unlike getCodeInfoByBsCode, so callers must handle a null result.
     */
    abstract fun getCodeInfoByWdCode(data: ByteArray,code: String): CodeInfo?
    abstract fun getCodeInfoByBsCode(bsCode: String, aid: Int = 0): CodeInfo
    /**
     * aid defaults to 0 here and in getCodeInfoByBsCode; defaults declared in an abstract function
     * apply to every override.
     */
    abstract fun getSegmentParamByCode(code: String, key: String, aid: Int = 0): String
    abstract fun getGlobalParam(key: String): String?
}
