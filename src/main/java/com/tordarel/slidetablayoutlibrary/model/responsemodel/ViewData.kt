/*
 * Maps a JSON response envelope through fastjson. Code, msg and data are nullable strings, so the
 * data payload stays unparsed text. DataBean is a separate flat holder with per-tab fields (tab1
 * to tab4, tabShop, tabMe) plus board and background settings, and filling it takes its own parse
 * of that text.
 */
package com.tordarel.slidetablayoutlibrary.model.responsemodel

import com.alibaba.fastjson.annotation.JSONField

class ViewData{
    var code: String? = null
    var msg: String? = null
    var data: String? = null

    /**
     * Declared without inner, so fastjson can build it through its no-argument constructor without
     * a ViewData instance.
     */
    class DataBean {
        var tab4DefaultDes: String? = null
        var tab4JumpType: Int? = null
        var tab4BoardSysId: String? = null
        var boardId: String? = null
        var tab4IdxId: String? = null
        var tab3Icon: String? = null
        var tab2IdxId: String? = null
        var tab1Icon: String? = null
        var tab1JumpType: Int? = null
        var tab3IdxId: String? = null
        var boardSysId: String? = null
        /**
         * Unlike the other fields it starts at -1, so a payload without themeColor leaves -1
         * rather than null.
         */
        var themeColor: Int? = -1
        var tab1IdxId: String? = null
        var tab2ContentUri: String? = null
        var id: Int? = null
        var layoutType: String? = null
        var plugBackgroudImage: String? = null
        var tab3DefaultDes: String? = null
        var tab2BoardSysId: String? = null
        /**
         * Kotlin names this setter setGray, so the annotation binds the JSON key isGray to it.
         */
        @set:JSONField(name = "isGray") var isGray: Int? = null
        var tab3ContentUri: String? = null
        var tab2Icon: String? = null
        var tab4Type: Int? = null
        var tab4Icon: String? = null
        var tab4ContentUri: String? = null
        var plugBackgroudColor: String? = null
        var tab3Type: Int? = null
        var tab2Type: Int? = null
        var tab3BoardSysId: String? = null
        var tab2DefaultDes: String? = null
        var tab1DefaultDes: String? = null
        var tab1Type: Int? = null
        var tab1BoardSysId: String? = null
        var tab2JumpType: Int? = null
        var tab3JumpType: Int? = null
        var tab1ContentUri: String? = null
        var tabShopTitleClolor: String? = null
        var tabMeIcon: String? = null
        var tabShopBackgroudColor: String? = null
        var tabShopTitle: String? = null
        var tabMeDefaultDes: String? = null
        var tabShopArrowIcon: String? = null
        var tabMeContent: String? = null
        var tabMeSliderTime: Int? = null
    }
}
