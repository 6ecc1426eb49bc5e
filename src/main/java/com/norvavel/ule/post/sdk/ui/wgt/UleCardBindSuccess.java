/*
 * Shows two buttons after a successful card bind. One pushes ULECardBind onto the parent
 * WGTContainer to bind another card; the other pushes Index. Each constructor inflates the layout,
 * looks up both buttons, then attaches the shared listener, which picks the target by the clicked
 * view's id.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

@Lifestyle(life = 0, refresh = 2, trace = 0)
@UleEventEntry(methodName = "UleEventEntry")
public class UleCardBindSuccess  extends RelativeLayout {
	public static final String DES = "UleCardBindSuccess";
	private Button mBind_Button;
	private Button mShopping_Button;
	
	
	public UleCardBindSuccess(Context context) {
		super(context);
		init();
		setHandler();
	}
	
	/**
	 * Declared after the first constructor but still set before any constructor body runs, because
	 * field initializers execute right after super, so setHandler attaches a non-null listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {

			WGTContainer wgtContainer = (WGTContainer) getParent();

			if (v.getId() == R.id.ulecardbindsucess_button_bind ) {
				wgtContainer.Add(ULECardBind.class);
			}
			else if(v.getId() == R.id.ulecardbindsucess_button_shopping_com_norvavel_ule_android_lib)
			{
				wgtContainer.Add(Index.class);
			}
		}
	};

	public UleCardBindSuccess(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setHandler();
	}

	public UleCardBindSuccess(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
		setHandler();
	}
	private void init(){
		
		inflate(getContext(),
				R.layout.ulecardbindsucess_com_norvavel_ule_android_lib, this);
		this.mBind_Button = (Button) findViewById(R.id.ulecardbindsucess_button_bind);
		this.mShopping_Button=(Button) findViewById(R.id.ulecardbindsucess_button_shopping_com_norvavel_ule_android_lib);
	}
	
	private void setHandler()
	{
		this.mBind_Button.setOnClickListener(clickListener);
		this.mShopping_Button.setOnClickListener(clickListener);
	}
}
