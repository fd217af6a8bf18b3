package kr.co.callalin.npaccount.setting;

/** The SDK's options; the Nexon CI title image is off unless set. */
public class NPOptions {
    private boolean useNexonCI;

    public boolean useNexonCI() {
        return useNexonCI;
    }
}
