/*
 * Declares the JNA binding to a native licence library. JNA binds each method to the native
 * function with the same name and converts int, long, boolean and Pointer arguments by C rules, so
 * a renamed method or a changed parameter type no longer matches the library. Most outputs are a
 * Pointer paired with an int length getter. The last group of functions takes a wid as its first
 * argument.
 */
package com.cyvinia.decryptor.authfile.natives;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The licence library libcyvinia_af, bound by JNA. The *_ptr(size) functions return a native buffer
 * of at least that size to write into; the int results are 0 on success.
 */
public interface NativeLibrary extends Library {
    Pointer key_ptr(int size);
    Pointer app_id_ptr(int size);
    Pointer device_ptr(int size);
    Pointer package_ptr(int size);
    int verify(int platform);
    int init_af(int wsize);

    Pointer content_ptr(int size);
    int decrypt();
    /**
     * JNA maps a Java boolean return to a native int by default, where any nonzero value reads as
     * true.
     */
    boolean loaded();

    int code_part_len();
    Pointer main_master_key();
    Pointer get_dim_info();
    int get_dim_info_size();
    Pointer code_range();
    int code_range_len();
    Pointer all_param_ptr();
    int all_param_len();

    Pointer crypto_input(int size);
    int rsa_decrypt(int mode);
    Pointer crypto_output_ptr();
    int crypto_output_len();
    int free_af();

    Pointer code_ptr(int wid, int size);
    int get_bs_by_wd(int wid, int subCode);
    int get_wd_by_bs(int wid);
    Pointer output_code_ptr(int wid);
    int code_len(int wid);
    long output_code_id(int wid);
    int output_code_byte_len(int wid);
    Pointer output_code_byte_ptr(int wid);
    Pointer param_key(int wid, int size);
    int segment_param_by_code_key(int wid, int index);
    int segment_param_by_code(int wid, int index);
    Pointer output_value_ptr(int wid);
    int output_value_len(int wid);
    int global_param(int wid);
}
