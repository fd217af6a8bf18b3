/*
 * Loads native library hpatch at class load and exposes its patch function.
 */
package com.callalin.hpatch;

public class HPatch {

    static {
        System.loadLibrary("hpatch");
    }

    public static native int patch(String oldPath, String diffPath, String outNewPath, long buffSize, long patchOldPos, long patchCachePos);
}
