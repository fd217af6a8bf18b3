package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding's ViewBinding (the view-binding runtime, not served): a layout
 * binding gives its root view.
 */
public interface ViewBinding {
    View getRoot();
}
