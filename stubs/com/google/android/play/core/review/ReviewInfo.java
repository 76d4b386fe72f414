/* Stand-in for Play Core's ReviewInfo: the Play Store's go-ahead to show a review flow for a package. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
