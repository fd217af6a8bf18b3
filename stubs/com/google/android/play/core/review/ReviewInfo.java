package com.google.android.play.core.review;

/** Stand-in for Play In-App Review's grant of a review flow (see ReviewManager). */
public final class ReviewInfo {
    public int describeContents() {
        return 0;
    }
}
