/*
 * Shows the about screen with the about-tab title and a return button. Clicks on that button go to
 * an AboutReturnListener that is given this activity.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.veltelio.android.subscription.R;

/**
 * 关于我们
 */
public class BkdyAboutActivity extends Activity {
	private TextView titleView;
	private Button returnButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bkdy_about);

		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText(getString(R.string.tab_about));
		// Unlike the other screens, this one does not change the button's visibility, so the
		// layout's setting applies.
		returnButton = (Button) findViewById(R.id.btn_return);
		// 设置返回按钮
		returnButton.setText(getString(R.string.btn_return));
		returnButton.setOnClickListener(new AboutReturnListener(this));
	}
}
