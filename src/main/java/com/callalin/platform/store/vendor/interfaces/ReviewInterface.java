/*
 * Starts the store's in-app review flow over the given activity.
 */
package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;

public interface ReviewInterface {
    void requestStoreReview(Activity activity);
}
