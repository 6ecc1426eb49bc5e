package com.veltelio.android.subscription.ui.activity;

/** Shared state of the special-ticket screen (SpecialActivity.instance); the screen declares it and nothing sets it. */
public class SpecialHolder {
}
