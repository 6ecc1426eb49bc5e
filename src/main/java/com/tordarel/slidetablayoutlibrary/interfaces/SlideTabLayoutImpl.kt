/*
 * Contract for a slide tab layout that is set up from an Activity or a Fragment with a
 * BowClientInfo and a bottom margin; only the Activity setup also takes spacePlugAndNav.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.app.Activity
import androidx.fragment.app.Fragment

interface SlideTabLayoutImpl<D> {
    fun init(activity: Activity, clientInfo: BowClientInfo, bottomMargin: Int, spacePlugAndNav: Int): SlideTabLayoutImpl<D>

    fun init(fragment: Fragment, clientInfo: BowClientInfo, bottomMargin: Int): SlideTabLayoutImpl<D>

    fun setUrl(url: String)

    fun loginOut()

    fun refresh()
}
