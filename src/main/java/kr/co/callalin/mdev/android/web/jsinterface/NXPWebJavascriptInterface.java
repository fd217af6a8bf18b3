package kr.co.callalin.mdev.android.web.jsinterface;

/** An object a web page reaches from JavaScript under getName(). */
public interface NXPWebJavascriptInterface {
    String getName();
}
