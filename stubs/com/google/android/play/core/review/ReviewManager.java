package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play In-App Review (a Google Play service, not served): a review flow is granted and
 * launched without a store sheet; each launching activity is kept in {@link #launched}.
 */
public final class ReviewManager {
    public static final List<Activity> launched = new ArrayList<>();

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launched.add(activity);
        return new Task<>(null, null);
    }
}
