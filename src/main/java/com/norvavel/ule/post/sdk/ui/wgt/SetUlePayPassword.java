/*
 * Lets the user set a pay password by typing it twice. A button click runs checkOfBindPostCard,
 * which trims both fields, checks them and stores the password in password_String.
 * setstorePayPwdService then sends that value, with the user ID and session ID, through an async
 * service. A reply with returnCode 0 shows its message and returns to the previous screen. Any
 * other reply shows a dialog with the server message cut before its first '['. Sent2Back hides the
 * soft keyboard when the screen is sent to the back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingStorePayPwdService.StorePayPwdServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingStorePayPwdService;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

@Lifestyle(life = 0, refresh = 2, trace = 0)
@Sent2Back(methodName = "Sent2Back")

@authenticate(aut =true,save=false )
public class SetUlePayPassword extends RelativeLayout implements IHeaderHandler
{
    Context context;
    public static final String DES = "SetUlePayPassword";
    public static final int ID    = 1200002;
    
    private EditText password_EditText;
    private EditText confirmPassword_EditText;
    private Button button;
    /**
     * Written by checkOfBindPostCard and read by the request, so validation has to run before
     * sending.
     */
    private String  password_String;
    private String  confirmPassword_String;
    
    public SetUlePayPassword(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }
    
    public SetUlePayPassword(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    /*
     * 验证数据合法
     * */
    final boolean checkOfBindPostCard()
    {
        
        
        // The checks run in order: empty password, empty confirmation, mismatch. Only the first
        // one that fails shows a toast. Because both values are trimmed, "   " counts as empty,
        // and " 1234" and "1234 " match.
        boolean b = false;
        password_String = password_EditText.getText().toString().trim();
        if(password_String.equals(""))
        {
           sdkcontext.openToast(context, "密码不能为空");
        }
        else
        {
            // The confirmation is read only after the first field passes, so its trimmed value is
            // stored only on that path.
            confirmPassword_String = confirmPassword_EditText.getText().toString().trim();
            if(confirmPassword_String.equals(""))
            {
                sdkcontext.openToast(context, "重新输入的密码为空");
            }
            else
            {
                if(!password_String.equals(confirmPassword_String))
                {
                	 sdkcontext.openToast(context, "两次输入的密码不一致");
                }
                else
                {
                    b = true;
                }
            }
            
        }
        
        return b;
    }
    
    /**
    * 隐藏软键盘
    */
    private void hideSoftKeyword()
    {
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's context is cast to Activity, so this assumes the screen lives directly in an
        // Activity.
        View currentFocus = ((Activity)getContext()).getCurrentFocus();
        if (imm != null && currentFocus != null)
        {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Also drops focus from this view after the keyboard is hidden.
        this.clearFocus();
    }
    
    /** 设置失败时弹出的Dialog */
    final void setFailureDialog(ResultViewModle modle)
    {
        String str = "";
        String temp = modle.returnMessage;
        // Keeps the text before the first '['. For example, "Invalid password[E12]" becomes
        // "Invalid password". Without a '[' the whole message is kept, and a message that starts
        // with '[' leaves an empty string. returnMessage must not be null, because indexOf is
        // called on it.
        int endIndex = temp.indexOf("[");
        endIndex = endIndex < 0 ? temp.length() : endIndex;
        str = temp.substring(0, endIndex);
        sdkcontext.openOptionsDialog(this.getContext(),
        		                      this.getContext().getString(R.string.prompting_com_norvavel_ule_android_lib),
                                      str,
                                      null);
       
    }
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           
            /**
             * 点击确定按钮时 1、检查数据 2、发送更新数据请求
             * 
             */
            if(checkOfBindPostCard())
            {
                setstorePayPwdService();
            }
            
        }
    };
    
    /*
     * 存储密码的请求
     */
    final void setstorePayPwdService()
    {
        
        // Sends the trimmed password_String from the last successful validation, together with the
        // current user ID and session ID.
        AsyncShoppingStorePayPwdService service =
                new AsyncShoppingStorePayPwdService(sdkcontext.config.SERVER_ULE,
                                                    sdkcontext.appinfo,
                                                    sdkcontext.user,
                                                    sdkcontext.device.deviceInfo,
                                                    "setulepaypassword&msgid=",
                                                    sdkcontext.config.marketId,
                                                    sdkcontext.device.deviceInfo.deviceinfojson(),
                                                    sdkcontext.user.userID,
                                                    password_String,
                                                    sdkcontext.device.deviceInfo.getSessionID());
        // The listener is attached before getData starts the request.
        service.setStorePayPwdServiceLinstener(new StorePayPwdServiceLinstener()
        {
            @Override
            public void Start(httptaskresult data)
            {
            	sdkcontext.startLoading(context);
            }
            
            @Override
            public void Success(httptaskresult data, ResultViewModle resultViewModle)
            {
            	sdkcontext.endLoading();
            	// On returnCode 0 the server message is toasted, and the screen goes back if it is
            	// attached to a WGTContainer. Any other non-null reply opens the failure dialog; a
            	// null reply only hides the loading indicator.
            	if(resultViewModle!=null && resultViewModle.returnCode ==0)
            	{
            		 // String.valueOf turns a null message into the text "null" instead of
            		 // failing.
            		 Toast.makeText(context, String.valueOf(resultViewModle.returnMessage), Toast.LENGTH_SHORT)
                     .show();
            		  WGTContainer c = (WGTContainer)SetUlePayPassword.this.getParent();
              			if(c != null)
              				c.Back();
            	}else if(resultViewModle != null){
					setFailureDialog(resultViewModle); //返回密码设置失败
				}
            }
            
            @Override
            public void Failure(httptaskresult data)
            {
                // A transport failure only hides the loading indicator. The form stays as it is,
                // with no message.
                sdkcontext.endLoading();
            }
        });
        
        
        try
        {
            // An exception from starting the request is printed and not rethrown, so the click
            // simply ends.
            service.getData();
        }
        catch(Exception e)
        {
            
            e.printStackTrace();
        }
    }
    
    /** 初始化View */
    public void initView()
    {
        // The view lookups below depend on this layout having been inflated into this view first.
        this.inflate(context, R.layout.v20post_pays_bind_password_com_norvavel_ule_android_lib, this);
        this.password_EditText =
            (EditText)this.findViewById(R.id.post_password_password_com_norvavel_ule_android_lib);
        this.confirmPassword_EditText =
            (EditText)this.findViewById(R.id.post_password_password_confirm_com_norvavel_ule_android_lib);
        this.button = (Button)this.findViewById(R.id.post_password_button_com_norvavel_ule_android_lib);
        this.button.setOnClickListener(clickListener);
    }
    
    public HeaderData HeaderData()
    {
        HeaderData data = new HeaderData();
        data.title = this.getResources().getString(R.string.set_pay_pwd_title_com_norvavel_ule_android_lib);
        return data;
    }
    
    public void Sent2Back()
    {
        // Keeps the keyboard from staying open over the next screen.
        hideSoftKeyword();
    }
    
}
