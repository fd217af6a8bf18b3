package kr.co.callalin.npaccount.security.device.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The answer of /sdk/validateTrustedDevice.nx: its error code tells whether the device is trusted (TrustedDeviceError). */
public class NXPValidateTrustedDeviceResult extends NXToyResult {
}
