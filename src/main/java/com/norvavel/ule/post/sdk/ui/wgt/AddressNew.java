/*
 * A form view for creating or editing one delivery address. It inflates a layout with name, phone,
 * postal code and detail inputs plus a region text, and fills them from an existing Address when
 * setAddress is called. Tapping the region text opens AddressArea in the parent WGTContainer,
 * which sends the choice back as event 1542; that event replaces mAddressInfo and the postal code.
 * The header's save button validates the inputs, then calls either the modify or the add service
 * depending on whether add carries an addressId. On success it dispatches an event to the
 * container and navigates back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingAddAddressService.AddAddressServiceLinstener;
import com.norvavel.ule.api.service.ShoppingModifyAddService.ModifyAddServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingAddAddressService;
import com.norvavel.ule.api.service.android.AsyncShoppingModifyAddService;
import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderType;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.UtilTools;

/**
 * Note:修改地址
 */
@UleEventEntry(methodName="UleEventEntry")
@HeadFootVisibility(head=0,foot=2)
@authenticate(aut=true,save=false)
@Lifestyle(life = 0, refresh = 2, trace = 4)
@Sent2Back(methodName="Sent2Back")
public class AddressNew extends RelativeLayout implements IHeaderHandler {
    public static final String DES = "AddressNew";

    /**
     * Written into every saved Address as ismyprimaryaddress by string concatenation, so 0 is sent
     * as "0"; it is static and non-final, so a change affects every instance.
     */
    public static int DEFAULT = 0;
    Context mContext;
    private EditText mEditNameET;
    private EditText mEditPhoneET;
    private EditText mEditPostCodeET; //邮编
    private EditText mEditAddressDetailET;
    TextView mCitySTX;
    private ImageView mCityImg; // 省市对应下拉箭头
    /**
     * Selected province, city and area. It stays null until showadd copies an existing address or
     * event 1542 delivers a choice, and checkInputData refuses to save while it is null.
     */
    AddressInfo mAddressInfo;
    /**
     * Address being edited. setAddress sets it; otherwise getAddressInfo creates it on first save
     * and reuses it after that.
     */
    private Address add;
    
    /**
     * Both constructors run initView, so the child views exist however the view is created.
     */
    public AddressNew(Context context) {
        super(context);
        initView();    
    }
    
    public AddressNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView()
    {
        mContext = getContext();
        // With this as the root, the layout's children are attached directly to this view, so the
        // findViewById calls below can find them.
        inflate(mContext, R.layout.address_new_layout_com_norvavel_ule_android_lib, this);
        
        mEditNameET = (EditText)findViewById(R.id.addressNew_editName_et_com_norvavel_ule_android_lib);
        mEditPhoneET = (EditText)findViewById(R.id.addressNew_editPhone_et_com_norvavel_ule_android_lib);
        mEditPostCodeET = (EditText)findViewById(R.id.addressNew_editPostCode_et_com_norvavel_ule_android_lib);
        mEditAddressDetailET = (EditText)findViewById(R.id.addressNew_editDetailInfo_et_com_norvavel_ule_android_lib);
        mCitySTX = (TextView)findViewById(R.id.addressNew_editCityInfo_tx_com_norvavel_ule_android_lib);
        mCityImg = (ImageView)findViewById(R.id.addressNew_editCityInfo_img_com_norvavel_ule_android_lib);
        // Must follow the lookups, because the listener is attached to mCitySTX.
        setHandler(); 
    }
    
    
    //----------------- Common Function---------------------------------------------------
    
    /*Note: 隐藏输入法 */
    private void hideSoftKeyword() {
        // The cast below requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = ((Activity) getContext()).getCurrentFocus();
        // The keyboard is hidden only when some view has focus, but focus is cleared in every
        // case.
        if (inputMethodManager != null && currentFocusView != null)
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusView.getWindowToken(), 0);
        // Remove any focus on edit.
        clearFocus();
    }
    
    /*
     * Note: 检查输入值！
     * */
    private boolean checkInputData() {
        // In the do/while(false) block, each failed rule shows one toast and breaks out. Only the
        // first failing rule is reported, and isCheck stays false.
        boolean isCheck = false;
        do {
            // Check name.
            if ((mEditNameET.getText() == null)
                    || ("".equals(mEditNameET.getText().toString().trim()))) {
                
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_name_info_com_norvavel_ule_android_lib));
                break;
            }
            // Check mobile.
            if ((mEditPhoneET.getText() == null)
                    || ("".equals(mEditPhoneET.getText().toString().trim()))) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_mobile_info_com_norvavel_ule_android_lib));
                break;
            }
            // Check address information.
            if (null == mAddressInfo) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.addressNew_info_messgae_citys_com_norvavel_ule_android_lib));
                break;
            }
            // Province cannot be null.
            if ((mAddressInfo.provinceName == null)
                    || ("".equals(mAddressInfo.provinceName))) {
                // Region names are compared with "" untrimmed, while the text fields are trimmed
                // first.
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_Province_info_com_norvavel_ule_android_lib));
                break;
            }
            // City cannot be null.
            if ((mAddressInfo.cityName == null)
                    || ("".equals(mAddressInfo.cityName))) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_city_info_com_norvavel_ule_android_lib));
                break;
            }
            // Area cannot be null.
            if ((mAddressInfo.areaName == null)
                    || ("".equals(mAddressInfo.areaName))) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_area_info_com_norvavel_ule_android_lib));
                break;
            }
            // Post code cannot be null.
            if ((mEditPostCodeET.getText() == null)
                    || ("".equals(mEditPostCodeET.getText().toString().trim()))) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_post_info_com_norvavel_ule_android_lib));
                break;
            }
            // detail address cannot be null.
            if ((mEditAddressDetailET.getText() == null)
                    || ("".equals(mEditAddressDetailET.getText().toString()
                            .trim()))) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_address_info_com_norvavel_ule_android_lib));
                break;
            }
            // Post code must be Number.
            try {
                // The non-empty test always holds here, because the earlier check already broke on
                // empty. "100080" passes; "000000" parses to 0 and gets the first toast; "10a08"
                // or a value above Integer.MAX_VALUE throws and gets the second.
                if ((mEditPostCodeET.getText() != null)
                        && (!"".equals(mEditPostCodeET.getText().toString()
                                .trim()))) {
                    if (Integer.parseInt(mEditPostCodeET.getText().toString()
                            .trim()) <= 0) {
                        sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_telphone_area_info_com_norvavel_ule_android_lib));
                        break;
                    }
                }
            } catch (Exception e) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_telphone_area_istrue_info_com_norvavel_ule_android_lib));
                break;
            }
            // Mobile must be Number.
            try {
                // The phone is parsed as a long, so an 11-digit number such as "13800138000",
                // which is too large for int, parses. "-5" gets the toast as non-positive, and
                // "138-0013" throws and gets the same toast.
                if ((mEditPhoneET.getText() != null)
                        && (!"".equals(mEditPhoneET.getText().toString().trim()))) {
                    if (Long.parseLong(mEditPhoneET.getText().toString()
                            .trim()) <= 0) {
                        sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_telphone_info_com_norvavel_ule_android_lib));
                        break;
                    }
                }
            } catch (Exception e) {
                sdkcontext.openToast(this.getContext(), getContext().getString(R.string.address_info_message_telphone_info_com_norvavel_ule_android_lib));
                break;
            }
            // Reached only when every rule above has passed.
            isCheck = true;
        } while (false);
        return isCheck;
    }
    
    /*Note：根据InputData得到地址Address*/
    private Address getAddressInfo()
    {
        //新建Address 对象，设置属性，返回。
        if(add == null){
            // Only on the add path does add start as null. After setAddress the passed object is
            // updated in place.
            add = new Address();
        }
        // Stores the raw, untrimmed text even though validation trimmed it. mAddressInfo is
        // non-null here only because saveAddressInfo calls this after checkInputData succeeds.
        add.userName = mEditNameET.getText().toString();
        // Only the region ids are copied; the names in mAddressInfo are not put into the Address.
        add.provinceId = mAddressInfo.provinceId;
        add.cityId = mAddressInfo.cityId;
        add.areaId = mAddressInfo.areaId;
        add.postalCode = mEditPostCodeET.getText().toString();
        add.userAddress = mEditAddressDetailET.getText().toString();
        add.phoneNumber = mEditPhoneET.getText().toString();
        add.ismyprimaryaddress = DEFAULT + "";

        return add;
    }
    /**
     * Runs from the header save button. Once validation passes, an add with a non-blank addressId,
     * normally one given to setAddress, is modified; otherwise a new address is added.
     */
    final void saveAddressInfo(){
        if(checkInputData()){
            //if 修改，else 用add
            if(add!=null&& add.addressId.trim().length()>0){
                modifyAddressData();
            }
            else{
                addAddressData();
            }
        }
    }
    
    private void setHandler()
    {
        // Only the region text gets a click handler. The other fields are plain inputs.
        mCitySTX.setOnClickListener(this.onclick);
        
        
    }
    
    
    //----------------- Interface Override------------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
    }
    //----------------- Set data to front-end---------------------------------------------
    
    
    private String assebleAddressInfo(AddressInfo addressInfo) {
        // String.valueOf and append both turn null into "null". Province "A", city "B", area "C"
        // give "ABC", with no separators.
        return new StringBuilder(String.valueOf(addressInfo.provinceName))
                .append(addressInfo.cityName).append(addressInfo.areaName)
                .toString();
    }
    
    

    //----------------- Network access ---------------------------------------------------
    
    private void addAddressData()
    {
        // The request combines global settings from sdkcontext with the Address from
        // getAddressInfo, which is evaluated here, before the listener is set.
        AsyncShoppingAddAddressService addAddressService = new AsyncShoppingAddAddressService(sdkcontext.config.SERVER_ULE
                ,sdkcontext.appinfo, sdkcontext.user
                ,sdkcontext.device.deviceInfo
                ,"newaddress&msgid="
                ,sdkcontext.config.marketId
                ,sdkcontext.device.deviceInfo.deviceinfojson(),
                getAddressInfo());
                addAddressService.setAddAddressServiceLinstener(new AddAddressServiceLinstener(){

            @Override
            public void Success(httptaskresult httptaskresult,
                    ResultViewModle result) {
                sdkcontext.endLoading();
                // A null result or a nonzero returnCode ends the save. Only a non-null result gets
                // a message through ErroCodeFilter.
                if(result == null||result.returnCode != 0){
                    if(result!=null){
                        ErroCodeFilter(httptaskresult,result);
                    }
                    return;
                }

                //Update Address List, and Back.
                WGTContainer wgt = (WGTContainer)getParent();
                // Runs only when the parent is a WGTContainer. Event 1537 is dispatched before
                // Back removes this view.
                if(wgt!=null){
                    // address added
                    UleEvent event = new UleEvent(1537);
                    wgt.dispatchUleEvent(event);
                    wgt.Back();
                }
                
            }

            @Override
            public void Start(httptaskresult httptaskresult) {
                
                sdkcontext.startLoading(mContext);
            }
            @Override
            public void Failure(httptaskresult httptaskresult) {
                sdkcontext.endLoading();
            }
        });
        
        try {
            // Exceptions thrown when starting the request are only printed, with no toast.
            addAddressService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void modifyAddressData(){
        
        // Built from the same arguments as the add request, including the same message string.
        // Only the service class and its listener differ.
        AsyncShoppingModifyAddService addAddressService = new AsyncShoppingModifyAddService(sdkcontext.config.SERVER_ULE
                ,sdkcontext.appinfo, sdkcontext.user
                ,sdkcontext.device.deviceInfo
                ,"newaddress&msgid="
                ,sdkcontext.config.marketId
                ,sdkcontext.device.deviceInfo.deviceinfojson(),
                getAddressInfo());

                addAddressService.setModifyAddServiceLinstener(new ModifyAddServiceLinstener(){

            @Override
            public void Success(httptaskresult httptaskresult,
                    ResultViewModle result) {
                sdkcontext.endLoading();
                if (result == null||result.returnCode!=0) {
                    if(result != null){
                        ErroCodeFilter(httptaskresult,result);
                    }
                    return;
                }
                
                //Update Address List, and Back.
                WGTContainer wgt = (WGTContainer)getParent();
                if(wgt != null){
                    // address modified
                    UleEvent event = new UleEvent(1540);
                    wgt.dispatchUleEvent(event);
                    wgt.Back();
                }
                
            }

            @Override
            public void Start(httptaskresult httptaskresult) {
                // getContext() returns the same object that initView stored in mContext.
                sdkcontext.startLoading(getContext());
            }
            
            @Override
            public void Failure(httptaskresult httptaskresult) {
                sdkcontext.endLoading();
            }
        });
        
        try {
            addAddressService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    //-----------------啟動入口------------------------------------------------------------------
     
    
     
 

     
     public void UleEventEntry(WGTContainer container, UleEvent ev){
         
         //收到AdressArea触发的消息 
         switch (ev.Event) {
        // The event must be a UleEventArea, or the cast throws. It replaces the selection, shows
        // its joined names, and overwrites the postal code field with the area's code, losing any
        // typed value.
        case 1542:
            UleEventArea  evA = (UleEventArea) ev ;
            mAddressInfo = evA.mAddressArea;
            mCitySTX.setText(assebleAddressInfo(mAddressInfo));
            mEditPostCodeET.setText(mAddressInfo.areaPostCode);
            break;

        default:
            break;
        }
     }
     
    
     /**
      * Runs through the Sent2Back annotation's method name and hides the soft keyboard when the
      * view is sent back.
      */
     public void Sent2Back(){
         hideSoftKeyword();
     }
    // -----------------事件队列------------------------------------------------------------------
     private OnClickListener onclick = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // Identity comparison, because this listener is attached only to mCitySTX.
            if(v == mCitySTX)
            {
                WGTContainer wgtc = (WGTContainer)getParent();
                
                if(wgtc != null){
                    // Add opens AddressArea in the container and returns it. The current
                    // selection, possibly null, is passed as the starting point, and the result
                    // comes back as event 1542 to UleEventEntry.
                    AddressArea wgt = (AddressArea)wgtc.Add(AddressArea.class);
                    if(wgt != null){
                        wgt.setData(mAddressInfo);
                        
                    }
                }
            }
        }
         
     };

   
    /**
     * Shows the server's returnMessage only when the request URL equals the add or modify endpoint
     * constant; any other URL gets no toast. It also ends the loading indicator.
     */
    public void ErroCodeFilter(httptaskresult result,ResultViewModle returnModel){
        sdkcontext.endLoading();
        if (result.Config.URL.equals(ConstData.API_URL_modifyAddress)){
            sdkcontext.openToast(getContext(),returnModel.returnMessage);
        }else if (result.Config.URL.equals(ConstData.API_URL_addAddress)){
            sdkcontext.openToast(getContext(),returnModel.returnMessage);
        }
    }

    @Override
    public HeaderData HeaderData() {
        // The header has a title and a RIGHT-type custom view, which holds the save control.
        HeaderData data = new HeaderData();
        data.title = getResources().getString(R.string.addressNew_title_com_norvavel_ule_android_lib);
        data.headerType = HeaderType.RIGHT;
        data.rightCustomView = getHeaderRightView();
        return data;
    }
    
    private View getHeaderRightView(){
        
        // The horizontal container fills the header height and centres its children vertically.
        // The children, added below, are a divider line, an icon and the save label.
        LinearLayout LL = new LinearLayout(mContext);
        LinearLayout.LayoutParams rel = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        LL.setGravity(Gravity.CENTER_VERTICAL);
        rel.gravity = Gravity.CENTER;
        LL.setLayoutParams(rel);
        LL.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams save = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // dip2Px turns the dp margins into pixels for the current screen density.
        save.rightMargin = UtilTools.dip2Px(mContext,11);
        save.leftMargin = UtilTools.dip2Px(mContext,2);
        
        TextView saveTx = new TextView(mContext);
        saveTx.setTextColor(mContext.getResources().getColor(R.color.white_com_norvavel_ule_android_lib));
        saveTx.setTextSize(16);
        saveTx.setText("保存");
        saveTx.setLayoutParams(save);
        
        
        ImageView line = new ImageView(mContext);
        line.setScaleType(ScaleType.FIT_XY);
        LinearLayout.LayoutParams line_r = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
        line.setLayoutParams(line_r);
        line.setImageResource(R.drawable.header_line_com_norvavel_ule_android_lib);
        // Set after setLayoutParams, but on the same params object the line holds, so the margin
        // still applies at layout.
        line_r.rightMargin = UtilTools.dip2Px(mContext,11);
        
        
        ImageView homeImg = new ImageView(mContext);
        LinearLayout.LayoutParams homeparams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(mContext,22),UtilTools.dip2Px(mContext, 22));
        homeImg.setScaleType(ScaleType.FIT_XY);
        homeImg.setLayoutParams(homeparams);
        homeImg.setImageResource(R.drawable.header_righticon_com_norvavel_ule_android_lib);
        
        LL.addView(line);
        LL.addView(homeImg);
        LL.addView(saveTx);
        // The whole container is the click target, so tapping the line, the icon or the label all
        // save.
        LL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAddressInfo();
            }
        });
        return LL;
    }
    
    /**
     * A non-null address fills the form. Null clears add, so the next save adds a new address, but
     * the fields keep their text.
     */
    public void setAddress(Address add){
        this.add = add;
        if(add!=null) showadd();
    }
    private void showadd(){
        mEditNameET.setText(add.userName);
        mEditPhoneET.setText(add.phoneNumber);
        mEditPostCodeET.setText(add.postalCode);
        mEditAddressDetailET.setText(add.userAddress);
        mCitySTX.setText(assembleAddressInfo(add));
        // Rebuilds the selection from the address, so an edit passes validation without opening
        // AddressArea again. The address's postal code becomes areaPostCode.
        mAddressInfo = new AddressInfo();
        mAddressInfo.provinceId=add.provinceId;
        mAddressInfo.provinceName=add.provinceName;
        mAddressInfo.cityId=add.cityId;
        mAddressInfo.cityName=add.cityName;
        mAddressInfo.areaId=add.areaId;
        mAddressInfo.areaName=add.areaName;
        mAddressInfo.areaPostCode=add.postalCode;
    }
    
    /**
     * Same joining as assebleAddressInfo, but reads names from an Address. Null names appear as
     * "null".
     */
    private String assembleAddressInfo(Address addressInfo) {
        return new StringBuilder(String.valueOf(addressInfo.provinceName))
                .append(addressInfo.cityName).append(addressInfo.areaName)
                .toString();
    }

    /**
     * Holder for a region choice: ids and names for province, city and area, plus a postal code.
     * showadd fills it, or event 1542 supplies it.
     */
    public static class AddressInfo {
        
        public String provinceId;
        public String provinceName;
        public String cityId;
        public String cityName;
        public String areaId;
        public String areaName;
        public String areaPostCode;
    }

}
