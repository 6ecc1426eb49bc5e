/*
 * Holds navigation bar settings that fastjson fills from JSON. Colors, title, image URL and
 * display flags arrive as nullable strings, and the menu list stays a raw JSONArray.
 */
package com.tordarel.slidetablayoutlibrary.model.responsemodel

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.annotation.JSONField

class NavigationBarInfo{
    var titleTextColor: String? =null
    var backGroundColor: String? =null
    var headerImageUrl: String? =null
    var titleIsDisplay: String? =null
    var titleContent: String? =null
    /**
     * Kotlin names the setter of an is-prefixed property setDisplay, which bean mapping would tie
     * to a key "display"; annotating the setter binds the JSON key isDisplay instead.
     */
    @set:JSONField(name = "isDisplay") var isDisplay: String? =null
    var functionIsDisplay: String? =null
    /**
     * Kept as a fastjson JSONArray, so this class does not turn menu entries into MenuBean
     * objects.
     */
    var menus: JSONArray? =null
    var returnIsDisplay: String? =null
    var closeIsDisplay: String? =null
    var closeColor: String? =null
    var returnColor: String? =null


    class MenuBean {
        var eventTracking: String? = null
        var itemSysId: String? = null
        var icon: String? = null
        var pageMeta: String? = null
        var type: String? = null
        var url: String? = null
        var name: String? = null
        var itemId: String? = null
        var itemType: String? = null
    }
}
