/*
 * Subclasses supply the container and wire their buttons in bindTabs, which onCreate calls after
 * the superclass setup. bindRadioButton registers this activity as the listener, so the subclass's
 * onCheckedChanged receives every check change.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * A tab host: radio buttons switch the screen shown in the container, each tab a whole activity
 * run inside this one (LocalActivityManager), kept alive while the others show.
 */
public abstract class BaseTabActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {
	protected abstract ViewGroup getContainer();

	protected abstract void bindTabs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindTabs();
	}

	protected void bindRadioButton(int id) {
		((RadioButton) findViewById(id)).setOnCheckedChangeListener(this);
	}

	/**
	 * The id keys the embedded activity in the LocalActivityManager, so the same id reuses the
	 * running instance, and FLAG_ACTIVITY_SINGLE_TOP delivers the intent to it instead of creating
	 * a new one.
	 */
	protected void showActivity(String id, Class<?> cls) {
		ViewGroup container = getContainer();
		// Only one tab's window is attached at a time; removing its view does not finish its
		// activity.
		container.removeAllViews();
		Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		container.addView(getLocalActivityManager().startActivity(id, intent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
