/*
 * A text field with a dropdown of its own past entries, kept in the tab_autotext table of MainDb
 * and keyed by the view's id. When the field loses focus, the focus listener saves the current
 * text or raises its use count. When it gains focus, the listener reloads the saved values as
 * suggestions. An optional CheckValue callback, enabled through setAutoCheck, can stop a value
 * from being saved.
 */
package com.welvotec.yztdplug.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.welvotec.yztdplug.bean.MainDb;

public class LyAutoTextView extends AutoCompleteTextView{
	Context mContext=null;
	MainDb mMainDb=null;
	/**
	 * Callback that decides whether the current text is good enough to be saved as a suggestion.
	 */
	public interface CheckValue{
		public Boolean check();
	}
	private CheckValue mCheckValue=null;
	public LyAutoTextView(Context context) {
		super(context);
		init(context);
	}
	public LyAutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This read happens after the field initializer has set false and before init() runs, so
		// init() sees the XML value. With the one-argument constructor the flag stays false.
		mIsUpper=attrs.getAttributeBooleanValue(null, "toUpper", false);
		init (context);
	}
	Boolean mIsAutoCheck=false;
	private boolean mIsUpper=false;
	private void init(Context c){
		mContext=c;
		mMainDb=MainDb.getMainDb(mContext);
		setOnFocusChangeListener(mOnFocusChangeListener);
		// Asks for suggestions with as little typed text as the widget allows.
		setThreshold(0);
		setSingleLine();
		if(mIsUpper){
			// The filter is only installed when toUpper was true at construction, so calling
			// init() later cannot add it.
			setFilters(new InputFilter[] { 
			        new InputFilter() {  
			              @Override  
			             public CharSequence filter(CharSequence source, int start,  
			                      int end, Spanned dest, int dstart, int dend) {  
			                  // Returns the whole inserted chunk in upper case, so "abc" typed or
			                  // pasted is stored as "ABC".
			                  return source.toString().toUpperCase();  
			        }
				}
			});
		}
	}
	/**
	 * With no callback set this returns false. If auto check is on, nothing is then ever saved.
	 */
	public Boolean check(){
		if(mCheckValue!=null){
			return mCheckValue.check();
		}else{
			return false;
		}
	}
	public void setAutoCheck(Boolean value){
		this.mIsAutoCheck=value;
	}
	public void setCheckValue(CheckValue v){
		mCheckValue=v;
	}
	private OnFocusChangeListener mOnFocusChangeListener=new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				// Saving happens when auto check is off, or when it is on and the callback
				// approves the text.
				if(!mIsAutoCheck||check()){
					if(LyAutoTextView.this.getText().length()>0){
						// escape single quotes for use inside the SQL string literal
						String value=getText().toString().replace("'", "''");
						mMainDb.startTrans();
						// A result of -1 is taken to mean no row exists yet for this view id and
						// text, so a new row is inserted. Otherwise the count is raised, for
						// example uses 3 becomes 4.
						int uses=mMainDb.getOneInt("select uses from tab_autotext where comid="+getId()+" and value='"+value+"'");
						if(uses==-1){
							mMainDb.insert("insert into tab_autotext(comid,value) values("+getId()+",'"+
									value+"')");
						}else if(uses>=0){
							uses++;
							mMainDb.update("update tab_autotext set uses="+uses+" where comid="+getId()+" and value='"+value+"'");
						}
						mMainDb.commit();
					}
				}
			}else{
				// Suggestions are sorted alphabetically, not by use count. The _id alias is
				// selected, but only column 1 (value) is read.
				Cursor cs=mMainDb.getDatas("select id as _id, value from tab_autotext where comid="+getId()+" order by value");
				
				// With no saved rows, the adapter set on an earlier focus stays in place.
				if(cs.getCount()>0){
					String[] mytitles=new String[cs.getCount()];
					cs.moveToFirst();
					for(int i=0;i<cs.getCount();i++){
						mytitles[i]=cs.getString(1);
						cs.moveToNext();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, mytitles);
					setAdapter(adapter);
				}
				cs.close();
			}
		}
	};
}
