/*
 * Process-wide holder: one instance made at class load hands out the same NPOptions object every
 * call.
 */
package kr.co.callalin.npaccount.setting;

/** The SDK's options. */
public class NPOptionManager {
    private static final NPOptionManager instance = new NPOptionManager();
    private final NPOptions options = new NPOptions();

    public static NPOptionManager getInstance() {
        return instance;
    }

    public NPOptions getOptions() {
        return options;
    }
}
