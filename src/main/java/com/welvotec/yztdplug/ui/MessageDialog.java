/*
 * Shows a short message as a Toast that uses the custom layout_message view instead of the default
 * toast view. The constructor inflates the view once. The Show overloads set the text, and
 * optionally the duration and gravity, before building a fresh Toast around that same view.
 * Duration 0 matches Toast.LENGTH_SHORT, and the default position is centered.
 */
package com.welvotec.yztdplug.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvotec.yztdplug.R;

public class MessageDialog {

	private Context mContext = null;

	private int mShowTime;
	private int mShowPos;
	private String mMessage;
	private TextView textview_toast_message = null;
	private View DialogView = null;

	public MessageDialog(Context c) {
		mMessage = null;
		mShowTime = 0;
		mShowPos = Gravity.CENTER;
		mContext = c;

		InitToastView();

		textview_toast_message.setText("");
	}

	/**
	 * Puts s straight into the view, but mMessage stays null until SetString is called.
	 */
	public MessageDialog(Context c, String s) {
		mMessage = null;
		mShowTime = 0;
		mShowPos = Gravity.CENTER;

		mContext = c;
		InitToastView();

		textview_toast_message.setText(s);
	}

	private void InitToastView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		DialogView = inflater.inflate(R.layout.layout_message, null);
		textview_toast_message = (TextView) DialogView
				.findViewById(R.id.message_string);
	}

	public void SetShowPos(int pos) {
		mShowPos = pos;
	}

	/**
	 * The value is passed as-is to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
	 * LENGTH_LONG.
	 */
	public void SetShowTime(int time) {
		mShowTime = time;
	}

	public void SetString(String s) {
		mMessage = s;
		textview_toast_message.setText(mMessage);
	}

	public void Show(String s) {
		SetString(s);
		ShowToast();
	}

	public void Show(String s, int time) {
		SetString(s);
		SetShowTime(time);
		ShowToast();
	}

	public void Show(String s, int time, int pos) {
		SetString(s);
		SetShowTime(time);
		SetShowPos(pos);
		ShowToast();
	}

	/**
	 * Each call creates a new Toast but reuses the single inflated DialogView, so every toast
	 * shows the text most recently set.
	 */
	public void ShowToast() {
		Toast toast = new Toast(mContext);
		toast.setView(DialogView);
		toast.setDuration(mShowTime);
		toast.setGravity(mShowPos, 0, 0);
		toast.show();
	}

}
