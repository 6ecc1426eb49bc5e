/*
 * Returns the first IdentifyGroupModel whose value equals this Int, otherwise null.
 */
package com.cyvinia.core.common.model.network

fun Int.toIdentifyGroupModel(): IdentifyGroupModel?{
    for (model in IdentifyGroupModel.values()){
        if (this == model.value)
            return model
    }
    return null
}
