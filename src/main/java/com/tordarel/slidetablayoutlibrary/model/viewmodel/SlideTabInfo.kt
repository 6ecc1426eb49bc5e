package com.tordarel.slidetablayoutlibrary.model.viewmodel

/**
 * @funcation: 数据模型
 */
class SlideTabInfo {
    var id: String? = ""
    var titleColor: String? = ""    // 头部商店模块:文字颜色
    var title: String? = ""         // 头部商店模块文字
    var bgImg: String? = ""         // 头部商店模块:背景图
    var bgColor: String? = ""       // 商品列表模块:背景色
    var arrow: String? = ""         // 头部商店模块:地址
    /**
     * Non-null and set by no constructor, so it stays empty unless assigned after construction.
     */
    var url: String = ""            // 头部商店模块:url
    var link: String? = ""          // 轮播图模块:跳转视图富文本
    var type: Int? = 0              // 跳转类型： 0H5;1原生
    var jumpType: Int? = 0        //根据全局变量的值来确定是原生还是h5
    var images: Array<String> = arrayOf() // 轮播图模块:轮播图数组
    var isCircle: Boolean = false   // 轮播图模块:是否定时滚动
    var slideTime: Int = 0           // 轮播时间
    /**
     * 轮播图模块
     * @param bgColor 背景色 color
     * @param images 轮播图数组  [String]
     * @param isCircle 是否定时滚动
     * @param link 跳转类型
     */
    constructor(
        bgColor: String?,
        images: Array<String>,
        isCircle: Boolean,
        link: String?,
        type: Int?,
        id: String?,
        arrow: String?,
        slideTime: Int
    ) {
        // Only url and the header fields (title, titleColor, bgImg) are left at their defaults
        // here.
        this.bgColor = bgColor
        this.images = images
        this.isCircle = isCircle
        this.link = link
        this.type = type
        this.arrow = arrow
        this.slideTime = slideTime
        this.id = id
    }

    /**
     * 轮播图模块（不带背景色）
     * @param images 轮播图数组
     * @param isCircle 是否定时滚动
     * @param link 跳转链接
     * @param type 跳转类型
     * @param id 标识
     */
    constructor(
        images: Array<String>,
        isCircle: Boolean,
        link: String?,
        type: Int?,
        id: String?
    ) {
        // Fields not passed here keep their declared defaults: bgColor, arrow and url stay empty,
        // and slideTime stays 0.
        this.images = images
        this.isCircle = isCircle
        this.link = link
        this.type = type
        this.id = id
    }

    /**
     * 头部网铺模块
     * @param bgColor 背景色
     * @param tabShopBackgroudImage 背景图片
     * @param isCircle 是否显示箭头 Boolean
     * @param tabShopTitle 前面的标题
     * @param tabShopTitleClolor 标题颜色
     * @param tabShopArrowIcon 商铺地址
     */
    constructor(
        bgColor: String?,
        tabShopBackgroudImage: String?,
        isCircle: Boolean,
        tabShopTitle: String?,
        tabShopTitleClolor: String?,
        tabShopArrowIcon: String?
    ) {
        // isCircle is shared with the carousel constructors; here it takes the header's argument,
        // while images stays empty and type stays 0.
        bgImg = tabShopBackgroudImage
        this.bgColor = bgColor
        this.isCircle = isCircle
        title = tabShopTitle
        titleColor = tabShopTitleClolor
        arrow = tabShopArrowIcon
    }
}
