package androidx.databinding.adapters;

import android.widget.TextView;

/** Stand-in for androidx.databinding's TextViewBindingAdapter (adapters AAR, not served): sets a text when it changed. */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0) || (text != null && text.toString().contentEquals(old))) {
            return;
        }
        view.setText(text);
    }
}
