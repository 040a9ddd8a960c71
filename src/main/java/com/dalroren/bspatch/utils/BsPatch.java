/*
 * Loads the native bsdiff library once and exposes its patch call.
 */
package com.dalroren.bspatch.utils;

public class BsPatch {
    static {
        System.loadLibrary("bsdiff");
    }

    public static native int bspatch(String oldApkPath, String newApkPath, String patchPath);
}
