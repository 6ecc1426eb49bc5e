/*
 * Final class with no members, so it defines no behavior of its own.
 */
package com.cyvinia.core.decode.internal;

public final class DecodeUtils {

}
