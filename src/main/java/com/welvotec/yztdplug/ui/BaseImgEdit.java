/*
 * A container that wraps one text field and up to three image buttons laid over the field's right
 * edge. A subclass sets a ShowImageCondition and listeners, then calls init with three drawable
 * ids. init builds the field, its filters and input type, and places the buttons. The shared
 * mShowStatus array decides which buttons appear, and a text watcher recomputes it after each edit
 * and rebuilds the buttons. A button click hands the current text to the matching OnImgListener,
 * and the text is saved and restored through this view's own state.
 */
package com.welvotec.yztdplug.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BaseImgEdit extends LinearLayout {

	/**
	 * Framework drawable ids a subclass can pass to init as button images.
	 */
	protected final int CLEAN_IMGRID = android.R.drawable.ic_notification_clear_all;

	protected final int SEARCH_IMGRID = android.R.drawable.ic_search_category_default;

	protected final int DATE_IMGRID = android.R.drawable.ic_menu_month;

	protected final int CALL_IMGRID = android.R.drawable.sym_action_call;

	protected Context mContext = null;

	private RelativeLayout mTopLayout = null;

	/** 输入框id. **/
	private final int mEditTextID = 100;

	/** 按钮id. **/
	private final int mImgBtnIDs[] = { 101, 102, 103 };

	/**
	 * Created lazily by createImgBtn and then reused; slot j uses id mImgBtnIDs[j], drawable
	 * mImgBtnRid[j], listener mImgListener[j] and visibility mShowStatus[j + 1].
	 */
	private ImageButton mImgBtns[] = new ImageButton[3];

	/** 图片句柄. **/
	int mImgBtnRid[] = new int[3];

	/** 按钮显示状态. **/
	boolean mShowStatus[] = { true, false, false, false };

	/** 图片点击事件. **/
	OnImgListener mImgListener[] = new OnImgListener[3];

	/**
	 * Null until init runs; the accessors below dereference it, so init must be called first.
	 */
	EditText mEditText = null;

	/** 转换成大写. **/
	private boolean mToUpper = false;

	/** 是否单行. **/
	private boolean mSingleLine = true;

	/** 输入类型. **/
	private String mInputType = "";

	/** 最大输入长度. **/
	private int mMaxLength = 0;

	/** 提示语. **/
	private String mHint = "";

	/** 是否智能提示. **/
	private boolean mIsAutoEdit = false;

	/** 默认不显示按钮. **/
	boolean mIsShowImg1 = false;

	boolean mIsShowImg2 = false;

	boolean mIsShowImg3 = false;

	/** 点击时是否全选. **/
	private boolean mSelectAllOnFocus = false;

	public BaseImgEdit(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Reads unprefixed attributes with a null namespace; the values take effect only when a
	 * subclass later calls init.
	 */
	public BaseImgEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mToUpper = attrs.getAttributeBooleanValue(null, "toUpper", false);
		mSingleLine = attrs.getAttributeBooleanValue(null, "singleLine", false);
		mInputType = attrs.getAttributeValue(null, "inputType");
		mMaxLength = attrs.getAttributeIntValue(null, "maxLength", 0);
		// A hint given as a resource reference is resolved to its string; otherwise the literal
		// value is used, which is null when the attribute is absent.
		int rid = attrs.getAttributeResourceValue(null, "hint", 0);
		if (rid != 0) {
			mHint = (String) getResources().getString(rid);
		} else
			mHint = attrs.getAttributeValue(null, "hint");
		mIsAutoEdit = attrs.getAttributeBooleanValue(null, "autoEdit", false);
		mIsShowImg1 = attrs.getAttributeBooleanValue(null, "showImg1", false);
		mIsShowImg2 = attrs.getAttributeBooleanValue(null, "showImg2", false);
		mIsShowImg3 = attrs.getAttributeBooleanValue(null, "showImg3", false);
		mSelectAllOnFocus = attrs.getAttributeBooleanValue(null, "selectAllOnFocus",
				false);
	}

	public EditText getEditView() {
		return mEditText;
	}

	/**
	 * Must run once, after the ShowImageCondition is set, because it reads the condition to decide
	 * which buttons to create. A drawable of 0 also stops the text watcher from updating that
	 * button.
	 */
	protected void init(int rid1, int rid2, int rid3) {
		mImgBtnRid[0] = rid1;
		mImgBtnRid[1] = rid2;
		mImgBtnRid[2] = rid3;

		RelativeLayout layout = new RelativeLayout(mContext);
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		mTopLayout = layout;

		// 设置属性
		InputFilter filters[] = new InputFilter[3];
		int filterCount = 0;

		// 设置最大长度
		if (mMaxLength > 0) {
			filters[filterCount++] = new InputFilter.LengthFilter(mMaxLength);
		}
		// 设置转换大写
		if (mToUpper) {
			filters[filterCount++] = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Returns the whole inserted text in upper case, so typed or pasted characters
					// are stored as capitals.
					return source.toString().toUpperCase();
				}
			};
		}

		// Copies the filters into an array of exact length so setFilters gets no null entries;
		// with maxLength 5 and toUpper set, this gives the length filter followed by the
		// upper-case filter.
		InputFilter filters1[] = new InputFilter[filterCount];
		for (int i = 0; i < filterCount; i++)
			filters1[i] = filters[i];

		// 创建输入框
		if (mIsAutoEdit)
			mEditText = new LyAutoTextView(mContext);
		else
			mEditText = new EditText(mContext);

		mEditText.setId(mEditTextID);
		// Every one of these views gives its edit text the same id, so the text is saved with this
		// view's own state (onSaveInstanceState) and not under that shared id.
		mEditText.setSaveEnabled(false);
		// Calls the textClick hook, which subclasses may override; ImgDateEdit replaces this
		// listener instead.
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textClick(mEditText.getText().toString());
			}
		});

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(mEditText, layoutParams);
		mEditText.addTextChangedListener(mWatcher);
		mEditText.setHint(mHint);
		mEditText.setTextColor(Color.BLACK);

		// 设置输入类型
		if (mInputType != null && mInputType.length() > 0) {
			// Maps the XML inputType name to its numeric value; a name not in this list leaves the
			// input type unchanged.
			if (mInputType.equals("text"))
				mEditText.setInputType(1);
			else if (mInputType.equals("textCapCharacters"))
				mEditText.setInputType(4096);
			else if (mInputType.equals("textCapWords"))
				mEditText.setInputType(8192);
			else if (mInputType.equals("textCapSentences"))
				mEditText.setInputType(16384);
			else if (mInputType.equals("textAutoCorrect"))
				mEditText.setInputType(32768);
			else if (mInputType.equals("textAutoComplete"))
				mEditText.setInputType(65536);
			else if (mInputType.equals("textMultiLine"))
				mEditText.setInputType(131072);
			else if (mInputType.equals("textImeMultiLine"))
				mEditText.setInputType(262144);
			else if (mInputType.equals("textNoSuggestions"))
				mEditText.setInputType(524288);
			else if (mInputType.equals("textUri"))
				mEditText.setInputType(17);
			else if (mInputType.equals("textEmailAddress"))
				mEditText.setInputType(33);
			else if (mInputType.equals("textEmailSubject"))
				mEditText.setInputType(49);
			else if (mInputType.equals("textShortMessage"))
				mEditText.setInputType(65);
			else if (mInputType.equals("textLongMessage"))
				mEditText.setInputType(81);
			else if (mInputType.equals("textPersonName"))
				mEditText.setInputType(97);
			else if (mInputType.equals("textPostalAddress"))
				mEditText.setInputType(113);
			else if (mInputType.equals("textPassword"))
				mEditText.setInputType(129);
			else if (mInputType.equals("textVisiblePassword"))
				mEditText.setInputType(145);
			else if (mInputType.equals("textWebEditText"))
				mEditText.setInputType(161);
			else if (mInputType.equals("textFilter"))
				mEditText.setInputType(177);
			else if (mInputType.equals("textPhonetic"))
				mEditText.setInputType(193);
			else if (mInputType.equals("number"))
				mEditText.setInputType(2);
			else if (mInputType.equals("numberSigned"))
				mEditText.setInputType(4098);
			else if (mInputType.equals("numberDecimal"))
				mEditText.setInputType(8194);
			else if (mInputType.equals("phone"))
				mEditText.setInputType(3);
			else if (mInputType.equals("datetime"))
				mEditText.setInputType(4);
			else if (mInputType.equals("date"))
				mEditText.setInputType(20);
			else if (mInputType.equals("time"))
				mEditText.setInputType(36);
		}

		mEditText.setFilters(filters1);

		if (mSelectAllOnFocus) {
			mEditText.setSelectAllOnFocus(true);
		}

		// A button shows if its attribute forces it, otherwise if the condition says so.
		// mShowStatus[0] is the rebuild flag, not a button.
		if (mIsShowImg1) {
			mShowStatus[1] = true;
		} else
			mShowStatus[1] = showImgBtn1();

		if (mIsShowImg2) {
			mShowStatus[2] = true;
		} else
			mShowStatus[2] = showImgBtn2();

		if (mIsShowImg3) {
			mShowStatus[3] = true;
		} else
			mShowStatus[3] = showImgBtn3();

		if (mShowStatus[1] || mShowStatus[2] || mShowStatus[3]) {
			createImgBtn(layout);
		}

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(layout, layoutParams);

	}

	private void createImgBtn() {
		createImgBtn(mTopLayout);
	}

	/**
	 * This is the id of the last button placed. While it still equals mEditTextID, no button has
	 * been placed yet in the current pass.
	 */
	private int mRightImgbtnId = mEditTextID;

	/**
	 * Walks from the third button to the first so the third sits rightmost: the first visible one
	 * is right-aligned with the field and each later one goes left of the previous. Example: with
	 * buttons 1 and 3 visible, button 3 gets ALIGN_RIGHT 100, then button 1 gets LEFT_OF 103.
	 */
	private void createImgBtn(RelativeLayout layout) {
		RelativeLayout.LayoutParams params;
		for (int j = 2; j >= 0; j--) {
			if (!mShowStatus[j + 1])
				continue;

			if (mImgBtns[j] == null) {
				mImgBtns[j] = new ImageButton(mContext);
				mImgBtns[j].setId(mImgBtnIDs[j]);
				mImgBtns[j].setBackgroundResource(mImgBtnRid[j]);

				if (j == 2) {
					mImgBtns[j].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mImgListener[2] != null)
								mImgListener[2].imgClick(getText());
						}
					});
				} else if (j == 1) {
					mImgBtns[j].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mImgListener[1] != null)
								mImgListener[1].imgClick(getText());
						}
					});
				} else if (j == 0) {
					mImgBtns[j].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mImgListener[0] != null)
								mImgListener[0].imgClick(getText());
						}
					});
				}

			}

			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// 最右边的按钮与输入框右对齐,其余按钮依次排在左边
			if (mRightImgbtnId == mEditTextID) {
				params.addRule(RelativeLayout.ALIGN_RIGHT,
						mRightImgbtnId);
				// The next button in this pass gets LEFT_OF this id.
				mRightImgbtnId = mImgBtnIDs[j];
			} else {
				params.addRule(RelativeLayout.LEFT_OF, mRightImgbtnId);
				mRightImgbtnId = mImgBtnIDs[j];
			}

			// RelativeLayout only checks CENTER_VERTICAL for a non-zero value, so this centres the
			// button within the layout.
			params.addRule(RelativeLayout.CENTER_VERTICAL, mEditTextID);

			mImgBtns[j].setLayoutParams(params);
			// A button already attached only gets new params, since adding a child that has a
			// parent throws.
			if (!hasChildView(layout, mImgBtns[j]))
				layout.addView(mImgBtns[j], params);
		}
	}

	/**
	 * Identity scan of the layout's direct children.
	 */
	private boolean hasChildView(RelativeLayout view, View child) {

		boolean hasChild = false;
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {

			View view2 = view.getChildAt(i);
			if (child == view2) {
				hasChild = true;
				break;
			}
		}

		return hasChild;
	}

	/**
	 * Detaches the buttons but keeps the instances, and resets the anchor so the next pass starts
	 * again from the field's right edge.
	 */
	private void removeImgBtn() {
		RelativeLayout mRelativeLayout = mTopLayout;

		for (int j = 0; j < 3; j++) {
			if (mImgBtns[j] != null) {
				mRelativeLayout.removeView(mImgBtns[j]);
			}
		}

		mRightImgbtnId = mEditTextID;
	}

	/**
	 * The rebuild flag starts true and nothing in this class clears it, so each text change
	 * removes and re-places the visible buttons.
	 */
	final void showImgBtn() {
		if (mShowStatus[0]) {
			removeImgBtn();
			createImgBtn();
		}
	}

	/**
	 * Delegates to the current condition, which by default returns false.
	 */
	final boolean showImgBtn1() {
		return mShowImageCondition.showImage1();
	}

	final boolean showImgBtn2() {
		return mShowImageCondition.showImage2();
	}

	final boolean showImgBtn3() {
		return mShowImageCondition.showImage3();
	}

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 添加按钮
			if (mImgBtnRid[0] > 0) {
				boolean show = true;
				if (mIsShowImg1)
					show = true;
				else {
					show = showImgBtn1();
				}
				if (!mShowStatus[0])
					mShowStatus[0] = show ^ mShowStatus[1];
				mShowStatus[1] = show;
			}

			if (mImgBtnRid[1] > 0) {
				boolean show = true;
				if (mIsShowImg2)
					show = true;
				else
					show = showImgBtn2();
				if (!mShowStatus[0])
					mShowStatus[0] = show ^ mShowStatus[2];
				mShowStatus[2] = show;
			}

			if (mImgBtnRid[2] > 0) {
				boolean show = true;
				if (mIsShowImg3)
					show = true;
				else
					show = showImgBtn3();
				if (!mShowStatus[0])
					mShowStatus[0] = show ^ mShowStatus[3];
				mShowStatus[3] = show;
			}

			showImgBtn();
		}
	};

	public void setEditViewAble(boolean ble) {
		mEditText.setEnabled(ble);
	}

	public void setOnImg1Listener(OnImgListener l) {
		mImgListener[0] = l;
	}

	public void setOnImg2Listener(OnImgListener l) {
		mImgListener[1] = l;
	}

	public void setOnImg3Listener(OnImgListener l) {
		mImgListener[2] = l;
	}

	public void setText(String text) {
		// Setting text runs the watcher, so it can also rebuild the buttons.
		mEditText.setText(text);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Stores the parent state and the text under fixed keys; onRestoreInstanceState casts the
		// state back to Bundle and reads the same keys.
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putString("text", getText());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		setText(bundle.getString("text"));
	}

	/**
	 * Empty hook that gets the current text when the field is clicked.
	 */
	protected void textClick(String textContent) {
	}

	/**
	 * Used until setShowImageCondition is called: no button shows unless an attribute forces it.
	 */
	ShowImageCondition mDefaultShowImageCondition = new ShowImageCondition() {

		@Override
		public boolean showImage3() {
			return false;
		}

		@Override
		public boolean showImage2() {
			return false;
		}

		@Override
		public boolean showImage1() {
			return false;
		}
	};

	private ShowImageCondition mShowImageCondition = mDefaultShowImageCondition;

	/**
	 * Takes effect in init and on later text changes; it does not rebuild the buttons by itself.
	 */
	public void setShowImageCondition(ShowImageCondition showImageCondition) {
		mShowImageCondition = showImageCondition;
	}

	public interface OnCleanListener {

		public void clean(String content);
	}

	public interface OnImgListener {
		public void imgClick(String value);
	}

	public interface OnSearchListener {

		public void search(String content);
	}

	public interface OnShowDateListener {

		public void show(String value);
	}

	/**
	 * Queried by init and after each text change; each method decides whether the matching button
	 * is visible.
	 */
	public interface ShowImageCondition {

		public boolean showImage1();

		public boolean showImage2();

		public boolean showImage3();

	}
}
