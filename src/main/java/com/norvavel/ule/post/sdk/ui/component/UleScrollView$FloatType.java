package com.norvavel.ule.post.sdk.ui.component;

/**
 * Sent to onFloatBarEvent: TOPFLOAT when scrolling down past mPosition, BUTTOMFLOAT when scrolling
 * up above it.
 */
public enum UleScrollView$FloatType{
    	TOPFLOAT,   //向上钉浮动条
    	BUTTOMFLOAT //向下钉浮动条
    }
