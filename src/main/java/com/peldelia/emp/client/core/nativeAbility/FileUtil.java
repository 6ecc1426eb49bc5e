/*
 * Maps a file's extension to a MIME type through the platform MIME table.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.webkit.MimeTypeMap;

import java.io.File;

/** Files opened by the file bridge. */
public class FileUtil {
    /** the MIME type of a file by its extension; any type when it is not known */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, such as "README", skips the lookup, and "a.PDF" is looked up as
        // "pdf".
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
