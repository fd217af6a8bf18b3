package kr.co.callalin.mdev.android.web;

/**
 * What the SDK's web view shows: its URL.
 */
public class NXPWebInfo {
    public String url;

    public NXPWebInfo(String url) {
        this.url = url;
    }
}
