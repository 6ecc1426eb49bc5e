package com.cyvinia.scan.decode.utils

import com.cyvinia.scan.decode.model.NetworkOutputConfig
import com.cyvinia.scan.manager.CyviniaManager

/**
 * Lets CyviniaManager callers configure output; forwards to NetworkOutputManager.
 */
fun CyviniaManager.configInternetOutput(config: NetworkOutputConfig) =
    NetworkOutputManager.configInternetOutput(config)
