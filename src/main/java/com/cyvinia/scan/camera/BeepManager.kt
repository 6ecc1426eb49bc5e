/*
 * Plays a beep from a raw resource and/or a vibration on each call, gated by playBeep and vibrate.
 * A prepared MediaPlayer and the Vibrator are created at construction. On a player error, the
 * player is released and rebuilt. All state-changing methods synchronize on the instance, so
 * close, error recovery and playback cannot interleave. After close, beeps are silent, because
 * only onError recreates the player.
 */
package com.cyvinia.scan.camera

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import com.cyvinia.scan.R
import java.io.Closeable

/**
 * Manages beeps and vibrations
 */
class BeepManager @JvmOverloads constructor(
    private val context: Context,
    var playBeep: Boolean = true,
    var vibrate: Boolean = true
) : MediaPlayer.OnErrorListener, Closeable {
    /**
     * Null when creation failed or after close; every use is null-safe.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    init {
        ensureInitialized()
    }

    @Synchronized
    private fun ensureInitialized() {
        // Only missing members are created, so error recovery keeps the existing Vibrator.
        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer(context)
        }
        if (vibrator == null) {
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    @Synchronized
    override fun close() {
        try {
            mediaPlayer?.run {
                release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            Log.e(BeepManager::class.simpleName, "", e)
        }
    }

    @Synchronized
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        close()
        ensureInitialized()
        return true
    }

    @Synchronized
    fun playBeepSoundAndVibrate() {
        if (playBeep) {
            // Below API 24 the player is reset and reloaded before each start and reset again on
            // completion. From API 24 on, the player prepared at creation is simply restarted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mediaPlayer?.run {
                    reset()
                    try {
                        context.resources
                            .openRawResourceFd(R.raw.beep)
                            .run {
                                setDataSource(
                                    this.fileDescriptor,
                                    this.startOffset,
                                    this.length
                                )
                                prepare()
                                setOnCompletionListener {
                                    it.reset()
                                }
                                start()
                            }
                    } catch (e: Exception) {
                        Log.e(BeepManager::class.simpleName, "Error playing beep", e)
                    }
                }
            } else {
                mediaPlayer?.start()
            }
        }
        if (vibrate) {
            // API 29+ uses the predefined tick effect, API 26–28 a 200 ms one-shot at default
            // amplitude, and older versions the duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    vibrator?.vibrate(
                        VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                    )
                } else {
                    vibrator?.vibrate(
                        VibrationEffect.createOneShot(
                            VIBRATE_DURATION,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                }
            } else {
                vibrator?.vibrate(VIBRATE_DURATION)
            }
        }
    }

    /**
     * Builds a non-looping player with music content attributes and this instance as error
     * listener, prepared synchronously. Any failure releases the player and returns null.
     */
    fun createMediaPlayer(context: Context): MediaPlayer? {
        val mediaPlayer = MediaPlayer()
        try {
            context.resources
                .openRawResourceFd(R.raw.beep)
                .run {
                    mediaPlayer.setDataSource(
                        this.fileDescriptor,
                        this.startOffset,
                        this.length
                    )
                    mediaPlayer.setOnErrorListener(this@BeepManager)
                    mediaPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    mediaPlayer.isLooping= false
                    mediaPlayer.prepare()
                }
        } catch (e: Exception) {
            Log.e(BeepManager::class.simpleName, "", e)
            mediaPlayer.release()
            return null
        }
        return mediaPlayer
    }

    companion object {
        /**
         * Milliseconds; used only by the pre-API-29 vibration paths.
         */
        private const val VIBRATE_DURATION: Long = 200L
    }
}
