/*
 * Opens url in SlideWebActivity once data passes the non-empty and isValidityUrl check. No JSON
 * reply is sent to the web page.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils

class EmpOpenWindowCallBack(
    override var tag: Int,
    private val ei: EmpInterface,
    private val url: String//值
) :
    CallBack {

    override fun onSuccess(data: String) {
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            val intent = Intent(ei.context, SlideWebActivity::class.java)
            val bundle = Bundle()
            // The url travels inside a Bundle stored under the extra "WEB" with key "url", unlike
            // the login callbacks, which pass a "PAGE" extra. The activity has to read it from
            // there.
            bundle.putString("url", url)
            intent.putExtra("WEB", bundle)
            ei.context.startActivity(intent)
        }
    }
    override fun onFail(code: String, msg: String) {
    }

    override fun onFail(code: ErrorCode) {
        TODO("Not yet implemented")
    }

    override fun onFail() {
    }
}
