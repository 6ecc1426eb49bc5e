/*
 * AppUtil.logout puts the result in the LoginToken extra of its logout broadcast. The null check
 * means the digest never sees null.
 */
package com.evtemex.android.util.codec;

import com.evtemex.android.common.util.SignDigest;

/** Encodes a login token for broadcasts: the MD5 digest of the token ("" for none). */
public final class TokenEncoder {
    public static String encode(String token) {
        return token == null ? "" : SignDigest.digest(token);
    }
}
