/*
 * Displays the user's shipping addresses as a screen inside a WGTContainer: it fetches them from
 * the server in the background, then shows a list, an empty-state message or an error dialog.
 * getAddresses starts the request, and its listener's Success callback hands the result to
 * addressListParse, which picks the view state and, on success, binds the adapter and dispatches
 * the primary address as an event. Navigation, new screens and events all go through the parent
 * view cast to WGTContainer; with no parent those actions are skipped. The methods named in the
 * class annotations respond to focus changes and container events.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.android.AsyncShoppingListAddressService;
import com.norvavel.ule.api.service.ShoppingListAddressService.ListAddressServiceLinstener;
import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.common.domain.AddressListViewModle;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.AddressAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.util.UleLog;

import java.util.List;

@Sent2Back(methodName="Sent2Back")
@Bring2front(methodName="Bring2front")
@UleEventEntry(methodName="UleEventEntry")
@HeadFootVisibility(head = 0,foot = 2)
@Lifestyle(life = 1,refresh = 2,trace = 4 )
@authenticate(aut=true,save=false)
public class AddressList extends RelativeLayout implements IHeaderHandler {
	
	public static final String DES="AddressList";
	

	private ListView mListview;

    TextView address_list_mes;
	
	private List address=null;
  
	private Context mContext;


	Button mAddressAddNewBTN;
		
	Button mAddressBackBTN;
	
	/**
	 * One listener serves both buttons and tells them apart by comparing the clicked view against
	 * the button fields by reference.
	 */
	private View.OnClickListener onClick = new OnClickListener() {

		public void onClick(View v) {
			if (v == mAddressAddNewBTN) {
				send2AddNewAddress();
			} else if (v == mAddressBackBTN) {
				send2Back();
			}

		}
	};
	AddressAdapter mAddressAdapter;
	/**
	 * Integer.valueOf parses "0411" to 411 and "0000" to 0, so codes are matched by number. 411
	 * shows the empty text; 0 shows the list if it has entries and the empty text otherwise; any
	 * other code opens a dialog and logs the code and message.
	 */
	final void addressListParse(AddressListViewModle addressListViewModle) {
		// "0411": the user has no saved address yet
		if (addressListViewModle.returnCode == Integer.valueOf("0411")) {
			address_list_mes.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
			address_list_mes.setText("您还未有收货地址");
		} else {
			if (addressListViewModle.returnCode == Integer.valueOf("0000")) {
				if (addressListViewModle.addressInfo != null && addressListViewModle.addressInfo.size()>0) {
					binddata(addressListViewModle);
					address_list_mes.setVisibility(View.GONE);
				} else {
					mListview.setVisibility(View.GONE);
					address_list_mes.setVisibility(View.VISIBLE);
					address_list_mes.setText("您还未有收货地址");
				}
			} else {
				showDialog(addressListViewModle);
				UleLog.debug("TAG","RETURN_CODE: " + addressListViewModle.returnCode+ "  RETURN_MSG: " + addressListViewModle.returnMessage);
			}
		}
	}

	/**
	 * A fresh adapter replaces any earlier one on each successful load, and the item click handler
	 * reads this field, so taps do nothing until the first load binds data.
	 */
	private void binddata(AddressListViewModle addressListViewModle) {
		mAddressAdapter = new AddressAdapter(mContext,
				0, addressListViewModle.addressInfo);
		mListview.setAdapter(mAddressAdapter);
		mListview.setVisibility(View.VISIBLE);
		dispatchUserChangeInfo(addressListViewModle);
	}
	
	// Sends the primary address, or an empty one if none is marked primary
	private void dispatchUserChangeInfo(AddressListViewModle addressListViewModle){
		
		// Only the first address whose flag equals "1" is sent. If the loop finds none, an empty
		// Address is sent, so listeners still get an event when no primary exists.
		for (Address address : (List<Address>) addressListViewModle.addressInfo) {
				if("1".equals(address.ismyprimaryaddress)){
					sendAddressInfo(address);
					return;
				}
		}
		sendAddressInfo(new Address());
	}

	/**
	 * initView must run before setHandler, because setHandler uses the button and list fields that
	 * initView assigns.
	 */
	public AddressList(Context context) {
		super(context);
		initView();
		setHandler();
		getAddresses();
	}

	/**
	 * This constructor only inflates the layout: it wires no click handlers and starts no fetch.
	 */
	public AddressList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		mContext = getContext();

		LayoutInflater.from(mContext).inflate(
				R.layout.address_layout_com_norvavel_ule_android_lib, this);
		
		mListview = (ListView) findViewById(R.id.address_listView_ls_com_norvavel_ule_android_lib);
		
		mAddressAddNewBTN = (Button) findViewById(R.id.address_addNewAddress_btn_com_norvavel_ule_android_lib);
		mAddressBackBTN = (Button) findViewById(R.id.address_back_btn_com_norvavel_ule_android_lib);
		
		address_list_mes = (TextView) findViewById(R.id.address_listEmpty_tv_com_norvavel_ule_android_lib);

	}

	final void send2AddNewAddress() {
		
		// A parent that is not a WGTContainer makes this cast throw ClassCastException.
		WGTContainer container = (WGTContainer) getParent();
		if (container !=null) {
			AddressNew addressNew = (AddressNew) container.Add(AddressNew.class);
		}
		
	}

	final void send2Back() {
		
		WGTContainer container = (WGTContainer) getParent();
		
		if (container != null) {
			container.Back();
		}
	}

	private void sendAddressInfo(Address address){
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			// The address is wrapped in an event that goes to the container; when the view is
			// detached, nothing is sent.
			UleEventAddressInfo uleEventAddressInfo = new UleEventAddressInfo(1543);
			uleEventAddressInfo.mAddress = address;
			container.dispatchUleEvent(uleEventAddressInfo);
		}
	}
	private void setHandler() {

		mAddressAddNewBTN.setOnClickListener(onClick);
		
		mAddressBackBTN.setOnClickListener(onClick);
		
		mListview.setOnItemClickListener(new OnItemClickListener() {
			
		
			// The tapped row's Address is passed to a newly added AddressSet screen, provided both
			// the adapter and the parent exist.
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				if (mAddressAdapter != null) {
					
					Address u = (Address)mAddressAdapter.getItem(position);

					WGTContainer container = (WGTContainer) getParent();
					if (container != null) {
						
			
						AddressSet set = (AddressSet) container.Add(AddressSet.class);
						if (set != null) {
							set.setData(u);
						}						
					}
				}
			}
		});
		
	}

	private void showDialog(final ResultViewModle resultViewModle) {

		new AlertDialog.Builder(getContext())
				.setTitle(getContext().getString(R.string.prompting_com_norvavel_ule_android_lib))
				.setMessage(resultViewModle.returnMessage)
				.setPositiveButton(
						R.string.btn_ok_com_norvavel_ule_android_lib,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// addressListParse only opens this dialog for codes other than 0,
								// so on that path the OK button just closes the dialog without
								// reloading.
								if (resultViewModle.returnCode == Integer
										.valueOf("0000")) {
									getAddresses();
								}
							}
						}).show();
	}

	public void Bring2front(){
		mListview.requestFocus();
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData hd=new HeaderData();
		hd.title="收货地址";
		return hd;
	}

	public void Sent2Back(){
		// mContext comes from getContext(), and the cast assumes the view was created with an
		// Activity context.
		Activity ac=(Activity)mContext;
		View v=ac.getCurrentFocus();
		if (v!=null) {
			v.clearFocus();
		}
	}

	public void UleEventEntry(WGTContainer container,UleEvent event){
		// Codes 1537, 1539, 1540 and 1541 reload the list from the server, and every other event
		// is ignored.
		switch (event.Event) {
		case 1537:
		case 1539:
		case 1540:
		case 1541:	
			getAddresses();
			break;
		default:
			break;
		}
	}


	public void getAddresses() {
		// Each call builds a new service with its own listener. Start shows the loading indicator,
		// and both Success and Failure hide it.
		AsyncShoppingListAddressService muAddressService = new AsyncShoppingListAddressService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "address&msgid=", sdkcontext.config.marketId,sdkcontext.device.deviceInfo.deviceinfojson(),sdkcontext.user.userID);
		muAddressService.setListAddressServiceLinstener(new ListAddressServiceLinstener() {
			
			public void Success(httptaskresult result,
					AddressListViewModle t) {
				sdkcontext.endLoading();
				// A null model ends loading but leaves the view unchanged.
				if (t!=null) {
					addressListParse(t);
				}

			}
			
			@Override
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}
			
			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				// Failure makes the message view visible but does not set its text, so it shows
				// whatever text it last held.
				address_list_mes.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Any exception from getData is printed and not passed on, so callers can't tell that the
		// request failed to start.
		try {
			muAddressService.getData();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
