/*
 * Listener told about scrolling and about a plugin being raised at coordinates x, y.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

interface AssociatedPluginListenner {
    /**
     * 滑动回调
     */
    fun onScrollCallBack()

    /**
     * 插件拉起回调
     */
    fun pluginExplanedCallBack(x: Float, y: Float)
}
