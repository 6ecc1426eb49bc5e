/*
 * Records microphone audio as AAC with ADTS framing into record.aac in the cache directory,
 * overwriting the previous recording. startRecord must come first: it sets isRecord, which
 * stopRecord checks before it stops the recorder, releases it and reads the file.
 */
package com.tordarel.slidetablayoutlibrary.utils.media

import android.content.Context
import android.media.MediaRecorder
import android.util.Base64
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import java.io.File

/**
 * Voice recording for the H5 pages: AAC into the app's cache; stopRecord gives the recording as
 * Base64 text.
 */
class Record {
    var isRecord = false
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    fun startRecord(context: Context, callBack: CallBack) {
        try {
            file = File(context.cacheDir, "record.aac")
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file!!.path)
                prepare()
                start()
            }
            isRecord = true
            callBack.onSuccess(file!!.path)
        } catch (e: Exception) {
            // On any failure during set-up the state stays not-recording, so a later stopRecord
            // returns null.
            isRecord = false
            callBack.onFail()
        }
    }

    fun stopRecord(): String? {
        if (!isRecord) return null
        isRecord = false
        try {
            // stop may throw, for one when little or no audio was captured; the exception is
            // ignored so that release and the file read still run.
            recorder?.stop()
        } catch (ignored: Exception) {
        }
        recorder?.release()
        recorder = null
        val f = file ?: return null
        // A missing file gives an empty string, unlike the null of the not-recording case.
        return if (f.exists()) Base64.encodeToString(f.readBytes(), Base64.NO_WRAP) else ""
    }
}
