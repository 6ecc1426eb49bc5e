/*
 * Finishes immediately after BaseActivity's onCreate, so only the base-class setup runs.
 */
package com.peldelia.emp.client.core.activitys;

import android.os.Bundle;

import com.peldelia.emp.client.core.BaseActivity;

public class TransationActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
