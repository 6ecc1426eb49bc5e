/*
 * Hosts the SDK's main screen: a header, a WGTContainer stack of views and a footer menu, wired so
 * that events from the container drive the header contents, the footer highlight and the cart
 * badge. On create it sets up the shared sdkcontext, builds the UI and registers a result listener
 * for barcode, payment and login results. It then reads login credentials passed in the launching
 * intent, and opens either an action parsed from a stored push message or the footer's main page.
 * onResume repeats the push check for a new intent. Much state is shared through static fields of
 * sdkcontext and of this class, and onDestroy resets it.
 */
package com.norvavel.ule.post.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtemex.android.common.util.SignDigest;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.service.PLViewCartService;
import com.norvavel.ule.api.service.android.AsyncPLViewCartService;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.CartInfoViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.post.sdk.broadcast.PostMsgInfo;
import com.norvavel.ule.post.sdk.database.UlePostPushStoreManager;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.component.Header;
import com.norvavel.ule.post.sdk.ui.component.footer;
import com.norvavel.ule.post.sdk.ui.wgt.Cart;
import com.norvavel.ule.post.sdk.ui.wgt.Index;
import com.norvavel.ule.post.sdk.ui.wgt.Personal;
import com.norvavel.ule.post.sdk.ui.wgt.UleEvent;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventAddToCarNum;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventBarCode;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventLogin;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventShoppingCart;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventUnionPayResultNew;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.UleLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Main extends Base {
	/******************************************
	 * 常量
	 ******************************************/
	private Action act;
	/**
	 * Request codes travel as the REQUEST_CODE_KEY extra of result intents; the listener
	 * registered in onCreate switches on them to decide which event to dispatch.
	 */
	public static final int REQUEST_READBARCODE = 0xC0;
	public static final int REQUEST_READULECARDBARCODE = 19101;
	public static final int REQUEST_MORE_READBARCODE = 0xC5;
	public static final int REQUEST_MORE_PERSONAL = 0xC6;
	public static final int REQUEST_UNION_PAY = 0xc9;
	public static final int REQUEST_POST_LOGIN = 0xCA;
	public static final String REQUEST_CODE_KEY = "request_code_key";
	public static final String UNION_PAY_TN_NUMBER_KEY = "tn_number";
	/******************************************
	 * 使用属性
	 ******************************************/
	public static int cartNumber = -1;
	public static String ULEAPPKEY = "uleappkey";

	/**
	 * Set true whenever a cart total event (260) is handled; the login callback for code 513
	 * refreshes the cart count only while it is true.
	 */
	public static boolean runEvent = true;

	/** created flag */
	public static boolean mMainIsCreated = false;
	/**
	 * Login request kept from event 8192 when its isSave flag is set, so that after an own login
	 * (code 513) the view class it names can be opened; cleared after use and in onDestroy.
	 */
	UleEventLogin mEventLoginInfo;
	/******************************************
	 * UI控件声明
	 ******************************************/
	// App 注册分配的key
	String Appkey = "YOUR_APP_KEY";
	// App 注册分配的秘密钥
	String AppSpec = "YOUR_APP_SECRET";
	//自有主板块
	WGTContainer container = null;
	// 头区域显示
	Header header = null;
	// 尾区域显示
	footer ft = null;

	/**
	 * Front view of the container; replaced in onBring2Front together with ihh, which holds the
	 * same view when it implements IHeaderHandler.
	 */
	View crtview = null;

	IHeaderHandler ihh = null;

	/**
	 * Last cart total received with event 260.
	 */
	int num = 0;
	/******************************************
	 * 主窗体缺省菜单ID 常量
	 ******************************************/
	protected static final int MENU_Index = 1;
	protected static final int MUEN_Search = 2;
	protected static final int MUEN_ShoppingCar = 3;
	protected static final int MUEN_More = 4;
	protected static final int MUEN_Login = 5;
	protected static final int MUEN_Logout = 6;
	protected static final int MUEN_About = 7;

	/******************************************
	 * 类常量
	 ******************************************/
	public static final String DES = "Main";

	private Map footMapping = new HashMap();

	/**
	 * 邮政登录所用的Token
	 */
	public final static String POSTTOKEN = "LoginToken";

	/**
	 * Intent action that marks a launch from a push notification; createActionFromPushMsgParams
	 * consumes it and resets the action to an empty string.
	 */
	private final String PUSH_FLAG = "com.norvavel.ule.post.sdk.ui_PLUGINNOTIFYUI";
	private final String POSTUID = "Uid";
	private final String POSTNAME = "NickName";

	/******************************************
	 * 内部方法
	 ******************************************/

	public static interface OnActivityResultEventLinstener {
		/**
		 * 处理处理结果
		 * 
		 * @param data
		 *            Intent 数据
		 */
		void onActResult(Intent data);
	}

	/*******************************************************************************
	 * 刷新购物车消息体数量
	 ******************************************************************************/
	final void RefreshCartNum() {
		// Builds an async cart query from the shared sdkcontext configuration, device and user;
		// results arrive in the listener below, not as a return value.
		AsyncPLViewCartService cart = new AsyncPLViewCartService(sdkcontext.config.SERVER_ULE,sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, sdkcontext.getSessionID());
		cart.setPLViewCartServiceLinstener(new PLViewCartService.PLViewCartServiceLinstener() {

			@Override
			public void Success(httptaskresult result, CartInfoViewModle modle) {
				// A return code of 0 with cart data publishes the real total, and 321 publishes
				// zero. Any other code, a start or a failure leaves the badge and cartNumber
				// unchanged. Both publishing paths dispatch event 260, which the container
				// listener in initUI turns into a footer badge update.
				if(modle.returnCode==0&&modle.cartInfo!=null){
					UleEventShoppingCart event= new UleEventShoppingCart();
					event.Event=260;
					event.total=Integer.valueOf(modle.cartInfo.total);
					Main.cartNumber =event.total;
					container.dispatchUleEvent(event);
				}
				else
					if(modle.returnCode==321){
						UleEventShoppingCart event= new UleEventShoppingCart();
						event.Event=260;
						event.total=Integer.valueOf(0);
						Main.cartNumber =event.total;
						container.dispatchUleEvent(event);
					}

			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});
		// Exceptions thrown while starting the request are only printed, so the cart count keeps
		// its previous value.
		try {
			cart.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将一个字符串从一种编码格式转换为另外一种编码格式
	 * @param old
	 * 当前需要转换的字符串
	 * @param src
	 * 被转项目当前的编码格式
	 * @param tar
	 * 要被转换的编码格式
	 * @return
	 * 已经转换后的新数据
	 */
	public static String X2X(String old,String src,String tar){
		// Null yields an empty string. Otherwise the string is encoded with src and the bytes are
		// decoded as tar; for the push content below, text held as 8859_1 bytes is reinterpreted
		// as GBK. If either charset is unsupported the input comes back unchanged.
		if(old == null)
		{
			old = "";
		}
		else
		{
			try {
				old = new String(old.getBytes(src),tar);
				UleLog.debug("push value", old);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(System.err);
			}
		}
		
		return old;
	}
	/**
	 * 当是使用推送信息展示电商数据时，解析推送字符串
	 */
	private void createActionFromPushMsgParams(boolean isResume) {
		// Only an intent whose action equals PUSH_FLAG can yield an action; every other path sets
		// act to null. When isResume is false those paths also clear the push fields of
		// sdkcontext, while a resume keeps the values from the earlier push.
		Intent intent = getIntent();
		if(intent!=null && null != intent.getAction()&&PUSH_FLAG.equals(intent.getAction())){
			String tag = "MSG_ID";
			String ret = intent.getStringExtra(tag);
			// MSG_ID is removed right after reading, so the same intent seen again in onResume
			// does not reopen the message.
			if(intent.hasExtra(tag)){
				intent.removeExtra(tag);
			}
			final String DES = this.toString();
			UleLog.debug(DES, tag + " Value :" + ret);
			//取出变量MSG_ID,如果不存在或是变量的值为空
			if(ret==null||"".equals(ret)){
				act = null;
				if(!isResume){
					sdkcontext.msgid = "";
					sdkcontext.PUSH_TYPE = "0";
					sdkcontext.device.deviceInfo.pushId = "";
				}
				return;
			}
			if(UlePostPushStoreManager.mUPPSManager == null)
				UlePostPushStoreManager.newInstanceUlePostPushStroeManager();
			// The message id is only a key; the content is loaded from the push store, whose
			// singleton is created on first use.
			PostMsgInfo pmInfo = UlePostPushStoreManager.mUPPSManager.getPushMsgeInfo(ret);
			if(pmInfo!=null&& pmInfo.MSG_CONTENT != null && !pmInfo.MSG_CONTENT.equals("")){
				String tmp = pmInfo.MSG_CONTENT;
				tmp = X2X(tmp,"8859_1","GBK");
				if(intent != null && tmp != null && !TextUtils.isEmpty(tmp)){					
					Log.i(toString(), tmp);
					 // Action parses the decoded content. Its msgid becomes both the "&msgid="
					 // parameter copied into PARAMA and the device push id, and the source is
					 // marked as push.
					 act = new Action(tmp);
					sdkcontext.msgid = "";
					if(act!=null){
					if (act.msgid != null && !"".equals(act.msgid)) {
						sdkcontext.msgid = "&msgid=" + act.msgid;
					}
					}
					sdkcontext.PARAMA = sdkcontext.msgid;
					// 记录push
					sdkcontext.device.deviceInfo.pushId = act.msgid;
					sdkcontext.SRC = "push";
					sdkcontext.PUSH_TYPE = "1";

				}
				if(act == null&&!isResume){
					sdkcontext.msgid = "";
					sdkcontext.PUSH_TYPE = "0";
					
					sdkcontext.device.deviceInfo.pushId = "";
					}

				// Clearing the action means a later resume with the same intent skips the push
				// branch entirely.
				intent.setAction("");
			}else{
				act = null;
				if(!isResume){
					sdkcontext.msgid = "";
					sdkcontext.PUSH_TYPE = "0";
					sdkcontext.device.deviceInfo.pushId = "";
				}
			}
		}else{
			act = null;
			if(!isResume){
				sdkcontext.msgid = "";
				sdkcontext.PUSH_TYPE = "0";
				sdkcontext.device.deviceInfo.pushId = "";
			}
		}
	}
	
	/**
	 * Reads login data passed in by the launching app and returns true only when a new post login
	 * was started from a complete uid and token. The key from LOGIN_SECKEY is stored in shared
	 * preferences, or restored from there when absent. A push launch without it returns false at
	 * once and leaves the user state untouched.
	 */
	private boolean getInfoFromUle(){
		UleLog.debug(toString(), "_________________ V7");
		boolean isNormalWgt = true;
		Intent intent = this.getIntent();
		if(intent.hasExtra("LOGIN_SECKEY")){
			String loginseckey =intent.getStringExtra("LOGIN_SECKEY");
			UleLog.debug("__________________"+this.toString(), "LOGIN_SECKEY value is :"+(TextUtils.isEmpty(loginseckey) ? "" : "******"));
			sdkcontext.POSTAPPKEY = loginseckey;
			sdkcontext.removeSharedPreferences("POST_LOGIN_SECKEY");
			sdkcontext.setSharedPreferences("POST_LOGIN_SECKEY", loginseckey);
			intent.removeExtra("LOGIN_SECKEY");
		}else{
			sdkcontext.POSTAPPKEY = sdkcontext.getSharedPreferences("POST_LOGIN_SECKEY");
			UleLog.debug("__________________"+this.toString(), "邮政值没传递过来");	
			if(intent.getAction()!=null&&PUSH_FLAG.equals(intent.getAction()))
				return false;
		}


		// hasUid requires a non-empty Uid extra. The values are read before the extras are
		// removed, so a reused intent cannot replay the credentials.
		boolean hasUid = false;
		
		if(intent.hasExtra(POSTUID)){
			String tuid = intent.getStringExtra(POSTUID);
			if(tuid!=null&&!"".equals(tuid)){
				hasUid =true;
			}
		}
		
		String postUid = intent.getStringExtra(POSTUID);
		String postToken = intent.getStringExtra(POSTTOKEN);
		String postName = intent.getStringExtra(POSTNAME);
		String extUid = intent.getStringExtra("ExtUid");
		String sign = intent.getStringExtra("Sign");

		UleLog.debug("__________________"+this.toString(), "postUid Value is :"+postUid);
		UleLog.debug("__________________"+this.toString(), "postToken Value is :"+(TextUtils.isEmpty(postToken) ? "" : "******"));
		UleLog.debug("__________________"+this.toString(), "postName Value is :"+postName);
		

		//判断是否存在这几个属性要是存在就把它从掉刷新这个属性
		if(intent.hasExtra(POSTUID)){
			intent.removeExtra(POSTUID);


		}

		if(intent.hasExtra(POSTTOKEN)){
			intent.removeExtra(POSTTOKEN);

		}

		if(intent.hasExtra(POSTNAME)){
			intent.removeExtra(POSTNAME);
		}
		
		if(intent.hasExtra("ExtUid")){
			intent.removeExtra("ExtUid");

		}
		
		if(hasUid){
			if(postUid!=null&&!"".equals(postUid)&&postToken!=null&&!"".equals(postToken)){
				
				/*
				 * 当本envlope当前的用户如果与postlogin的相同并且当前环境的sdkcontext的ISLOADING为真，那么
				 * 本envlope不再进行初始化，而是默认为post已经完成了登录，此时继续沿用原来的参数进行后续操作
				 */
				if(sdkcontext.POSTUID!=null&&!"".equals(sdkcontext.POSTUID) && sdkcontext.POSTUID.equals(postUid)){
					UleLog.debug(this.toString()+"________________","post provide msg is equal");
					if(sdkcontext.ISLOADING){
						sdkcontext.PostName = postName;
						sdkcontext.ExtUid = extUid;
						sdkcontext.POSTLOGINTOKEN = postToken;
						isFinish( sdkcontext.POSTUID ,  sdkcontext.POSTLOGINTOKEN , sdkcontext.ExtUid , sign);
						return !isNormalWgt;
					}
				}
				sdkcontext.PostName = postName;
				sdkcontext.POSTLOGINTOKEN = postToken;
				sdkcontext.POSTUID = postUid;
				sdkcontext.ExtUid = extUid;
				UleLog.debug(this.toString()+"_________________--","post provide info to login");
				// A login or registration starts only when isFinish returns false; when the
				// signature check fails the activity has already been asked to finish.
				if(!isFinish( sdkcontext.POSTUID ,  sdkcontext.POSTLOGINTOKEN , sdkcontext.ExtUid,sign)){
					sdkcontext.loginOrRegister(sdkcontext.POSTUID);
				}
				return isNormalWgt;
			}else{
				UleLog.debug(this.toString(), "_________________post uid or postToken is empty");
			}
		}

		// Missing or incomplete credentials fall through here: the post identity and user are
		// reset to an empty state and false is returned.
		sdkcontext.POSTUID = "";
		sdkcontext.PostName = "";
		sdkcontext.POSTLOGINTOKEN = "";
		sdkcontext.user = new UserInfo();
		sdkcontext.ISLOADING = false;
		isNormalWgt = false;
		return isNormalWgt;
	}
	
	private void getLocalPostAppKey(){
		sdkcontext.POSTAPPKEY = sdkcontext.getSharedPreferences("POST_LOGIN_SECKEY");
	}

	/**************************************************************************
	 * 功能描述：加载窗口
	 *************************************************************************/
	private boolean gobyaction(Action act,boolean isOnResume) {
		// Returns true only when act names a view class and the container accepts it. On first
		// start an empty stack first gets the footer's main page, so the pushed view is stacked
		// above it. Example: an action with wgtclass set and msgid "42" sets sdkcontext.msgid to
		// "&msgId=42" before the view is added.
		boolean nowRun = false;

		if (act != null && act.wgtclass != null
				&& !act.wgtclass.trim().equals("")) {
			if (!isOnResume) {
				if (container.getCurrentViewTotal() == 0) {
					ft.goMain();
				}
			}

			if (act.msgid != null && !act.msgid.equals("")) {
				sdkcontext.msgid = "&msgId=" + act.msgid;
			} else {
				sdkcontext.msgid = "&msgId=";
			}
			// new layer
			if (container.Add(act) != null) {
				nowRun = true;
			}
		}

		return nowRun;
	}

	/**************************************************************************
	 * 功能描述：初始化UI
	 *************************************************************************/
	private void initUI() {
		// 设置界面显示内容
		setContentView(R.layout.main_com_norvavel_ule_android_lib);
		// 头区
		header = (Header) findViewById(R.id.main_head_com_norvavel_ule_android_lib);
		// The header's left button pops the container stack; the right view click is ignored.
		header.setHeaderEventListener(new Header.HeaderEventListener() {

			public void OnLeftButtonClick() {
				container.Back();
			}

			@Override
			public void OnRightViewClickLinstener(IHeaderHandler.HeaderData hd) {

			}

		});

		// body区
		container = (WGTContainer) findViewById(R.id.main_body_com_norvavel_ule_android_lib);
		container.SetWGTContaineStackEventener(new WGTContainer.WGTContaineStackEvenlistener() {

			@Override
			public void onSend2Back(View view) {
				// Leaving the front resets the header to its default view before the next view
				// supplies its own data.
				header.restoreDefaultView();
			}

			@Override
			public void onBring2Front(View newView) {
				// Header contents follow the front view: a view implementing IHeaderHandler
				// supplies its own header data, and any other view resets it. The view tag, set to
				// the footer index when a footer page is opened, re-highlights the matching footer
				// item; a tag that is not an Integer is ignored.
				crtview = newView;
				if (crtview instanceof IHeaderHandler) {
					ihh = (IHeaderHandler) crtview;
					header.initheader(ihh.HeaderData());

				} else {
					ihh = null;
					header.reset();
				}
				if(ft != null){
					Object tObj = newView.getTag();
					if(tObj != null){
						try{
							Integer index = (Integer) tObj;
							ft.refreshFooter(index);
						}catch(Exception e){
						}
					}
				}
			}

			@Override
			public boolean onBack(View Backview) {
				return true;
			}

			@Override
			public boolean onBack2End(View Backview) {
				// When the stack runs empty the host activity class is looked up by name. If it is
				// present it is brought forward with CLEAR_TOP, and this activity finishes either
				// way.
				Class cls = null;
				try {
					cls = Class.forName("com.evtemex.tordarel.app.ui.MainUI");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(cls != null){
					Intent in = new Intent(getApplicationContext(), cls);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
				finish();
				UleLog.debug(this.toString()+"_____________________--", "________________________");
				return true;
			}

		});
		container.SetonUleEventListener(new WGTContainer.onUleEventListener() {

			@Override
			public void OnUleEvent(WGTContainer sender, UleEvent evt) {
				// Events from the container's views: 257 and 1025 request a cart refresh, 260
				// carries the new total, 8192 asks for the post login, and 12288 opens the cart
				// page.
				switch (evt.Event) {
				// 1.刷新购物车信息
				case 257:
					RefreshCartNum();
					break;
				// 设置购物车中的item总数（选购商品的数量）
				case 260:
					runEvent = true;
					// The total is shown on the footer, stored, and sent back down as
					// UleEventAddToCarNum so that views can show it too.
					ft.showCarItems(((UleEventShoppingCart) evt).total);
					num = ((UleEventShoppingCart) evt).total;
					UleEventAddToCarNum evt1 = new UleEventAddToCarNum(
							((UleEventShoppingCart) evt).total);
					sender.dispatchUleEvent(evt1);
					break;
					
				// 收到登录请求，直接走POST App login。
				case 8192: {
					UleEvent uev = evt;
					UleEventLogin evtLogin = (UleEventLogin)uev;
					// Only a login event with isSave set is remembered for reopening after login;
					// otherwise any earlier request is dropped.
					if(evtLogin.isSave){
						mEventLoginInfo =(UleEventLogin)uev;
					} else{
						mEventLoginInfo =null;
					}
					send2PostLogin();
				}
					break;
					
				case 1025:
					RefreshCartNum();
					break;
				case 12288: {
					// The cart page is tagged with footer index 1, and the footer is highlighted
					// even if the container returns no view.
					View v = container.Add(Cart.class);
					if (v != null) {
						v.setTag(1);
					}
					ft.refreshFooter(1);
				}
				}

			}
		});
		container.setOnHeadFootVisibilityChangeLinstener(new WGTContainer.OnHeadFootVisibilityChangeLinstener(){
			public void onHeadVisibilityChange(int visibility){
				setHeadVisibility(visibility);
			}
			
			public void onFootVisibilityChange(int visibility){
				setFootVisiblity(visibility);
			}
		});

		// 尾区
		ft = (footer) findViewById(R.id.main_foot_com_norvavel_ule_android_lib);
		// Footer ids 0, 1 and 2 map to Index, Cart and Personal; other ids do nothing. The new
		// page is tagged with its id for onBring2Front, and clearStack(true) runs only when a view
		// was added.
		ft.setOnFooterMenuClick(new footer.onFooterMenuEventListener() {

			// 加入用户操作处理
			@Override
			public void OnClick(int id) {
				String  strTag = null;
				switch (id) {
					case 0:
						strTag = Index.class.getName();
						break;
					case 1:
						strTag = Cart.class.getName();
						break;
					case 2:
						strTag = Personal.class.getName();
						break;
				}
				if (strTag != null) {
					View view = container.Add(strTag);
					if(view != null){
						view.setTag(id);
						ft.refreshFooter(id);
						container.clearStack(true);
					}
				}
			}

		});
		
	}
	
	/**
	 * 判断是否需要finish
	 * @param uid 邮政传递过来的uid
	 * @param token 邮政传递过来的token
	 * @param extUid 邮政传递过来的extUid
	 * @param sign 签名
	 * 
	 * @return true为需要finish,false 不需要finish
	 */
	private boolean isFinish(String uid, String token,String extUid, String sign){
		// Returns false without finishing when uid or token is empty. Otherwise the signature is
		// the digest of uid, token, extUid (null becomes empty) and POSTAPPSECRET concatenated. A
		// missing or different sign finishes the activity and returns true; a match returns false.
		// Example: uid "u1", token "t1" and no extUid give the input "u1t1" followed by the
		// secret.
		boolean isFinish = true;
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)){
			return false;
		}
		
		if(TextUtils.isEmpty(sign)){
			finish();
		}else{
			StringBuilder signStr = new StringBuilder();
			extUid = TextUtils.isEmpty(extUid) ? "":extUid;
			
			signStr.append(uid).append(token).append(extUid).append(sdkcontext.POSTAPPSECRET);
			
			if(!SignDigest.digest(signStr.toString()).equals(sign)){
				finish();
			}else{
				isFinish = false;
			}
		}
		
		return isFinish;
	}
	
	/**
	 * 接收wgt的空activity返回给ule的登录的结果
	 * @param data
	 */
	final void responseResult4Post(Intent data){
		// Login results from the dummy activity replace the stored post identity, with nulls for
		// missing extras, before the signature check; the extras are then stripped from the result
		// intent.
		if(data != null){
			sdkcontext.POSTLOGINTOKEN = data.getStringExtra(POSTTOKEN);
			sdkcontext.PostName = data.getStringExtra(POSTNAME);
			sdkcontext.POSTUID = data.getStringExtra(POSTUID);
			sdkcontext.ExtUid = data.getStringExtra("ExtUid");
			String sign = data.getStringExtra("Sign");
			UleLog.debug(this.toString(), "Login POSTLOGINTOKEN:----"+(TextUtils.isEmpty(sdkcontext.POSTLOGINTOKEN) ? "" : "******"));
			UleLog.debug(this.toString(), "Login PostName:----"+sdkcontext.PostName);
			UleLog.debug(this.toString(), "Login POSTUID:----"+sdkcontext.POSTUID);
			UleLog.debug(this.toString(), "Login "+"PostSign"+":----"+sign);
			if(!isFinish( sdkcontext.POSTUID ,  sdkcontext.POSTLOGINTOKEN , sdkcontext.ExtUid, sign)){
				sdkcontext.loginOrRegister(sdkcontext.POSTUID);
			}
			if(data.hasExtra(POSTTOKEN)){
				data.removeExtra(POSTTOKEN);
			}
			
			if(data.hasExtra(POSTNAME)){
				data.removeExtra(POSTNAME);
			}
			
			if(data.hasExtra(POSTUID)){
				data.removeExtra(POSTUID);
			}
			
			if(data.hasExtra("ExtUid")){
				data.removeExtra("ExtUid");
			}
			
			if(data.hasExtra("Sign")){
				data.removeExtra("Sign");
			}
		}
	}
	
	/**
	 * 当用户没有登录或者token过期时，展示空activity让wgt嵌入
	 */
	final void send2PostLogin(){
		// The dummy activity is started without a request code; the listener set in onCreate
		// recognises REQUEST_POST_LOGIN from the REQUEST_CODE_KEY extra of the returned data.
		Intent loginIntent = new Intent(this,DummyActivityForResultActy.class);
		loginIntent.putExtra(REQUEST_CODE_KEY, REQUEST_POST_LOGIN);
		startActivity(loginIntent);
	}
	
	final void setFootVisiblity(int newVisibility){
		// Any visibility other than GONE, INVISIBLE included, keeps a 48dp bottom margin so that
		// the container stays clear of the footer's space.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)container.getLayoutParams();
		if(newVisibility == View.GONE){
			lp.bottomMargin = 0;
			container.setLayoutParams(lp);
		}else{
			int px = UtilTools.dip2Px(this,48.0F);
			lp.bottomMargin = px;
			container.setLayoutParams(lp);
		}
		ft.setVisibility(newVisibility);
	}

	final void setHeadVisibility(int newVisibility){
		header.setVisibility(newVisibility);
	}
	/******************************************
	 * 基础方法处理
	 ******************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// sdkcontext is set up before initUI and before any listener reads its config, user or
		// device.
		super.onCreate(savedInstanceState);
		sdkcontext.isRun = true;

		sdkcontext.newSDKConetxtInstance(this, Appkey, AppSpec,ULEAPPKEY);
		
		mMainIsCreated = true;
		initUI();
		sdkcontext.initBroadCastReceiver(this);
		
		getLocalPostAppKey();
		// Results are routed by REQUEST_CODE_KEY: barcode codes go to onReadBarCodeResult, and
		// REQUEST_MORE_PERSONAL goes to the personal variant. Payment results become a
		// UleEventUnionPayResultNew, and a post login starts loading and then applies the returned
		// credentials. Unknown or missing codes (-1) are ignored.
		sdkcontext.setOnActivityResultLinstener(new sdkcontext.OnActivityResultEventLinstener() {

			@Override
			public void onActResult(final Intent data) {
				switch(data.getIntExtra(REQUEST_CODE_KEY, -1)){
				case REQUEST_READBARCODE:
				case REQUEST_MORE_READBARCODE:
				case REQUEST_READULECARDBARCODE:
					onReadBarCodeResult(data);
					break;
				case REQUEST_MORE_PERSONAL:
					onReadBarCodeResultPersonal(data);
					break;
				case REQUEST_UNION_PAY:
					String str = data.getExtras().getString("pay_result");
					UleEventUnionPayResultNew evt = new UleEventUnionPayResultNew(str);
					container.dispatchUleEvent(evt);
					break;
				case REQUEST_POST_LOGIN:
					sdkcontext.startLoading(Main.this);
					responseResult4Post(data);
					break;
				default:
					break;
				}
			}

			@Override
			public void onStartUleEvent(int requestCode){
				switch(requestCode){
				// For code 513 after a login that is not the SDK's own, only event 513 and a cart
				// refresh are sent. For an own login, a saved request first opens its view class,
				// and footer classes also get their tag, highlight and a cleared stack. A class
				// that cannot be loaded keeps the saved request.
				case 513:
					//收到登录的请求，判定当前用户的真实状态
					if(!sdkcontext.isLoginSelf)
					{
						container
								.dispatchUleEvent(new UleEvent(513));
						if (runEvent)
							RefreshCartNum();
						mEventLoginInfo =null;
					}
					else{
						if(mEventLoginInfo != null && mEventLoginInfo.isSave){
							try
							{
								Class clsObj;
							
								clsObj = Class
										.forName(mEventLoginInfo.wgtclass);
								View view = container.Add(clsObj);
								if (view == null) {
									mEventLoginInfo = null;
									break;
								}
								if (Index.class.getName().equals(mEventLoginInfo.wgtclass)) {
									view.setTag(0);
									ft.refreshFooter(0);
									container.clearStack(true); 
								} else if (Cart.class.getName().equals(mEventLoginInfo.wgtclass)) {
									view.setTag(1);
									ft.refreshFooter(1);
									container.clearStack(true); 
								} else if (Personal.class.getName().equals(
										mEventLoginInfo.wgtclass)) {
									view.setTag(2);
									ft.refreshFooter(2);
									container.clearStack(true); 
								}
							
								mEventLoginInfo = null;
							}catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
						
						container
								.dispatchUleEvent(new UleEvent(513));
						if (runEvent)
							RefreshCartNum();	
					}
					break;
				
				}
			}
		});
		// The cart is refreshed at once unless a new post login was started.
		if (!getInfoFromUle()) {
			RefreshCartNum();
		}
		
			// A push action takes precedence; without one the footer's main page is shown. act is
			// cleared so the action is used only once.
			createActionFromPushMsgParams(false);
		if (!gobyaction(act, false)) {
			ft.goMain();
		}
		act = null;
	}

	/**
	 * Runs after onCreate and after onNewIntent. The push check with isResume true keeps existing
	 * push state when no new push arrived, and event 4353 is then sent to the container views.
	 */
	protected void onResume() {
		super.onResume();
		sdkcontext.isRun = true;
		createActionFromPushMsgParams(true);
		gobyaction(act, true);
		act = null;
		container.dispatchUleEvent(new UleEvent(4353));
	}
	
	protected void onStart(){
		super.onStart();
		
	}
	
	protected void onPause(){
		super.onPause();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Replaces the stored intent so that createActionFromPushMsgParams in the following
		// onResume reads the new push extras.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	protected void onReadBarCodeResult(final Intent data){
		// The request code doubles as the barcode event's type, defaulting to REQUEST_READBARCODE;
		// the personal variant below passes 1794 with the request code instead.
		UleEventBarCode evt = new UleEventBarCode(data.getIntExtra(REQUEST_CODE_KEY, REQUEST_READBARCODE),data.getStringExtra("content"));
		container.dispatchUleEvent(evt);
	}
	
	protected void onReadBarCodeResultPersonal(final Intent data){
		UleEventBarCode evt = new UleEventBarCode(1794,data.getIntExtra(REQUEST_CODE_KEY, Main.REQUEST_MORE_PERSONAL), data.getStringExtra("content"));
		container.dispatchUleEvent(evt);
	}

	public void onDestroy() {
		super.onDestroy();
		
		// Static state is reset for the next instance, and cartNumber becomes 0 rather than its
		// initial -1. Event 3587 is dispatched before the stack is cleared, so the views still
		// receive it.
		sdkcontext.isRun = false;
		cartNumber = 0;
		container.dispatchUleEvent(new UleEvent(3587));
		container.clearStack(false);
		sdkcontext.removeOnActivityResultLinstener();
		DataDbCacheProvider.release();
		
		sdkcontext.endLoading();
		
		sdkcontext.unRegesterBoardCast(this);
		sdkcontext.currentTokenType = sdkcontext.UseTokenType.Cache;
		System.gc();
		mMainIsCreated = false;
		mEventLoginInfo = null;
	}

	/*******************************************************************************
	 * 功能：按键动作 重写Activity内的方法
	 * 
	 * @parameter int keyCode, KeyEvent event ******************************************
	 *************************/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// result starts true, so every key other than Back is reported as handled and does not
		// reach the Activity defaults. Back on ACTION_DOWN pops the container unless the current
		// view consumes it; Back on key-up returns true.
		boolean result = true;
		switch (keyCode) {

		default:
			break;

		case KeyEvent.KEYCODE_BACK:
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (!container.currentWgtBackKeyDown())){
				
				
			    return container.Back();
			}
			break;
		}

		return result;
	}
}
