/*
 * Collects boolean flow values and, on each true value, asks the view's camera scan to analyse one
 * more frame.
 */
package com.cyvinia.scan.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * 开启分析下一帧数据
 */
internal class AnalysisFrameCollector (private val view :BaseCyviniaScanView) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean)  {
        if(value){
            view.cameraScan?.analysisOneFrame()
        }
    }
}
