/*
 * Holds a child's four edge coordinates, each starting at 0.
 */
package com.tordarel.slidetablayoutlibrary.model.viewmodel

/** Where SlideTabLayout lays out a child. */
class ViewLocation {
    var left = 0
    var right = 0
    var top = 0
    var bottom = 0
}
