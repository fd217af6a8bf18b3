package kr.co.callalin.mdev.android.web;

/**
 * Receives the chosen or captured file's URI, or null when none was chosen.
 */
public interface NXPFileChooserListener {
    void onReceiveResult(String uri);
}
