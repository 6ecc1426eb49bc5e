/*
 * Holds one process-wide DataCheckUtil, created by the nested InstanceHelper object and exposed
 * through the companion. It carries a shared DataCallBack slot and a list of live SlideWebActivity
 * instances. Its JSON check returns false for null or empty text and otherwise returns fastjson's
 * isValidObject result.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.interfaces.DataCallBack
import java.util.ArrayList

class DataCheckUtil {
    /**
     * 公共结果返回
     */
    @JvmField var yzcsDataCallBack: DataCallBack? = null
    fun getYzcsDataCallBack() = yzcsDataCallBack
    fun setYzcsDataCallBack(v: DataCallBack?) { yzcsDataCallBack = v }

    /**
     * 当前激活的SlideWebActivity实例集合
     */
    var activitys: MutableList<SlideWebActivity> = ArrayList()

    companion object {
        @JvmField val instance: DataCheckUtil = InstanceHelper.sSingle
        fun getInstance() = instance
    }

    object InstanceHelper {
        val sSingle = DataCheckUtil()
    }

    /**
     * 是否是有效的JSON数据
     *
     * @param data
     * @return
     */
    fun isValideJSONData(data: String?): Boolean {
        // 0.不为空
        if (!TextUtils.isEmpty(data)) {
            // 1.JSON格式是否正确
            return JSON.isValidObject(data)
        } else return false
    }

    /**
     * The private constructor leaves InstanceHelper.sSingle as the only instance.
     */
    private constructor() {}
}
