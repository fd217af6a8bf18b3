package com.vk.sdk;

/**
 * Stand-in for the VK SDK's service activity (see VKSdk): only its request codes are used.
 */
public class VKServiceActivity {
    public enum VKServiceType {
        Authorization(10485);

        private final int outerCode;

        VKServiceType(int outerCode) {
            this.outerCode = outerCode;
        }

        public int getOuterCode() {
            return outerCode;
        }
    }
}
