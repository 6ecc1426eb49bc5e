/*
 * A date input on the base edit that shows only the third button, with a calendar icon. Both that
 * button and a tap on the field open a DateTimeDialog, or hand the text to an OnShowDateListener
 * when one is set. The listener and the visibility condition are installed before init, since init
 * reads the condition to create the button. mClickAble gates both paths, and mDateTimeShowType is
 * passed to the dialog.
 */
package com.welvotec.yztdplug.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ImgDateEdit extends BaseImgEdit {

	/** 日期显示类型. **/
	int mDateTimeShowType = 1;

	/** 点击弹出时间事件(如果该参数不为空,不显示内部dateTimeDialog).**/
	OnShowDateListener mOnShowDateListener = null;

	/** 设置确定日期事件．**/
	DateTimeDialog.OnSureDateTimeListener mOnSureDateTimeListener = null;

	/** 点击事件有效.**/
	boolean mClickAble = true;

	public ImgDateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initDelCallEdit();
	}

	public ImgDateEdit(Context context) {
		super(context);
		initDelCallEdit();
	}
	
	private void initDelCallEdit() {
		// 添加图片组件
		setOnImg3Listener(new OnImgListener() {
			
			@Override
			public void imgClick(String value) {
				if (mClickAble) {
					if (mOnShowDateListener != null) {
						mOnShowDateListener.show(value);
					} else {
						DateTimeDialog dataPikerDialog = new DateTimeDialog(mContext);
						dataPikerDialog.setDateTime(value, mDateTimeShowType);
						dataPikerDialog.show(mDateTimeShowType);
						// The confirm listener is passed only when one is set, and only after
						// show.
						if (mOnSureDateTimeListener != null)
							dataPikerDialog.setSureDateTimeListerner(mOnSureDateTimeListener);
					}
				}
			}
		});
		
		setShowImageCondition(new ShowImageCondition() {
			
			@Override
			public boolean showImage3() {
				return true;
			}
			
			@Override
			public boolean showImage2() {
				return false;
			}
			
			@Override
			public boolean showImage1() {
				return false;
			}
		});
		
		// A drawable of 0 for buttons 1 and 2 keeps the text watcher from ever showing them.
		init(0, 0, DATE_IMGRID);

		// Replaces the click listener that init set, so textClick is not called for this field.
		getEditView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Yztdplug", "进入事件");
				if (mClickAble) {
					if (mOnShowDateListener != null) {
						mOnShowDateListener.show(getText());
					} else {
						DateTimeDialog dataPikerDialog = new DateTimeDialog(mContext);
						dataPikerDialog.setDateTime(getText(), mDateTimeShowType);
						dataPikerDialog.show(mDateTimeShowType);
						if (mOnSureDateTimeListener != null)
							dataPikerDialog.setSureDateTimeListerner(mOnSureDateTimeListener);
					}
				}
			}
		});
	}
	
	public void setClickAble(boolean ble) {
		mClickAble = ble;
	}

	/**
	 * 设置日期显示类型.
	 *
	 * @param type the new date time show type
	 */
	public void setDateTimeShowType(int type) {
		mDateTimeShowType = type;
	}

	/**
	 * 设置时间点击事件(如果该参数不为空,不显示内部dateTimeDialog).
	 *
	 * @param l the new on show date listener
	 */
	public void setOnShowDateListener(OnShowDateListener l) {
		mOnShowDateListener = l;
	}
	
	/**
	 * 设置确定日期事件.
	 *
	 * @param l the new on sure date time listener
	 */
	public void setOnSureDateTimeListener(DateTimeDialog.OnSureDateTimeListener l) {
		mOnSureDateTimeListener = l;
	}
}
