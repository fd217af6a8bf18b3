package com.callalin.nexonanalyticssdk;

import android.os.Build;

/** Tells an emulator or app player from a device by the build's names. */
class NxEmulatorInfo {
    private static final NxEmulatorInfo INSTANCE = new NxEmulatorInfo();

    static NxEmulatorInfo getInstance() { return INSTANCE; }

    /** "emulator" when the build names one, else "device". */
    String detectEmulator() {
        String names = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + " " + Build.PRODUCT).toLowerCase();
        boolean emulator = names.contains("generic") || names.contains("emulator") || names.contains("goldfish")
                || names.contains("ranchu") || names.contains("sdk_gphone") || names.contains("robolectric");
        return emulator ? "emulator" : "device";
    }
}
