package com.veltelio.android.subscription.ui.activity;

/** Shared state of the magazine detail screen (MagazineDetailActivity.sharedState); the screen declares it and nothing sets it. */
public class PageState {
}
