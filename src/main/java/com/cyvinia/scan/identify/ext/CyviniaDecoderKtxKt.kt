/*
 * Extension functions on CyviniaDecoder.Companion that decode a code from a camera frame or Bitmap
 * and classify it as fake or real. The ImageProxy variants convert the frame to a Bitmap and
 * forward its cropRect to the Bitmap variants. Those variants look up the Identify plugin in
 * CyviniaManager's config and fetch a device parameter. They then call identifyByParams with a
 * callback that asks the plugin for a code parameter. A non-empty decoded code must pass
 * CyviniaIdentifier.handleResult, after which the shared CyviniaIdentifier.isFake flag picks the
 * result type.
 */
package com.cyvinia.scan.identify.ext

import android.graphics.Bitmap
import android.graphics.Rect

import androidx.camera.core.ImageProxy

import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.identify.IdentifyResult
import com.cyvinia.core.identify.IdentityType
import com.cyvinia.core.identify.identifyByParams
import com.cyvinia.scan.identify.plugin.Identify
import com.cyvinia.scan.identify.utils.CyviniaIdentifier
import com.cyvinia.scan.manager.CyviniaManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 使用当前插件集检测解析图片中的所有二维码
 *
 * 本方法是可取消的，当协程作用域被取消则本方法中断并抛出[CancellationException]
 * @param image 要解析的图片
 * @param flip 图片是否需要翻转后才能正确被识别。对于 CameraX 返回的 [ImageProxy]，需要结合 ImageInfo.rotationDegrees 计算。
 * 如果翻转过程比较耗时，可自行提前进行处理，并将本参数设为 `false` 以优化效率
 * @return 解析结果。如果没识别到则返回null
 */
 suspend fun CyviniaDecoder.Companion.identify(
    image: ImageProxy,
    flip: Boolean? = null
) :IdentifyResult?{
    // The full frame becomes a Bitmap; only cropRect limits the region that gets decoded.
    return identify(image.toBitmap(), image.cropRect,flip)
}

/**
 * 使用当前插件集检测解析图片中的所有二维码
 *
 * @param image 要解析的图片
 * @param flip 图片是否需要翻转后才能正确被识别。对于 CameraX 返回的 [ImageProxy]，需要结合 ImageInfo.rotationDegrees 计算。
 * 如果翻转过程比较耗时，可自行提前进行处理，并将本参数设为 `false` 以优化效率
 * @return 解析结果。如果没识别到则返回null
 */
fun CyviniaDecoder.Companion.identifyBlocking(
    image: ImageProxy,
    flip: Boolean?
) :IdentifyResult?{
    // Same path as the suspend variant, but the calling thread blocks until the result is ready.
    return identifyBlocking(image.toBitmap(), image.cropRect,flip)
}

/**
 * 使用当前插件集检测解析图片中的所有二维码
 *
 * 本方法是可取消的，当协程作用域被取消则本方法中断并抛出[CancellationException]
 * @param image 要解析的图片
 * @param cropRect 图片的裁剪区域。如果无需裁剪，可直接给定图片宽高
 * @param flip 图片是否需要翻转后才能正确被识别。对于 CameraX 返回的 [ImageProxy]，需要结合 ImageInfo.rotationDegrees 计算。
 * 如果翻转过程比较耗时，可自行提前进行处理，并将本参数设为 `false` 以优化效率
 * @return 解析结果。如果没识别到则返回null
 */
 suspend fun CyviniaDecoder.Companion.identify(
    image: Bitmap,
    cropRect: Rect,
    flip: Boolean?
) :IdentifyResult?{
    // A missing plugin throws IllegalStateException before any decoding. A null device parameter
    // throws IllegalArgumentException, so callers never receive null for a setup failure.
    val identify = CyviniaManager.config.plugins[Identify.key] as Identify?
        ?: throw IllegalStateException("Plugin ${Identify.Plugin} is not installed. Consider using `install(${Identify.key})` in manager config first.")
    val deviceParam = identify.getDeviceParam() ?: throw  IllegalArgumentException("Get DeviceParam Failed, Please Check NetWork。");
    // The callback here is not a suspend function, so runBlocking bridges to getCodeParam. This
    // blocks whichever thread identifyByParams calls it on, with the value it passes in as it.
    val decodeResult= CyviniaDecoder.identifyByParams(image,cropRect,flip,deviceParam){
         runBlocking {
            val identify = CyviniaManager.config.plugins[Identify.key] as Identify?
                ?: throw IllegalStateException("Plugin ${Identify.Plugin} is not installed. Consider using `install(${Identify.key})` in manager config first.")
            return@runBlocking identify.getCodeParam(it)
        }
    }
    // A null decodeResult and an empty code both mean nothing was recognised and return null.
    decodeResult?.let {
        if(it.code.isEmpty()){
            return null;
        }
        // isFake is read right after handleResult succeeds. A null or false value yields REAL.
        if(CyviniaIdentifier.handleResult(it)){
            return IdentifyResult(it.code,it.subCode,
                if(CyviniaIdentifier.isFake == true) IdentityType.FAKE else IdentityType.REAL,
                ext = it.ext,
                rawData = it.rawData,
              )
        }else{
            return null
        }
    }
    return null;
}

/**
 * 使用当前插件集检测解析图片中的所有二维码
 *
 * @param image 要解析的图片
 * @param cropRect 图片的裁剪区域。如果无需裁剪，可直接给定图片宽高
 * @param flip 图片是否需要翻转后才能正确被识别。对于 CameraX 返回的 [ImageProxy]，需要结合 ImageInfo.rotationDegrees 计算。
 * 如果翻转过程比较耗时，可自行提前进行处理，并将本参数设为 `false` 以优化效率
 * @return 解析结果。如果没识别到则返回null
 */
fun CyviniaDecoder.Companion.identifyBlocking(
    image: Bitmap,
    cropRect: Rect,
    flip: Boolean?
) :IdentifyResult?{
    // The device parameter is fetched on the calling thread, which blocks until the plugin
    // returns.
    val deviceParam = runBlocking { val identify = CyviniaManager.config.plugins[Identify.key] as Identify?
        ?: throw IllegalStateException("Plugin ${Identify.Plugin} is not installed. Consider using `install(${Identify.key})` in manager config first.")
        identify.getDeviceParam() } ?: throw  IllegalArgumentException("Get DeviceParam Failed, Please Check NetWork。");
    val decodeResult= CyviniaDecoder.identifyByParams( image,cropRect,flip,deviceParam){
        // Unlike the suspend variant, the code-parameter lookup runs on Dispatchers.IO while the
        // decoder thread waits.
        runBlocking(Dispatchers.IO) {
            val identify = CyviniaManager.config.plugins[Identify.key] as Identify?
                ?: throw IllegalStateException("Plugin ${Identify.Plugin} is not installed. Consider using `install(${Identify.key})` in manager config first.")
            return@runBlocking identify.getCodeParam(it)
        }
    }
    decodeResult?.let {
         // The || short-circuits, so handleResult runs only when the code is non-empty.
         if(it.code.isEmpty() ||!runBlocking { CyviniaIdentifier.handleResult(it) }){
            return null;
        }
       // rawData is not passed here, unlike the suspend variant, so it takes IdentifyResult's
       // default.
       return IdentifyResult(it.code,it.subCode,if(CyviniaIdentifier.isFake == true) IdentityType.FAKE else IdentityType.REAL,ext = it.ext)
    }
    return null;
}
