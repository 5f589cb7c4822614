/*
 * Opens the installed APK as a zip archive and returns its archive comment, giving an empty string
 * when there is none or the file cannot be opened.
 */
package com.game.javascript;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Reads the zip comment of the installed APK, where a channel build can leave its own data.
 */
public class CommentReader {

    // "" when the APK has no comment or can't be read
    public static String readComment(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment;
        } catch (Exception e) {
            return "";
        }
    }
}
