/*
 * Turns the label model into an editable text field whose widget is an anonymous EditText
 * subclass. render installs the length filter first, then lets the label render apply fonts,
 * alignment and the value, then applies IME, hint and input options and attaches listeners. Edits,
 * Enter presses, focus changes and soft keyboard open/close are reported through
 * EventManager.callBack under the model id plus a suffix such as onChange or onFocus. Focus is
 * refused until the activity window is attached and focused, so setRequestFocus asks for it later
 * on the UI thread.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.SoftInputMethodObserver;
import com.peldelia.emp.client.uitl.SoftInputMethodObserver.SoftInputStateWatcher;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class NativeInputText extends NativeLabel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign =   Gravity.CENTER_VERTICAL;
	
	private String selectAll = "false";
	private EditText editText ;
	private InputMethodManager imm;
	public NativeInputText(BaseActivity context) {
		super(context);
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText=new EditText(context){
			@Override
			public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
				// Focus is granted only when the decor view has a window token and its window has
				// focus; otherwise false is returned and focus stays where it was.
				View v = context.getWindow().getDecorView();
				boolean isHasFocus = v.hasWindowFocus();
				boolean isAttached = v.getWindowToken() != null;
				if(isAttached&isHasFocus){
					return super.requestFocus(direction, previouslyFocusedRect);
				}else{
					return false;
				}
			}
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				// Enter on key up is consumed: the soft keyboard is hidden if it is serving this
				// field, and super.onKeyUp is skipped.
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					if(imm.isActive(this))
						imm.hideSoftInputFromWindow(this.getWindowToken(),0); //强制隐藏键盘
					return true;
				}else{
					return super.onKeyUp(keyCode, event);
				}

			}
		}; 
		
		setNativeWidget(editText);
		setType("emp-text");
	}
	@Override
	public void creatUi() {
		editText.setMinimumWidth(100);
	}
	@Override
	public void render() {
		// The length filter goes in before super.render, which sets the value, so an over-long
		// initial value is already cut by the filter when it is shown.
		this.setLength(getFinalProperty("length"));
		super.render();
		setReturnType(getFinalProperty("returnType"));
		this.setEmptyText(getProperty("emptyText"));
		this.setInputType(getProperty("inputType"));
		this.setEmptyTextColor(getFinalProperty("emptyTextColor"));
		this.setReadonly(getProperty("readonly"));
		this.selectAll=this.getFinalProperty("selectAll");
		editText.setOnFocusChangeListener(focusChangeListener);
		editText.addTextChangedListener(textChangeListener);
		SoftInputMethodObserver.getObserver(context).addStateWatcher(editText, softKeyboardWatcher);
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of Enter fires <modelId>onKeyDown with "return";
				// returning false lets the EditText still handle the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					EventManager.callBack(getContext(),
							getModelId() + "onKeyDown", "return", null);
				}
				return false;
			}
		});

		editText.setFocusableInTouchMode(true);
	}

	public void setReturnType(String returnType) {
		// Empty clears the IME action; because this check is outside the else-if chain, a
		// non-empty unknown value such as "join" matches no branch and keeps whatever IME action
		// was set before.
		if (Tools.isStrEmpty(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_NONE);   
		}
		if ("search".equals(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if ("done".equals(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}else if ("next".equals(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}else if ("go".equals(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		}else if ("send".equals(returnType)) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		}
	}

	public void setInputType(String inputType) {
		if (Tools.isStrEmpty(inputType))
			return;
		// Only "password" and "number" change the type, and "number" uses the phone class; "all"
		// or any other value keeps the current type but still clears focus and is stored.
		if ("password".equals(inputType)) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		} else if ("number".equals(inputType)) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if ("all".equals(inputType)) {
		}
		editText.clearFocus();
		this.setProperty("inputType", inputType);
	}

	public void selectAll(String selectAll) {
		if ("true".equals(selectAll)) {
			selectAll();
		}
	}

	public void selectAll() {
		this.selectAll = "true";
		editText.selectAll();
	}

	public void setEmptyText(String emptyText) {
		// Null becomes an empty hint; a "$M.values" key is resolved for the current app, and the
		// resolved text, not the key, is stored as emptyText.
		emptyText = emptyText == null?"":emptyText;
        if(emptyText.startsWith("$M.values")) emptyText = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(),emptyText);
		editText.setHint(emptyText);
		setEmptyTextColor(this.getFinalProperty("emptyTextColor"));
		this.setProperty("emptyText", emptyText);
	}

	public void setEmptyTextColor(String emptyTextColor) {
		if (emptyTextColor == null)
			return;
		editText.setHintTextColor(Color.parseColor(emptyTextColor));
		this.setProperty("emptyTextColor", emptyTextColor);
	}

	
	public void setWidgetType(String widgetType) {
		if ("textarea".equals(widgetType)) {
			editText.setGravity(Gravity.TOP);
			editText.setSingleLine(false);
			editText.setMaxLines(100);
		} else {
			editText.setGravity(Gravity.CENTER_VERTICAL);
			editText.setSingleLine(true);
		}

	}

	
	public void setLength(String length) {
		// Replaces every existing input filter with one length cap, e.g. "20" allows at most 20
		// characters; non-numeric text makes parseInt throw NumberFormatException.
		if(!Tools.isStrEmpty(length))editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(length))});
	}
	
	private TextWatcher textChangeListener = new TextWatcher() {
		private String oldValue = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every change, including programmatic setText, sending the text captured in
			// beforeTextChanged and the new text, e.g. "a" then "ab" after typing b.
			EventManager.callBack(getContext(), getModelId() + "onChange",
					oldValue, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			oldValue = s + "";
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SoftInputMethodObserver observer = SoftInputMethodObserver.getObserver(context);
			if (hasFocus) {
				EventManager.callBack(context, getModelId() + "onFocus", "");
				if (observer != null && imm.isActive(editText)) {
					//触发键盘状态获取，尝试打开键盘	
					observer.onGlobalLayout();
				}
			} else {
				EventManager.callBack(context, getModelId() + "onBlur", "");
				// Blur re-checks the keyboard only if the observer's last input was this field.
				if (observer != null && observer.getPreviousInput() == editText) {
					//触发键盘状态获取，尝试关闭键盘	
					observer.onGlobalLayout();
				}
			}
		}
	};
	
	private SoftInputStateWatcher softKeyboardWatcher = new SoftInputStateWatcher() {
		
		@Override
		public void softInputStateChanged(boolean isInputOpen) {
			if (isInputOpen) {
				EventManager.callBack(context, getModelId() + "onKeybordOpened", "");
			}else{
				EventManager.callBack(context, getModelId() + "onKeybordClosed", "");
			}
		}
	};

	@Override
	public void processAlign(){
		// Starts from LEFT and CENTER_VERTICAL; a null or unrecognised hAlign or vAlign keeps the
		// default, e.g. hAlign "right" with no vAlign gives RIGHT | CENTER_VERTICAL.
		int hGravity = default_hAlign;
		int vGravity = default_vAlign;
		
		String hAlign = getFinalProperty("hAlign");
		hGravity = hAlign!=null&&"center".equals(hAlign)?Gravity.CENTER_HORIZONTAL:hGravity;
		hGravity = "left".equals(hAlign)?Gravity.LEFT:hGravity;
		hGravity = "right".equals(hAlign)?Gravity.RIGHT:hGravity;
		String vAlign = getFinalProperty("vAlign");
		vGravity = vAlign!=null&&"middle".equals(vAlign)?Gravity.CENTER_VERTICAL:vGravity;
		vGravity = "bottom".equals(vAlign)?Gravity.BOTTOM:vGravity;
		vGravity = "top".equals(vAlign)?Gravity.TOP:vGravity;
		
		((TextView)getNativeWidget()).setGravity(hGravity|vGravity);
	}
	
	
	@Override
	public void setValue(String value) {
		// Resolving the "$M.values" key here means the label's setValue compares resolved text,
		// not the key, with what is displayed.
		if(value!=null&&value.length()>=0){
			 if(value.startsWith("$M.values")) value = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(),value);
			 super.setValue(value);
			// the shown text may be shorter than value (length filter, color suffix)
			editText.setSelection(editText.getText().length());
		}
	}
	public void setRequestFocus(){
		// Makes the field focusable, then after 900 ms on a new Timer thread posts to the UI
		// thread, where views must be touched, to request focus and show the soft keyboard; an
		// immediate request could be refused by the overridden requestFocus.
		editText.setFocusable(true) ;
		editText.setFocusableInTouchMode(true);
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				((Activity) editText.getContext()).runOnUiThread(
                        new Runnable(){
                             public void run(){
                               editText.requestFocus();
                                 ((InputMethodManager) editText.getContext()
                                   .getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .showSoftInput( editText, 0); 
                              }
                       });
         }
		},900);
	}
}
