/*
 * Shows a product-review form for one order item and posts the review. Construction inflates the
 * layout, finds the child views in init and sets the three rating bars to 5 stars. A caller then
 * passes the item to getData, which fills in the title, price, order number and picture. The
 * submit button runs submit, which rejects a blank comment and otherwise passes the stored name,
 * item id and delivery order id to getdata, which sends the review through the async comment
 * service. On a zero return code the item is marked as commented and the parent container goes
 * back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingAddCommentService;
import com.norvavel.ule.api.service.android.AsyncShoppingAddCommentService;
import com.norvavel.ule.common.domain.OrderItem;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderType;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

/**
 * 产品评论
 */
@HeadFootVisibility(foot = 2, head = 0)
@Lifestyle(life = 0, refresh = 0, trace = 0)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
public class EtComment extends RelativeLayout implements IHeaderHandler {
    public static final String DES = "EtComment";
    public static final int ID = 100047;

    /**
     * Both constructors run initView, so the form is fully wired whether it is built from XML or
     * from code.
     */
    public EtComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EtComment(Context context) {
        super(context);
        initView();
    }

    private TextView comment_title = null;
    private RatingBar et_comment_product_quality = null;
    private RatingBar et_comment_quality_of_service = null;
    private RatingBar et_comment_logistics_quality = null;
    /**
     * Each EtComment instance holds its own inflated EditText. releaseResource clears it, and
     * submit looks it up again when it is needed.
     */
    private EditText et_comment_content = null;
    private Button comment_content_submit = null;
    /**
     * These start at 5 to match the bars set in setHandler. getdata overwrites them from the bars
     * on every submit.
     */
    private int star_product = 5, star_service = 5, star_logistics = 5;
    /**
     * Cached by initView from getContext and used later by the toasts, loading calls and dialog in
     * the request callbacks.
     */
    Context context;

    private TextView mPriceTV;
    private ImageViewEx mLeftPicIMG;
    private TextView mNumbersTV;
    private String RMB;

    /**
     * These stay empty until getData runs. Submit sends whatever they hold at that moment, so a
     * submit before getData posts an empty name, item id and delivery order id.
     */
    private String mName = "";
    private String mItemId = "";
    private String mDeliveryOrderId = "";
    /**
     * Set by getData. The success callback writes is_comment = "true" on this same object, so the
     * caller's reference to the item sees the change once the container goes back.
     */
    OrderItem mOrderItem;

    /**
     * setHandler attaches this listener to the submit button, and every click goes through the
     * blank check in submit.
     */
    private View.OnClickListener buttonOn = new View.OnClickListener() {
        public void onClick(View v) {
            submit();
        }
    };

    /**
     * Reads the bars at send time and truncates each rating to an int, so a bar at 3.5 sends "3".
     * The user id and name come from sdkcontext.user. The comment text is sent as typed, because
     * the trim in submit is used only for the blank check.
     */
    private void getdata(String PrdlistName, String PrdlistID,
            String deliveryOrderId) {
        star_product = (int) et_comment_product_quality.getRating();
        star_service = (int) et_comment_quality_of_service.getRating();
        star_logistics = (int) et_comment_logistics_quality.getRating();
        ShoppingAddCommentService.CommentInfo info = new ShoppingAddCommentService.CommentInfo(PrdlistID, PrdlistName,
                sdkcontext.user.userID, sdkcontext.user.userName,
                String.valueOf(et_comment_content.getText()),
                String.valueOf(star_product).toString(),
                String.valueOf(star_service).toString(),
                String.valueOf(star_logistics).toString(), deliveryOrderId);
        UleLog.debug(this.toString(), "=============PrdlistName:" + PrdlistName
                + "=============");
        UleLog.debug(this.toString(), "=============PrdlistID:" + PrdlistID
                + "=============");
        UleLog.debug(this.toString(), "=============deliveryOrderId:"
                + deliveryOrderId + "=============");

        // A new service object is built for each send. Its listener drives the UI: Start shows the
        // loading indicator, and Success and Failure each end it.
        AsyncShoppingAddCommentService getservice = null;
        getservice = new AsyncShoppingAddCommentService(
                sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
                sdkcontext.user, sdkcontext.device.deviceInfo,
                "comment&msgid=",
                sdkcontext.config.marketId, sdkcontext.device.deviceInfo
                        .deviceinfojson(), info);
        getservice
                .setAddCommentServiceLinstener(new ShoppingAddCommentService.AddCommentServiceLinstener() {

                    @Override
                    public void Start(httptaskresult result) {

                        sdkcontext.startLoading(context);
                    }

                    @Override
                    public void Success(httptaskresult result,
                            ResultViewModle response) {

                        sdkcontext.endLoading();
                        // A non-null response has three outcomes. Code 0 shows the server message,
                        // marks the item and goes back. Code 1901 only shows the message and
                        // leaves the form open. Any other code opens a dialog with the prompt
                        // title. A null response only ends loading.
                        if (response != null && response.returnCode == 0) {
                                Toast.makeText(context,
                                        response.returnMessage,
                                        Toast.LENGTH_SHORT).show();
                                // Going back needs a WGTContainer parent. is_comment is set only
                                // when a parent exists, so a detached form shows the toast but
                                // leaves the item unmarked.
                                WGTContainer contaner = (WGTContainer) getParent();
                                if (contaner != null) {
                                    mOrderItem.is_comment = "true";
                                    contaner.Back();
                                }
                        } else if (response != null
                                && response.returnCode == 1901) {
                            Toast.makeText(context, response.returnMessage,
                                    Toast.LENGTH_SHORT).show();
                        } else if (response != null) {
                            sdkcontext.openOptionsDialog(
                                    context,
                                    context.getString(R.string.prompting_com_norvavel_ule_android_lib),
                                    response.returnMessage, null);
                        }
                    }

                    @Override
                    public void Failure(httptaskresult result) {
                        // Failure only hides the loading indicator. No message is shown, and the
                        // typed text and ratings stay in place for another try.
                        sdkcontext.endLoading();
                    }
                });
        // Exceptions thrown while starting the request are printed and not passed on, so submit
        // returns normally either way.
        try {
            getservice.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflation must happen before init, because init looks up the inflated children. setHandler
     * must run after init, because it uses the views that init finds.
     */
    private void initView() {
        context = getContext();
        // Read once here; setInfo puts this currency prefix in front of the formatted price.
        RMB = context.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
        inflate(context, R.layout.etcomment_com_norvavel_ule_android_lib, this);
        init();
        setHandler();
    }

    /**
     * The title comes from the mName field, not from the parameter, so getData must store the name
     * before calling this, as it does.
     */
    private void setInfo(OrderItem mOrderItem, String orderNumber) {
        comment_title.setText(mName);
        mPriceTV.setText(RMB
                + StringHelper.priceformat.format(new Double(
                        mOrderItem.sal_price)));
        mNumbersTV.setText(orderNumber);
        if (mOrderItem.product_pic != null
                && !"".equals(mOrderItem.product_pic)) {
            // The pattern matches the literal three characters |*|, so "a.jpg|*|b.jpg" gives
            // "a.jpg" as the picture. A value of just "|*|" splits to an empty array, and the
            // length check then skips the image.
            String[] mPic = mOrderItem.product_pic.split("[|][*][|]");
            if (mPic != null && mPic.length > 0) {
                mLeftPicIMG.SetRemoteImgUrl(mPic[0], imagataskbase.ImageType.O);
            }
        }
    }

    /**
     * If releaseResource cleared the EditText reference, it is looked up again here, so a submit
     * after a release still works. Because of the trim, a comment of only spaces shows the prompt
     * toast and sends nothing.
     */
    final void submit() {
        if (et_comment_content == null) {
            et_comment_content = (EditText) findViewById(R.id.et_commmet_content_com_norvavel_ule_android_lib);
        }
        if (et_comment_content.getText().toString().trim().equals("")) {
            Toast.makeText(
                    context,
                    context.getText(R.string.input_commmet_contem_com_norvavel_ule_android_lib).toString(),
                    Toast.LENGTH_LONG).show();
        } else {
            getdata(mName, mItemId, mDeliveryOrderId);
        }
    }

    /**
     * Decodes a fresh bitmap on each call; DrawStars calls this once per star, so each image takes
     * five decodes.
     */
    public final Bitmap createImage(Context context, int resource) {

        Bitmap DrawImage = null;

        DrawImage = BitmapFactory.decodeResource(context.getResources(),
                resource);

        return DrawImage;
    }

    /**
     * Draws five stars left to right, 20 px apart at y = 5, on a 100 x 23 bitmap: the first num
     * use star1 and the rest use star3. Example: num = 3 puts star1 at x = 0, 20 and 40 and star3
     * at 60 and 80. num <= 0 gives all star3, and num >= 5 gives all star1.
     */
    public Bitmap DrawStars(int num, Context context) {

        Bitmap bm = Bitmap.createBitmap(100, 23, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        for (int i = 0; i < 5; i++) {
            if (i < num) {

                canvas.drawBitmap(createImage(context, R.drawable.star1_com_norvavel_ule_android_lib),
                        i * 20, 5, null);
            } else {
                canvas.drawBitmap(createImage(context, R.drawable.star3_com_norvavel_ule_android_lib),
                        i * 20, 5, null);
            }

        }
        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();

        return bm;
    }

    @Override
    public IHeaderHandler.HeaderData HeaderData() {
        IHeaderHandler.HeaderData data = new IHeaderHandler.HeaderData();
        data.headerType = IHeaderHandler.HeaderType.DEFUALT;
        data.title = getResources().getString(
                R.string.add_feedback_title_com_norvavel_ule_android_lib);
        return data;
    }

    /**
     * Both handled event codes only drop the EditText reference; any other code is ignored.
     */
    public void UleEventEntry(WGTContainer menu, UleEvent event) {
        switch (event.Event) {
        case 3585:
            releaseResource();
            break;
        case 3587:
            releaseResource();
            break;
        }
    }

    /**
     * Stores the item being reviewed and fills in the header views. The comment box is cleared
     * only while this instance's EditText reference is still set.
     */
    public void getData(OrderItem item, String deliveryOrderId,
            String orderNumber) {
        mName = item.product_name;
        // Appending "" turns item_id into its string form, so 123 becomes "123" for the request.
        mItemId = item.item_id + "";
        mDeliveryOrderId = deliveryOrderId;
        mOrderItem = item;
        setInfo(item, orderNumber);
        if (et_comment_content != null) {
            et_comment_content.setText("");
        }
    }

    /**
     * Needs the layout already inflated into this view. setInfo and setHandler call methods on
     * these fields, so each id must exist in that layout.
     */
    protected void init() {
        comment_title = (TextView) findViewById(R.id.et_comment_title_com_norvavel_ule_android_lib);
        et_comment_product_quality = (RatingBar) findViewById(R.id.et_comment_product_quality_com_norvavel_ule_android_lib);
        et_comment_quality_of_service = (RatingBar) findViewById(R.id.et_comment_quality_of_service_com_norvavel_ule_android_lib);
        et_comment_logistics_quality = (RatingBar) findViewById(R.id.et_comment_logistics_quality_com_norvavel_ule_android_lib);
        et_comment_content = (EditText) findViewById(R.id.et_commmet_content_com_norvavel_ule_android_lib);
        comment_content_submit = (Button) findViewById(R.id.comment_content_submit_com_norvavel_ule_android_lib);
        mPriceTV = (TextView) findViewById(R.id.et_comment_price_com_norvavel_ule_android_lib);
        mLeftPicIMG = (ImageViewEx) findViewById(R.id.etCommnet_leftPic_img_com_norvavel_ule_android_lib);
        mNumbersTV = (TextView) findViewById(R.id.etComment_orderNumber_tv_com_norvavel_ule_android_lib);

    }

    /**
     * Clears this instance's reference only; submit looks the view up again when needed.
     */
    public void releaseResource() {
        et_comment_content = null;
    }

    /**
     * initView calls this once at construction and getData does not. Ratings chosen for one item
     * therefore stay in place when a new item is loaded into the same form.
     */
    protected void setHandler() {
        et_comment_product_quality.setRating(5);
        et_comment_quality_of_service.setRating(5);
        et_comment_logistics_quality.setRating(5);
        comment_content_submit.setOnClickListener(buttonOn);

    }
}
