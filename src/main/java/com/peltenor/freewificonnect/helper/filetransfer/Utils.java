/*
 * Checks single file-name components and joins two path strings with one slash between them.
 */
package com.peltenor.freewificonnect.helper.filetransfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class Utils {
    private static final String SEP = "/";

    public static boolean isValidFileName(@Nullable String str) {
        return !TextUtils.isEmpty(str)
                && !str.contains(SEP)
                && !str.equals(".")
                && !str.equals("..")
        ;
    }

    @NonNull
    public static String appendPath(@NonNull String path1, @NonNull String path2) {
        String path = path1 + SEP + path2;
        // The loop is needed because one replaceAll pass turns "///" into "//"; e.g. "/a/" and
        // "/b/" give "/a///b/", then "/a/b/", then "/a/b", while a lone "/" is kept.
        while (path.contains("//")) {
            path = path.replaceAll("//", "/");
        }
        if (path.length() > 1 && path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        } else {
            return path;
        }
    }
}
