/*
 * Shares CyviniaDecoder instances through one static synchronized pool whose capacity equals the
 * processor count. obtainDecoder reuses a pooled decoder or creates one, and recycleDecoder
 * returns it, releasing it if the pool refuses it. drainPool releases every pooled decoder.
 */
package com.cyvinia.core.decode.internal;

import androidx.core.util.Pools;

import com.cyvinia.core.decode.CyviniaDecoder;

public final class DecoderPool {
    public static final DecoderPool INSTANCE = new DecoderPool();
    public static final int maxPoolSize = Runtime.getRuntime().availableProcessors();
    public static final Pools.SynchronizedPool<CyviniaDecoder> decoderPool = new Pools.SynchronizedPool<>(maxPoolSize);

    public static CyviniaDecoder obtainDecoder() {
        CyviniaDecoder decoder = decoderPool.acquire();
        // A new decoder is created only when none is pooled and the companion's count is below
        // maxPoolSize; with 4 processors and a count of 4, the caller gets null.
        if (decoder == null && CyviniaDecoder.Companion.getWecoCount$decoder_release().getValue() < maxPoolSize) {
            decoder = CyviniaDecoder.Companion.creator$decoder_release();  // 创建新实例
        }
        return decoder;
    }

    public static void recycleDecoder(CyviniaDecoder decoder) {
        if (decoder != null) {
            // 尝试放回池，失败则释放资源
            if (!decoderPool.release(decoder)) {
                decoder.release$decoder_release();
            }
        }
    }

    public static void drainPool() {
        CyviniaDecoder decoder = null;
        while (true) {
            CyviniaDecoder acquire = decoderPool.acquire();
            decoder = acquire;
            if (acquire == null) {
                break;
            }
            decoder.release$decoder_release();
        }
    }

    public final int getMaxPoolSize() {
        return maxPoolSize;
    }
}
