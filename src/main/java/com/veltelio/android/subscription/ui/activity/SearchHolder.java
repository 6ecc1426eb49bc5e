package com.veltelio.android.subscription.ui.activity;

/** Shared state of the search screen (SearchActivity.instance); the screen declares it and nothing sets it. */
public class SearchHolder {
}
