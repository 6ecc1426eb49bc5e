/*
 * Binds a model's string properties to a TextView: render reads each property and applies it
 * through a setter that parses the string and changes the native widget. Most setters also store
 * the value back with setProperty so later reads see it. setValue resolves "$M.values" keys,
 * splits an inline colour marker and can highlight part of the text, while setFontStyle and
 * setSpan replace the text with a coloured span. Subclasses such as the input text reuse these
 * setters on their own widget.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable{
	private static final long serialVersionUID = -431378169482014379L;
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;
	public NativeLabel(BaseActivity context) {
		super(context);
		setType("emp-label");
	}
	@Override
	public void creatUi() {
		// Long text is cut with an ellipsis at the end; lines get 1 dp extra spacing with a 0.85
		// multiplier.
		NativeTextView labelView= new NativeTextView(context);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		labelView.setLineSpacing(Tools.dip2px(context,1.0f), 0.85f);
		setNativeWidget(labelView);
	}
	@Override
	public void render() {
		// setValue runs after the font setters, and setFontStyle and setTextLine after setValue,
		// because setFontStyle replaces the text with a span that a later setValue would
		// overwrite.
		super.render();
		setMaxWidth(getProperty("maxWidth"));
		this.processAlign();
		setFontSize(getFinalProperty("fontSize"));
		setColor(getFinalProperty("color"));
		setFontBold(getFinalProperty("fontBold"));
		setFontWeight(getFinalProperty("fontWeight"));
		setDisabled(getFinalProperty("disabled"));
		setReadonly(getFinalProperty("readonly"));
		setFontFamily(getFinalProperty("fontFamily"));
		setSingleLine(getFinalProperty("singleLine"));
		setMaxLines(getFinalProperty("numberOfLines"));
		setLineSpace(getFinalProperty("lineSpace"));
		this.setValue(getProperty("value"));
		this.setFontStyle(getProperty("fontStyle"));
		this.setTextLine(getProperty("addTextLine"));
	}
	
	public void setMaxLines(String maxLines){
		if(!Tools.isStrEmpty(maxLines)){
			((TextView)getNativeWidget()).setMaxLines(Integer.valueOf(maxLines));
		}
	}
	
	/**
	 * Replaces the construction-time spacing: lineSpace is converted from dp to px as extra space
	 * and the multiplier goes back to 1.0.
	 */
	public void setLineSpace(String lineSpace){
		if(!Tools.isStrEmpty(lineSpace)){
			((TextView)getNativeWidget()).setLineSpacing(Tools.dip2px(context,lineSpace), 1.0f);
		}
	}
	public void setText(String str) {
		((TextView) getNativeWidget()).setText(str);
	}
	
	public void setSingleLine(String singleLine){
		if(Tools.isStrEmpty(singleLine)) return;
		if("true".equals(singleLine))((TextView) getNativeWidget()).setSingleLine();
		if("false".equals(singleLine))((TextView) getNativeWidget()).setSingleLine(false);
	}

	@Override
	public void setValue(String value) {
		if(null == value) return;
		
		// Without a list item style, a value equal to the displayed text is only recorded, not
		// redrawn; the comparison uses getValue, i.e. the visible text.
		if(getContext().listviewLabelStyle==null&&value.equals(this.getValue())){
			super.setValue(value);
			return ;
		}
		if(value.startsWith("$M.values")) value = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(),value);
		// An inline colour follows the marker, e.g. "Paid**00**#FF0000" shows "Paid" and sets the
		// text colour to #FF0000; the regex escapes the asterisks.
		if(value.contains("**00**")){
			String[] arrays = value.split("[*][*]00[*][*]");
			value=arrays[0];
			String color = arrays[1];
			this.setColor(color);
		}
		// In a list item only the first occurrence of the style's text is coloured, e.g. value
		// "Order 123" with text "123" colours characters 6 to 9; without a match the plain value
		// is shown.
		if(getContext().listviewLabelStyle!=null){
			//特殊处理listitem中的labelStytle
			String text = getContext().listviewLabelStyle.getString("text");
			String textColor = getContext().listviewLabelStyle.getString("color");
			if(value.indexOf(text)!=-1){
				int start = value.indexOf(text);
				int end = start+text.length();
				this.setSpan(start, end, value, textColor);
			}else{
				setText(value);
			}
		}else{
			setText(value);
		}
		super.setValue(value);
	}

	@Override
	public String getValue() {
		// Returns the displayed text as a String, so spans are dropped and only the part before an
		// "**00**" marker is seen.
		return ((TextView)getNativeWidget()).getText()+"";
	}

	public void setMaxWidth(String maxWidth) {
		if (maxWidth == null)
			return;
		if(maxWidth.equals("100%")){maxWidth= "-1";}
		((TextView)getNativeWidget()).setMaxWidth(Tools.dip2px(context, maxWidth));
	}

	public void setFontSize(String fontSize) {
		if (fontSize == null)
			return;
		((TextView)getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(Integer.parseInt(fontSize)));
		this.setProperty("fontSize", fontSize);
	}

	public void setColor(String color) {
		if (color == null)
			return;
		((TextView)getNativeWidget()).setTextColor(Color.parseColor(color));
		this.setProperty("color", color);
	}
	
	public void setFontStyle(String fontStyle){
		if(Tools.isStrEmpty(fontStyle)) return;
		// Expects JSON like {"start":0,"end":3,"color":"#FF0000"}; a missing text falls back to
		// the value property, a missing color to the color property, and malformed JSON is
		// silently ignored.
		try{
			JSONObject obj = JSON.parseObject(fontStyle);
			int start = obj.getIntValue("start");
			int end = obj.getIntValue("end");
			String text = JsonUtil.getString(obj, "text");
			if(Tools.isStrEmpty(text)) text = this.getProperty("value");
			String color = JsonUtil.getString(obj, "color");
			if(Tools.isStrEmpty(color)) color = this.getProperty("color");
			setSpan(start,end,text,color);
		}catch(JSONException e){}
	}
	
	public void setSpan(int start,int end,String str ,String color){
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the colour.
		SpannableStringBuilder ssSpan=new SpannableStringBuilder(str);  
		ssSpan.setSpan(new ForegroundColorSpan(Tools.parseColor(color)), 
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        ((TextView) getNativeWidget()).setText(ssSpan);
	}

	public void setFontFamily(String fontFamily) {
		if (fontFamily == null)
			return;
		if ("serif".equalsIgnoreCase(fontFamily)) {
			((TextView)getNativeWidget()).setTypeface(Typeface.SERIF);
		}
		if ("sans-serif".equalsIgnoreCase(fontFamily)) {
			((TextView)getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
		}
		if ("Monospace".equalsIgnoreCase(fontFamily)) {
			((TextView)getNativeWidget()).setTypeface(Typeface.MONOSPACE);
		}
		this.setProperty("fontFamily", fontFamily);
	}
	
	public void setFontBold(String fontBold){
		if (fontBold == null)
			return;
		// Only "true" re-sets the text so the paint change is drawn; "false" changes the paint
		// without re-setting it.
		if("true".equals(fontBold)){
			((TextView)getNativeWidget()).getPaint().setFakeBoldText(true);
			((TextView)getNativeWidget()).setText(this.getValue());
		}
		if("false".equals(fontBold)){
			((TextView)getNativeWidget()).getPaint().setFakeBoldText(false);
		}
		this.setProperty("fontBold", fontBold);
	}
	
	public void setFontWeight(String fontWeight){
		if(fontWeight == null) return;
		// Any non-null weight turns on fake bold and draws a stroke of that width, e.g. "1.5"
		// gives a 1.5 px outline; unparseable text throws NumberFormatException.
		TextPaint tp = ((TextView)getNativeWidget()).getPaint();
		tp.setStyle(Paint.Style.FILL_AND_STROKE);  
        tp.setFakeBoldText(true);
        tp.setStrokeWidth(Float.parseFloat(fontWeight));
        ((TextView)getNativeWidget()).setText(getValue());
		this.setProperty("fontWeight", fontWeight);
	}
	
	public void setDisabled(String disabled){
		if(disabled == null) return ;
		// Only "true" disables; any other non-null value enables. EditText loses focusability and
		// long click, a Button loses clicks, and other widgets are untouched.
		if("true".equals(disabled)){

			View nativeWidget = this.getNativeWidget();
			if(nativeWidget instanceof EditText){
				nativeWidget.setFocusable(false);
				nativeWidget.setFocusableInTouchMode(false);
				nativeWidget.setLongClickable(false);
			}else if(nativeWidget instanceof Button){
				((Button)nativeWidget).setClickable(false);
			}
		}else{
			View nativeWidget = this.getNativeWidget();
			if(nativeWidget instanceof EditText){
				nativeWidget.setFocusable(true);
				nativeWidget.setFocusableInTouchMode(true);
				nativeWidget.setLongClickable(true);
			}else if(nativeWidget instanceof Button){
				nativeWidget.setClickable(true);
			}
		}
	}
	
	public void setReadonly(String readonly){
		if(readonly == null)return ;
		// Readonly shares the disabled logic, so in render it is applied after disabled and wins
		// when both are set.
		this.setDisabled(readonly);
		this.setProperty("readonly", readonly);
	}
	public void processAlign(){
		// An unrecognised align keeps the default, e.g. hAlign "center" and vAlign "bottom" give
		// CENTER_HORIZONTAL | BOTTOM.
		int hGravity = default_hAlign;
		int vGravity = default_vAlign;
		String hAlign = getFinalProperty("hAlign");
		if (hAlign != null) {
			hGravity = "center".equals(hAlign) ? Gravity.CENTER_HORIZONTAL
					: hGravity;
			hGravity = "left".equals(hAlign) ? Gravity.LEFT : hGravity;
			hGravity = "right".equals(hAlign) ? Gravity.RIGHT : hGravity;
		}
		String vAlign = getFinalProperty("vAlign");
		if (vAlign != null) {
			vGravity = "middle".equals(vAlign) ? Gravity.CENTER_VERTICAL
					: vGravity;
			vGravity = "bottom".equals(vAlign) ? Gravity.BOTTOM : vGravity;
			vGravity = "top".equals(vAlign) ? Gravity.TOP : vGravity;
		}
		((TextView)getNativeWidget()).setGravity(hGravity | vGravity);
	}
	
	public void setTextLine(String textLine){
		if(Tools.isStrEmpty(textLine)) return ;
		TextView textView = (TextView)getNativeWidget();
		// Each line style clears the other flag first, so strike-through and underline never show
		// together from this method.
		if(textLine.equals("centerLine")) textView.setPaintFlags((textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG) | Paint.STRIKE_THRU_TEXT_FLAG);
		else if(textLine.equals("underLine")) textView.setPaintFlags((textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.UNDERLINE_TEXT_FLAG);
	}
	

}
