/*
 * Shows the payment-success page, whose two buttons open the order list or the index page through
 * the parent WGTContainer. The page talks to other pages by dispatching events through that
 * container: one when the page is brought to the front, and one when the back key is pressed. Each
 * of these steps does nothing when the view has no parent.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvavel.ule.post.sdk.ui.BackKeyHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

@Lifestyle(trace=0,life=0,refresh=2)
@authenticate(aut = true, save = false)
@HeadFootVisibility(foot=2,head=0)
@Bring2front(methodName="Bring2front")
public class PaySuccess extends RelativeLayout implements BackKeyHandler,IHeaderHandler{
	public final static String DES="PaySuccess";
	Button mCheckOrder,mGoBuy;
	private Context mContext;
	public PaySuccess(Context context) {
		super(context);
		initView();
	}

	public PaySuccess(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView(){
		mContext=getContext();
		inflate(mContext, R.layout.paysuccess_layout_com_norvavel_ule_android_lib, this);
		mCheckOrder=(Button) findViewById(R.id.paySuccess_checkorder_com_norvavel_ule_android_lib);
		mGoBuy=(Button) findViewById(R.id.paySuccess_reBuy_com_norvavel_ule_android_lib);
		setHanlder();
	}
	/**
	 * A single listener serves both buttons and tells them apart by reference.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==mCheckOrder){
				send2OrderCheckLayout();
			}else 
			if(v==mGoBuy){
				send2IndexLayout();
			}
		}
	};
	/**
	 * 刷新未支付订单个数
	 */
	private void refreshUnpaidOrderNumbers() {

		WGTContainer parent = (WGTContainer) getParent();

		if (parent != null) {
			// The event carries a numeric code and the OrderDetail class name, and the container
			// dispatches it.
			UleEventWGT event=new UleEventWGT(
					3074,
					OrderDetail.class.getName());
			parent
					.dispatchUleEvent(event);
		}

	}
	final void send2IndexLayout(){
		WGTContainer parent = (WGTContainer) getParent();
		if (parent != null) {
			// The container adds an Index view, and the returned reference is not used further.
			Index index=(Index) parent.Add(Index.class);
		}
	}
	final void send2OrderCheckLayout(){
		
		WGTContainer parent = (WGTContainer) getParent();
		if (parent != null) {
			// The event is dispatched before the order list is added. The returned list is then
			// refreshed and given a selector value, but only if it is non-null.
			UleEventWGT event=new UleEventWGT(
					3073,
					PersonalOrderList.class.getName());
			parent
					.dispatchUleEvent(event);
			PersonalOrderList orderList=(PersonalOrderList) parent.Add(PersonalOrderList.class);
			if(orderList!=null){
				orderList.refresh(1);
				orderList.setSelector(2);
			}
		}
	}
	private void setHanlder(){
		mCheckOrder.setOnClickListener(onclick);
		mGoBuy.setOnClickListener(onclick);
		
	}
	
	/**
	 * The event is dispatched first, and false is then returned to the BackKeyHandler caller.
	 */
	@Override
	public boolean onBackKeyDown() {
		refreshUnpaidOrderNumbers();
		return false;
		
	}
	private void sendPaysuccessEvent() {
		WGTContainer parent = (WGTContainer) getParent();

		if (parent != null) {
			// The target class is set through the wgtclass field after construction, and here it
			// names OrderToPay.
			UleEvent e=new UleEvent(4613);
			e.wgtclass=OrderToPay.class.getName();
			parent.dispatchUleEvent(e);

		}

	}
	/**
	 * This method name matches the methodName given in the class's Bring2front annotation.
	 */
	public void Bring2front(){
		sendPaysuccessEvent();
	}
	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		// The success text goes into textLeft, whereas PayFailure fills title.
		data.textLeft=mContext.getResources().getString(R.string.payResult_Success_title_com_norvavel_ule_android_lib);
		return data;
	}
}
