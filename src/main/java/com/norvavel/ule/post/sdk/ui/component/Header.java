/*
 * Builds a title bar in code: a left back button, a centred title and a right text button, all
 * driven by HeaderData. initheader always resets first, then applies the title, the back text, and
 * either a view supplied by the widget or the right text. Clicks go to the HeaderEventListener.
 * The right button passes the HeaderData last shown, which is null after reset.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.util.UtilTools;

/**
 * Main's title bar: a back button on the left, the title in the middle, and on the right either
 * the widget's own view (HeaderType.RIGHT) or a text button.
 */
public class Header extends RelativeLayout {
	public interface HeaderEventListener {
		void OnLeftButtonClick();

		void OnRightViewClickLinstener(IHeaderHandler.HeaderData hd);
	}

	private final Button left;
	private final TextView title;
	private final Button right;
	private View rightView;
	private IHeaderHandler.HeaderData data;
	private HeaderEventListener listener;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.parseColor("#C8102E"));
		// 8 dp converted to pixels for the side margins of both buttons.
		int pad = UtilTools.dip2Px(context, 8);
		left = new Button(context);
		left.setId(android.R.id.button1);
		left.setTextColor(Color.WHITE);
		left.setBackgroundColor(Color.parseColor("#8E0B20"));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = pad;
		addView(left, lp);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(title, lp);
		right = new Button(context);
		right.setId(android.R.id.button2);
		right.setTextColor(Color.WHITE);
		right.setBackgroundColor(Color.parseColor("#8E0B20"));
		lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = pad;
		addView(right, lp);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnLeftButtonClick();
				}
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnRightViewClickLinstener(data);
				}
			}
		});
		// Starts empty: back text shown, right button hidden.
		reset();
	}

	public void setHeaderEventListener(HeaderEventListener l) {
		listener = l;
	}

	/** Shows the widget's header; null shows an empty one. */
	public void initheader(IHeaderHandler.HeaderData hd) {
		// Resetting first keeps the previous widget's title, right view and right button out of
		// this header.
		reset();
		data = hd;
		if (hd == null) {
			return;
		}
		title.setText(hd.title);
		// A null textLeft keeps the default back text set by reset.
		if (hd.textLeft != null) {
			left.setText(hd.textLeft);
		}
		// A RIGHT type with a null view falls through to the text button check.
		if (hd.headerType == IHeaderHandler.HeaderType.RIGHT && hd.rightCustomView != null) {
			rightView = hd.rightCustomView;
			// A view can have only one parent, so it is detached from its old one before being
			// added here.
			if (rightView.getParent() != null) {
				((ViewGroup) rightView.getParent()).removeView(rightView);
			}
			// The custom view fills the bar's height at the right edge, where the hidden right
			// button would be.
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			addView(rightView, lp);
		} else if (hd.textRight != null) {
			// The right button shows only when textRight is set; otherwise it stays hidden from
			// reset.
			right.setText(hd.textRight);
			right.setVisibility(VISIBLE);
		}
	}

	/** An empty header with only the back button. */
	public void reset() {
		restoreDefaultView();
		data = null;
		title.setText("");
		left.setText("返回");
		right.setVisibility(GONE);
	}

	/** Takes the widget's own right view out again. */
	public void restoreDefaultView() {
		// Only a view that this header added is removed; the built-in buttons stay.
		if (rightView != null) {
			removeView(rightView);
			rightView = null;
		}
	}
}
