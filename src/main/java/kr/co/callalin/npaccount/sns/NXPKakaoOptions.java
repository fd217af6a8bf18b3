package kr.co.callalin.npaccount.sns;

/**
 * The Kakao connect and disconnect popups: each shown or not, with its own title and message (null or
 * blank for the default text). Kept as JSON in the common preferences.
 */
public class NXPKakaoOptions {
    private PopupOptions connectPopupOptions = new PopupOptions();
    private PopupOptions disconnectPopupOptions = new PopupOptions();

    public PopupOptions getConnectPopupOptions() {
        return connectPopupOptions;
    }

    public PopupOptions getDisconnectPopupOptions() {
        return disconnectPopupOptions;
    }

    public static class PopupOptions {
        private boolean enabled = true;
        private String title;
        private String message;

        public boolean isEnabled() {
            return enabled;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
