/*
 * An activity base class that removes the window title; requestWindowFeature comes before
 * super.onCreate so the feature is set before any content.
 */
package com.norvavel.ule.post.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** The shop's activities: no title bar, Main draws its own header. */
public class Base extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
