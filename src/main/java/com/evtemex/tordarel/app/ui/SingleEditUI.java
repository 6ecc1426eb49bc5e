/*
 * Generic one-field editor. The caller passes the field style, title, length limit and starting
 * text as intent extras. The trimmed text comes back as the "edit_textvalue" extra with result
 * code 2034. editLineType picks one of two layout sections, "singleedit" or "multiedit", and both
 * setupEditField and onClickSubmit branch on it, so the same field is shown and read.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.TextViewHelper;
import com.evtemex.android.lib.view.ViewHelper;
import com.talvilix.tordarel.android.R;

public class SingleEditUI extends BaseActivity {
	/**
	 * This holds "singleedit" or "multiedit". Any other value leaves both input sections as the
	 * layout defines them and makes submit return a null text.
	 */
	private String editLineType;
	private String title;
	/**
	 * This defaults to 0 when the extra is missing, and LengthFilter(0) then accepts no
	 * characters.
	 */
	private int maxLength;
	private String defaultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modules_setting_singleedit);
		ViewInjector.inject(this);

		loadIntentExtras();
	}

	private void loadIntentExtras() {
		Intent intent = this.getIntent();
		// With no intent, the fields stay null and the title bar and edit field are left as the
		// layout defines them.
		if (null == intent) {
			return;
		}

		editLineType = intent.getStringExtra("editLineType");
		title = intent.getStringExtra("singleedit_view_title");
		maxLength =intent.getIntExtra("singleedit_view_text_maxlength", 0);
		defaultText = intent.getStringExtra("edit_defaulttext");
		
		TextViewHelper.setText(this, R.id.modules_titlebar_title, title);
		TextViewHelper.setText(this, R.id.modules_titlebar_button_right, R.string.modules_setting_title_right_button);
		ViewHelper.show(this, R.id.modules_titlebar_button_left);
		ViewHelper.show(this, R.id.modules_titlebar_button_right);

		setupEditField();
	}

	private void setupEditField() {
		if ("singleedit".equals(editLineType)) {
			View view = findViewById(R.id.modules_settting_singleedit_inputtype_single);
			EditText editText = (EditText) findViewById(R.id.modules_settting_singleedit_singleedit);
			// The filter is set before setText, so the default text is also cut to maxLength
			// characters.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			editText.setText(defaultText);
			// This places the cursor after the last character of the default text.
			editText.setSelection(editText.length());
			
			// Only the chosen input section is made visible.
			view.setVisibility(View.VISIBLE);
		} else if ("multiedit".equals(editLineType)) {
			View view = findViewById(R.id.modules_settting_singleedit_inputtype_multi);
			EditText editText = (EditText) findViewById(R.id.modules_settting_singleedit_multiedit);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			editText.setText(defaultText);
			editText.setSelection(editText.length());

			view.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}

	@OnClick(R.id.modules_titlebar_button_right)
	public void onClickSubmit(View view) {
		String textValue = null;
		if ("singleedit".equals(editLineType)) {
			EditText editText = (EditText) findViewById(R.id.modules_settting_singleedit_singleedit);
			textValue = editText.getText().toString();
		} else if ("multiedit".equals(editLineType)) {
			EditText editText = (EditText) findViewById(R.id.modules_settting_singleedit_multiedit);
			textValue = editText.getText().toString();
		}

		// TextUtils.isEmpty also covers the null left by an unknown type, so trim runs only on
		// real text. Whitespace-only input becomes an empty string.
		if (!TextUtils.isEmpty(textValue)) {
			textValue = textValue.trim();
		}

		Intent data = new Intent();
		data.putExtra("edit_textvalue", textValue);
		// The caller must check for result code 2034. Leaving through the left button finishes
		// without setting a result.
		this.setResult(2034, data);
		finish();
	}
}
