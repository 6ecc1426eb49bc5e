/*
 * JNA mapping of a native library: calling a method invokes the exported native function with the
 * same name, passing Java int and byte arguments as C values and returning raw Pointer handles
 * into native memory.
 */
package com.cyvinia.core.decode.internal;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface NativeDecoderLibrary extends Library {
    Pointer deco_msg(int customFlag);
    Pointer flog(int libType);
    Pointer ulog(int libType);
    Pointer mat_src(int index);

    Pointer yx_msg(int index);
    Pointer line_msg(int line);

    int len_msg(int index);
    int len_yx_msg(int index);
    int len_line_msg(int line);

    void aut();
    int len_aut();
    Pointer byte_codekey_aut();
    Pointer byte_masterkey_aut();

    void dim(byte yDim, byte xDim, int w, int h);
    void dim_clear();

    Pointer byte_msg(int index);
    void dec(int loop,byte gamma);

    Pointer idx_yx_msg(int index);
    void init(int cacheIndex);
}
