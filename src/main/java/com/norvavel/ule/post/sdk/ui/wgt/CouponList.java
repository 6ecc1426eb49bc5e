/*
 * A two-tab coupon panel shows current and expired coupons in a ViewPager, with a tab row whose
 * indicator slides between the tabs. mhashMapStore links each tab TextView to its indicator
 * layout, and current tracks the selected tab; a tab click and a page swipe both run the slide
 * animation and recolour the tab text. The pager's pages come from mPageListStore, which setPay
 * refills with two fresh CouponListItem views and then signals the adapter. HeaderData supplies
 * the panel title to the surrounding header, and UleEventEntry is the method named in the class
 * annotation.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.component.CouponListItem;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@Lifestyle(life = 0, refresh = 2, trace = 0)
@HeadFootVisibility(head = 0, foot = 2)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
public class CouponList extends RelativeLayout implements IHeaderHandler {
    public static final String DES = "CouponList";

    public CouponList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    /**
     * Slide duration of the tab indicator, in milliseconds.
     */
    private final int ANIMADURING = 300;
    private LinearLayout mNowLLY;
    TextView mNowTV;
    TextView mHistoryTV;
    private LinearLayout mHistoryLLy;
    ViewPager mViewPager;
    View current;
    /**
     * Keys are the two tab TextViews, values their indicator layouts; filled once in initView.
     */
    HashMap mhashMapStore = new HashMap();
    /**
     * Page views in pager order: index 0 current coupons, index 1 expired coupons.
     */
    List mPageListStore = new LinkedList();
    private Context mContext;
    private CouponListItem mNowCouponList;
    private CouponListItem mExpireCouponList;
    private boolean isPay;
    /**
     * <p>
     * Title:PagerAdapter 的 pager 特殊用法，在现在的页面的上自加 view,类似viewflip
     * </P>
     */
    private PagerAdapter mPage = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Page count follows the store, so the pager shows nothing until setPay has filled it.
            return mPageListStore.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) mPageListStore.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Views still in the store keep their index; views dropped by setPay return
            // POSITION_NONE, so notifyDataSetChanged removes them through destroyItem and
            // instantiates the new ones.
            int index = mPageListStore.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    };

    public CouponList(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(
                R.layout.couponlist_layout_com_norvavel_ule_android_lib, this);
        mNowLLY = (LinearLayout) findViewById(R.id.couponList_now_lly_com_norvavel_ule_android_lib);
        mNowTV = (TextView) findViewById(R.id.couponList_now_tv_com_norvavel_ule_android_lib);
        mHistoryTV = (TextView) findViewById(R.id.couponList_history_tv_com_norvavel_ule_android_lib);
        mHistoryLLy = (LinearLayout) findViewById(R.id.couponList_history_lly_com_norvavel_ule_android_lib);
        mViewPager = (ViewPager) findViewById(R.id.couponList_viewpager_com_norvavel_ule_android_lib);
        mhashMapStore.put(mNowTV, mNowLLY);
        mhashMapStore.put(mHistoryTV, mHistoryLLy);
        // The current-coupons tab starts selected, so the first slide measures from its indicator.
        current = mNowTV;
        setHandler();
    }

    /**
     * 切换动画
     *
     * @param view
     */
    final void onTranslateEvent(final View view) {
        TranslateAnimation mTranslate;
        // Moves the selected indicator horizontally by the gap between the two indicators' left
        // edges; for example, lefts of 0 and 360 give a slide of 360 pixels.
        mTranslate = new TranslateAnimation(0, ((View) mhashMapStore.get(view))
                .getLeft()
                - ((View) mhashMapStore.get(current)).getLeft(), 0, 0);
        mTranslate.setInterpolator(new AccelerateInterpolator());
        mTranslate.setDuration(ANIMADURING);
        // The indicator snaps back after the slide; the switch is made by visibility in
        // onAnimationEnd instead.
        mTranslate.setFillAfter(false);
        mTranslate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ((View) mhashMapStore.get(current)).setVisibility(View.INVISIBLE);
                // current changes only when the animation ends, so a second event before then
                // still measures from the old tab.
                current = view;
                ((View) mhashMapStore.get(current)).setVisibility(View.VISIBLE);
            }
        });

        View markView = ((View) mhashMapStore.get(current));
        markView.startAnimation(mTranslate);
    }

    /**
     * 刷新文本颜色
     *
     * @param view
     */
    final void refreshTextColor(View view) {
        // The selected tab is drawn white and the other in the unselected colour.
        if (view == mNowTV) {
            mNowTV.setTextColor(getResources().getColor(
                    R.color.white_com_norvavel_ule_android_lib));
            mHistoryTV
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.innermail_noChoose_com_norvavel_ule_android_lib));
        } else {
            mNowTV
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.innermail_noChoose_com_norvavel_ule_android_lib));
            mHistoryTV.setTextColor(getResources().getColor(
                    R.color.white_com_norvavel_ule_android_lib));
        }
    }

    /**
     * 上下页切换
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mNowTV) {
                onTranslateEvent(v);
                // When the page actually changes, setCurrentItem also fires onPageSelected, which
                // runs the slide and colour refresh again for the same tab.
                mViewPager.setCurrentItem(0);
            } else if (v == mHistoryTV) {
                onTranslateEvent(v);
                mViewPager.setCurrentItem(1);
            }
            refreshTextColor(v);
        }
    };

    private void setHandler() {
        mNowTV.setOnClickListener(onClick);
        mHistoryTV.setOnClickListener(onClick);
        mViewPager.setAdapter(mPage);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                View view = null;
                // Only pages 0 and 1 map to a tab; any other index leaves the tabs unchanged.
                if (arg0 == 1) {
                    onTranslateEvent(mHistoryTV);
                    view = mHistoryTV;

                } else if (arg0 == 0) {
                    onTranslateEvent(mNowTV);
                    view = mNowTV;

                }
                if (view != null) {
                    refreshTextColor(view);
                }
            }
        });

    }

    /**
     * 设置优惠券弹层头部数据
     */
    @Override
    public HeaderData HeaderData() {
        HeaderData mHeaderData = new HeaderData();
        // Only the title is set; other header fields keep their defaults.
        mHeaderData.title = mContext.getResources().getString(R.string.couponList_title_com_norvavel_ule_android_lib);
        return mHeaderData;
    }

    @SuppressWarnings("rawtypes")
    public void UleEventEntry(WGTContainer wgt, UleEvent event) {
        switch (event.Event) {

        }
    }

    /**
     * Each setPay call replaces the two pages. The current page shows the given list, and the
     * expired page loads with 1 and false regardless of isPay.
     */
    public void setPay(List couponList, boolean isPay) {
        mNowCouponList = new CouponListItem(mContext);
        mNowCouponList.getData(couponList, isPay);

        mExpireCouponList = new CouponListItem(mContext);
        mExpireCouponList.getData(1, false);
        // The old page views are dropped and replaced in the fixed order current then expired,
        // matching the indices the tab clicks select.
        mPageListStore.clear();
        mPageListStore.add(mNowCouponList);
        mPageListStore.add(mExpireCouponList);
        mPage.notifyDataSetChanged();
    }

    public void setPay(boolean isPay) {
        mNowCouponList = new CouponListItem(mContext);
        // The number passed to each page equals its position in the pager, 0 for current and 1 for
        // expired, and both pages receive isPay.
        mNowCouponList.getData(0, isPay);

        mExpireCouponList = new CouponListItem(mContext);
        mExpireCouponList.getData(1, isPay);
        mPageListStore.clear();
        mPageListStore.add(mNowCouponList);
        mPageListStore.add(mExpireCouponList);
        mPage.notifyDataSetChanged();
    }


}
