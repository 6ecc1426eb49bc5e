/*
 * Implements the permission answers of SlideWebActivity's web container and a task that downloads
 * an image into the shared pictures. Every callback first hides the activity's permission note
 * through hidePop. The two file-chooser callbacks carry the page's ValueCallback. On a grant they
 * store it in activity.mFilePathCallback and start the camera or the picker under
 * REQUEST_CODE_LOLIPOP, whose result the activity handles. On a denial they answer the page with
 * null, so the chooser does not stay pending.
 */
package com.tordarel.slidetablayoutlibrary.activity

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.ValueCallback
import com.tordarel.slidetablayoutlibrary.pms.PermissionUtils
import com.tordarel.slidetablayoutlibrary.utils.ToastUtils
import java.net.URL

/** Answer to the permissions a page's camera/microphone request needed: the note is closed. */
class webPermissionCallback(private val activity: SlideWebActivity) : PermissionUtils.PermissionCallbacks {
    override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
        activity.hidePop()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        activity.hidePop()
        // The user learns of the denial through a toast that points to the system settings; no
        // page callback is answered here.
        ToastUtils.showToast(activity, "权限未开启，请在系统设置-应用管理中开启权限")
    }
}

/** Answer to the location permission of a page's geolocation prompt. */
class locationPermissionCallback(private val activity: SlideWebActivity) : PermissionUtils.PermissionCallbacks {
    override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
        activity.hidePop()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        activity.hidePop()
        ToastUtils.showToast(activity, "定位权限未开启，请在系统设置-应用管理中开启位置信息访问权限")
    }
}

/** Camera permission of the file chooser: granted opens the camera, denied answers the page with no file. */
class cameraPermissionCallback(private val activity: SlideWebActivity, private val filePathCallback: ValueCallback<Array<Uri>>?) :
    PermissionUtils.PermissionCallbacks {
    override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
        activity.hidePop()
        // Any chooser callback still held from an earlier request gets null first, so that request
        // ends before its callback is replaced.
        activity.mFilePathCallback?.onReceiveValue(null)
        activity.mFilePathCallback = filePathCallback
        // From SDK 29 on, the intent comes from gotoCameraUri; below it, from gotoCamera.
        activity.startActivityForResult(
            if (Build.VERSION.SDK_INT >= 29) activity.gotoCameraUri() else activity.gotoCamera(),
            activity.REQUEST_CODE_LOLIPOP
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        activity.hidePop()
        // null tells the page that no file was chosen.
        filePathCallback?.onReceiveValue(null)
    }
}

/** Storage permission of the file chooser: granted opens the picker, denied answers the page with no file. */
class storagePermissionCallback(private val activity: SlideWebActivity, private val filePathCallback: ValueCallback<Array<Uri>>?) :
    PermissionUtils.PermissionCallbacks {
    override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
        activity.hidePop()
        activity.mFilePathCallback?.onReceiveValue(null)
        activity.mFilePathCallback = filePathCallback
        activity.startActivityForResult(activity.gotoChooseFile(), activity.REQUEST_CODE_LOLIPOP)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        activity.hidePop()
        filePathCallback?.onReceiveValue(null)
    }
}

/** Saves a page's image (long press) into the pictures; run on a worker thread. */
fun saveImageTask(url: String?, activity: Activity): () -> Unit = {
    try {
        // Reads the whole image into memory over the network and blocks while doing so, which is
        // why the task runs on a worker thread; a bad or null url throws and ends in the failure
        // toast.
        val bytes = URL(url).readBytes()
        val values = ContentValues().apply {
            // The timestamp name and the JPEG type are set whatever the image's real format is.
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // insert returns null when the store refuses the row; nothing is then written and the
        // failure toast is shown.
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let { activity.contentResolver.openOutputStream(it)?.use { os -> os.write(bytes) } }
        ToastUtils.showToast(activity, if (uri != null) "图片已保存" else "图片保存失败")
    } catch (e: Exception) {
        // Any download or write error ends here.
        ToastUtils.showToast(activity, "图片保存失败")
    }
}
