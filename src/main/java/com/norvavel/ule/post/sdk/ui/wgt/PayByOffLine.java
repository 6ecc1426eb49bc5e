/*
 * Screen panel for paying an order offline: it inflates a fixed layout, then getData fills the
 * amount due and the combined order id from a CombinOrderInfo. Tapping the precautions label shows
 * or hides a content block. Tapping the detailed-instructions label asks the parent WGTContainer
 * to add a ProductDetail panel and load it with the url field. HeaderData builds a title bar whose
 * right-side view, when tapped, adds a PostOffice panel to the same container and calls its
 * getData. Both constructors run initView before setClieck, because the listeners are attached to
 * views that initView looks up.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;

/**
 * 线下付款
 */
@Lifestyle(life = 1, refresh = 2, trace = 4)
@authenticate(aut = true, save = false)
@HeadFootVisibility(foot = 2, head = 0)
public class PayByOffLine extends RelativeLayout implements IHeaderHandler {

	public static final String DES = "PayByOffLine";


	private Context mContext = null;



	private TextView order_pay_way;// 付款方式
	private TextView order_pay_will_pay;//待付金额
	private TextView order_id_TextView;//订单id
	/**
	 * Currency prefix read in initView and put in front of the formatted amount in showorder.
	 */
	private String prermb;

	public PayByOffLine(Context context) {
		super(context);
		this.mContext = context;
		initView();
		setClieck();
	}

	public PayByOffLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		setClieck();

	}

	/**
	 * 获得标题栏右侧视图
	 */
	private View getHeaderRightView() {

		// Outer clickable strip for the title bar's right side: wrap width (-2), match parent
		// height (-1), children centred vertically.
		LinearLayout linearLayout = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				-2, -1);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		params.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The params object is replaced here, so the label gets wrap-size params with dp margins
		// converted to pixels.
		params = new LinearLayout.LayoutParams(-2, -2);
		params.rightMargin = UtilTools.dip2Px(mContext, 11.0f);// 右边距
		params.leftMargin = UtilTools.dip2Px(mContext, 2);// 左边距

		TextView textView = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(
				R.color.white_com_norvavel_ule_android_lib));
		textView.setTextSize(16f);
		textView.setText(mContext.getResources().getString(
				R.string.order_payment_label_pay_type_counter_postoffice_com_norvavel_ule_android_lib));
		textView.setLayoutParams(params);

		ImageView headLine = new ImageView(mContext);
		headLine.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams headLineParams = new LinearLayout.LayoutParams(
				-2, -1);
		headLine.setLayoutParams(headLineParams);
		headLine.setImageResource(R.drawable.header_line_com_norvavel_ule_android_lib);
		headLineParams.rightMargin = UtilTools.dip2Px(mContext, 11.0f);// 右边距
		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(mContext, 22.0f),
				UtilTools.dip2Px(mContext, 22.0f));
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setLayoutParams(ps);
		// The icon is built but set to GONE, so it takes no space; the visible order is divider,
		// then label.
		imageView.setVisibility(View.GONE);
		imageView
				.setImageResource(R.drawable.header_righticon_com_norvavel_ule_android_lib);

		linearLayout.addView(headLine);
		linearLayout.addView(imageView);
		linearLayout.addView(textView);

		// The listener sits on the whole strip, so a tap on the divider or the label opens the
		// post office panel.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				send2RoundPost();
			}
		});

		return linearLayout;
	}

	TextView precautions_content;//注意事项的内容
	private TextView precautions_TextView;
	private TextView detailed_instructions_TextView;//详细说明

	private void initView() {
		// Clears children first so a second call does not stack a second copy of the layout;
		// inflating with this as root attaches the views directly.
		removeAllViews();
		inflate(mContext, R.layout.v20line_pay_xmls_com_norvavel_ule_android_lib,
				this);
		prermb = mContext.getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		order_pay_way = (TextView) findViewById(R.id.order_pay_way_com_norvavel_ule_android_lib);
		order_pay_way.setText("线下支付方式");
		order_pay_will_pay = (TextView) findViewById(R.id.order_pay_will_pay_com_norvavel_ule_android_lib);
		order_id_TextView=(TextView) findViewById(R.id.order_pay_will_payId_com_norvavel_ule_android_lib);
        precautions_TextView = (TextView) findViewById(R.id.pay_offline_tv_precautions_com_norvavel_ule_android_lib);
	    detailed_instructions_TextView = (TextView) findViewById(R.id.pay_offline_tv_detailed_instructions_com_norvavel_ule_android_lib);
	    detailed_instructions_TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
	   precautions_content=(TextView)findViewById(R.id.pay_offline_content_precautions_com_norvavel_ule_android_lib);
	}
	
	/**
	 * Works only when this panel sits inside a WGTContainer: a null parent does nothing, and
	 * another parent type fails the cast. PostOffice loads only if Add returns an instance.
	 */
	final void send2RoundPost() {
		WGTContainer wc = (WGTContainer) getParent();
		if (wc != null) {
			PostOffice postOFfice = (PostOffice) wc.Add(PostOffice.class);

			if (postOFfice != null) {
				postOFfice.getData();
			}
		}
	}
	/**
	 * Address passed to ProductDetail.getData when the detailed-instructions label is tapped.
	 */
	String url="http://i3.shop.example/m/1007/01/sample-copy-2.jpg"	;
	private void setClieck() {
		   precautions_TextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles visibility: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes
					// GONE.
					precautions_content.setVisibility(precautions_content.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				}
			});
		   
		   detailed_instructions_TextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WGTContainer wgtContainer = (WGTContainer) getParent();
						if (wgtContainer != null) {
							ProductDetail currentWgt = (ProductDetail) wgtContainer.Add(ProductDetail.class);
							currentWgt.getData(url);
						}
					}
				});
	}

	private void showorder(CombinOrderInfo orderInfo){
		// The order amount is turned into a Double, formatted with the shared priceformat, and
		// prefixed with prermb. This needs initView to have set prermb and orderInfo to be
		// non-null.
		String needpay =prermb + StringHelper.priceformat.format(Double.valueOf(orderInfo.OrderAmount));
		order_pay_will_pay.setText(needpay);

		order_id_TextView.setText(orderInfo.combinOrderId);
	}
	
	@Override
	public HeaderData HeaderData() {

		String titlestring = mContext.getResources().getString(R.string.order_payment_label_pay_type_btn_counter_com_norvavel_ule_android_lib);

		HeaderData headerData = new HeaderData();
		headerData.title = titlestring;
		// RIGHT header type with a custom right view; getHeaderRightView builds a new view on each
		// call.
		headerData.headerType = HeaderType.RIGHT;
		headerData.rightCustomView = this.getHeaderRightView();

		return headerData;
	}
	/**
	 * Public entry point that fills the amount and order id; call it after construction with a
	 * non-null order.
	 */
	public void getData( CombinOrderInfo orderInfo){
		showorder(orderInfo);
	}

}
