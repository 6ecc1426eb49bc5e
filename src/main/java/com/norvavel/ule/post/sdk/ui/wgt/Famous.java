/*
 * Shows a pull-to-refresh list of special-zone promotions, loaded page by page from a remote
 * service, and opens a FamousItem detail widget when a row is tapped. The constructors run
 * initView, and a first load is started by the public getData() or a header pull; both go through
 * getData(Page, boolean, boolean), whose Success callback replaces or extends mSpecialZoneItems
 * and then calls setData. setData builds FamousAdapter around that same list object on first use,
 * so later appends reach the adapter by reference. The adapter asks for more through NextPage when
 * getItem reaches a prefetch position, and a failed page request rewinds the Page. getView also
 * records each row's end time in endTimes, which caculateTime reads back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetSpecialZoneService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetSpecialZoneService;
import com.norvavel.ule.common.domain.NewSpecialZoneViewModle;
import com.norvavel.ule.common.domain.SpecialZoneViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.component.PullToRefreshView;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.util.UtilTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Lifestyle(life = 1, refresh = 2, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
public class Famous extends RelativeLayout implements IHeaderHandler,
		onNextPagerListener {

	public final static String DES = "Famous";

	/**
	 * Sent as the page-type argument of every request; nothing here changes it.
	 */
	private String PAGE_TYPE = "1";

	// 更新事件
	public interface onGetUpdateEventListener {
		/**
		 * Fired after every success or failure of a request made with needLoading false, which in
		 * this code is only the header-pull refresh.
		 */
		void onGetUpdateEvent();
	}

	/**
	 * Null until setonGetUpdateEventListener is called; every use is null-checked.
	 */
	onGetUpdateEventListener _l;

	/**
	 * Null means the next setData builds a new adapter and item-click listener and replaces mPage;
	 * getData() and a successful refresh set it to null for that purpose.
	 */
	FamousAdapter mFamousAdapter;
	private ListView mListView;

	private Context context;

	/**
	 * Parses the item start and end strings in the default time zone; an input that does not match
	 * throws ParseException, which getView catches.
	 */
	SimpleDateFormat dataDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM月dd日");
	PullToRefreshView pullToRefreshView;

	/**
	 * Screen width over 480 px, so a 720 px wide screen gives 1.5 and a 6 * scale divider of 9 px.
	 */
	private double scale;

	public Famous(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * _clmId is set after initView, which sends no request, so the first request already carries
	 * it.
	 */
	public Famous(Context context, Action action) {
		super(context);
		initView();
		this._clmId = action.clmid;
	}

	public Famous(Context context) {
		super(context);
		initView();
	}

	/**
	 * _hasData becomes true on the first setData and is never cleared; _counterRunning follows it
	 * and window attach and detach.
	 */
	private boolean _hasData = false;
	private boolean _counterRunning = false;
	private String _clmId = "";

	/**
	 * Maps a row position (boxed Integer) to its end time in milliseconds; filled by getView as
	 * rows are bound.
	 */
	Map endTimes = new HashMap();

	/**
	 * Subtracts a server-adjusted now from the stored end time, e.g. 5000 ms remaining goes to
	 * UtilTools.returnTime and 800 ms gives the expired text; a position with no entry unboxes
	 * null and throws NullPointerException.
	 */
	private String caculateTime(int position) {
		long nowT = System.currentTimeMillis() + sdkcontext.TIME_DIFF;
		long endT = (Long) endTimes.get(position);
		long timeInterval = (endT - nowT);
		return timeInterval > 1000 ? UtilTools.returnTime(timeInterval) : "已到期";
	}

	/**
	 * Counts incoming items whose recommendId matches no item already held, e.g. held {a, b} and
	 * incoming {b, c, d} give 2; mSpecialZoneItems must be non-null and its items' recommendId
	 * non-null.
	 */
	final int checkReferesh(List data) {
		int refereshnum = 0;
		for (int i = 0; i < data.size(); i++) {
			boolean exsit = false;
			for (int j = 0; j < mSpecialZoneItems.size(); j++) {
				if (((SpecialZoneViewModle.SpecialZoneItem) mSpecialZoneItems
						.get(j)).recommendId
						.equals(((SpecialZoneViewModle.SpecialZoneItem) data
								.get(i)).recommendId)) {
					exsit = true;
					break;
				}
			}
			if (!exsit) {
				refereshnum++;
			}
		}
		return refereshnum;
	}

	/**
	 * Current paging state; the adapter is handed this object, and several paths swap it for a new
	 * Page.
	 */
	Page mPage = new Page();

	/**
	 * Asks for page.PageSize rows from offset page.start - 1, so start 1 and size 10 send "0" and
	 * "10"; isReferesh picks the replace path and needLoading picks which completion signal is
	 * sent.
	 */
	final void getData(Page page, final boolean needLoading,
			final boolean isReferesh) {
		AsyncShoppingGetSpecialZoneService t = new AsyncShoppingGetSpecialZoneService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, _clmId
						+ "&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), PAGE_TYPE, ""
						+ (page.start - 1), "" + page.PageSize);

		t.setGetSpecialZoneServiceLinstener(new ShoppingGetSpecialZoneService.GetSpecialZoneServiceLinstener() {

			@Override
			public void Start(httptaskresult res) {

			}

			@Override
			public void Success(httptaskresult res,
					SpecialZoneViewModle SharedViewModle) {
				// Loading-style requests close the shared loading indicator; the refresh path
				// tells the update listener instead.
				if (needLoading) {
					sdkcontext.endLoading();
				} else {
					if (_l != null) {
						_l.onGetUpdateEvent();
					}
				}
				// Only a non-null result with returnCode 0 and a non-empty indexInfo counts as
				// data.
				if (SharedViewModle != null && SharedViewModle.returnCode == 0
						&& SharedViewModle.indexInfo != null
						&& SharedViewModle.indexInfo.size() > 0) {

					if (isReferesh) {
						// Counted before the list is replaced, since checkReferesh compares
						// against the old contents.
						int num = checkReferesh(SharedViewModle.indexInfo);
						if (num > 0) {
							referenceComplete(num);
						} else {
							referenceComplete(0);
						}
						
						// A new list plus a null adapter make setData rebuild the adapter and a
						// fresh Page around exactly this response.
						mSpecialZoneItems = new ArrayList();
						mSpecialZoneItems.addAll(SharedViewModle.indexInfo);
						mFamousAdapter = null;
						setData(SharedViewModle);
					} else {
						// Appends to the list the adapter already reads; setData then clears the
						// adapter's loading flag and redraws, and the last-updated label gets the
						// current time.
						mSpecialZoneItems.addAll(SharedViewModle.indexInfo);
						setData(SharedViewModle);
						String label = UtilTools
								.getCurrentTime(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm"));
						String str = getResources()
								.getString(
										R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
						pullToRefreshView.setLastUpdated(str + label);
					}

				} else {
					// A refresh with no usable data still closes the header and reports no new
					// items.
					if (isReferesh) {
						referenceComplete(0);
					}

				}
			}

			@Override
			public void Failure(httptaskresult res) {
				// Same completion signalling as Success, so the indicator or listener is handled
				// either way.
				if (needLoading) {
					sdkcontext.endLoading();
				} else {
					if (_l != null) {
						_l.onGetUpdateEvent();
					}
				}
				if (isReferesh) {
					referenceComplete(-1);
				} else if (mFamousAdapter != null && page.PageIndex > 1) {
					// The page was advanced for this request: step it back so it is asked again.
					page.PageIndex--;
					page.start -= page.PageSize;
					page.end -= page.PageSize;
					// Clearing the adapter's loading flag lets the next scroll to the prefetch
					// position ask for the same page again.
					mFamousAdapter.setData(null);
				}
			}
		});
		// An exception thrown while starting the request is only printed.
		try {
			t.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts NewSpecialZoneItem entries to SpecialZoneItem, copying image, logo, tag, start, end
	 * and promotion id; other target fields keep their defaults, and a list element of another
	 * type throws ClassCastException.
	 */
	private List getListSpecial(List products) {
		List indexItems = new ArrayList();
		for (Iterator i = products.iterator(); i.hasNext();) {
			NewSpecialZoneViewModle.NewSpecialZoneItem entry = (NewSpecialZoneViewModle.NewSpecialZoneItem) i
					.next();
			SpecialZoneViewModle.SpecialZoneItem item = new SpecialZoneViewModle.SpecialZoneItem();

			item.imgUrl = entry.advertisePic;
			item.logo = entry.brandPic;
			item.title = entry.promotionTag1;

			item.startTime = entry.startTime;
			item.endTime = entry.endTime;

			item.recommendId = entry.promotionId;
			indexItems.add(item);
		}
		return indexItems;
	}

	/**
	 * Climbs the parent chain recursively and returns the first WGTContainer, or null once the
	 * root is passed.
	 */
	final WGTContainer getWGTContainter(ViewParent parent) {
		if (parent == null) {
			return null;
		}
		if (parent instanceof WGTContainer) {
			return (WGTContainer) parent;
		} else {
			return getWGTContainter(parent.getParent());
		}
	}

	/**
	 * The list the adapter reads by reference and item clicks index into; null until getData() or
	 * a successful refresh creates it.
	 */
	List mSpecialZoneItems;

	/**
	 * Inflates the layout into this view and wires the header pull; every constructor calls it
	 * first.
	 */
	private void initView() {
		context = getContext();
		inflate(context, R.layout.famous_com_norvavel_ule_android_lib, this);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.famous_refresh_view_com_norvavel_ule_android_lib);
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A new Page makes the refresh ask for the first page again.
						mPage = new Page();
						getData(mPage, false, true);
					}

				});

		mListView = (ListView) findViewById(R.id.famous_listview_com_norvavel_ule_android_lib);

		scale = this.getResources().getDisplayMetrics().widthPixels / 480.0;

		mListView.setDividerHeight((int) (6 * scale));

		mListView.setVerticalFadingEdgeEnabled(false);

	}

	/**
	 * Closes the header with a last-updated stamp and picks the toast by num: negative for
	 * failure, zero for no new items, positive for the count of new items.
	 */
	final void referenceComplete(int num) {
		String label = UtilTools.getCurrentTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));
		String str = this.getResources()
				.getString(
						R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
		pullToRefreshView.onHeaderRefreshComplete(str + label);
		if (num < 0) {
			Toast.makeText(getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
		} else if (num == 0) {
			Toast.makeText(getContext(), "无新数据", Toast.LENGTH_SHORT).show();
		} else if (num > 0) {
			Toast.makeText(getContext(), num + "条新数据", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The first call for a new list builds and attaches the adapter with a fresh Page; later calls
	 * only update the total and refresh the existing adapter. A null or non-numeric total throws
	 * inside Integer.valueOf and is stored as 0.
	 */
	final void setData(SpecialZoneViewModle data) {
		if (mFamousAdapter == null) {
			mPage = new Page();
			try {
				mPage.total = Integer.valueOf(data.total);
			} catch (Exception e) {
				mPage.total = 0;
			}
			mFamousAdapter = new FamousAdapter(getContext(),
					mSpecialZoneItems);
			mFamousAdapter.setOnNextPageListener(this, mPage);
			mListView.setAdapter(mFamousAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Opens a FamousItem in the nearest container and loads details for the tapped
					// item's recommendId; with no container the tap does nothing.
					WGTContainer con = getWGTContainter(getParent());
					if (con != null) {
						FamousItem wgts = (FamousItem) con.Add(FamousItem.class);
						if (wgts != null) {
							wgts.getData(
									((SpecialZoneViewModle.SpecialZoneItem) mSpecialZoneItems
											.get(position)).recommendId,
									"main");
						}
					}
				}

			});
		} else {
			try {
				mPage.total = Integer.valueOf(data.total);
			} catch (Exception e) {
				mPage.total = 0;
			}
			// The items are already in the shared list, so passing null only clears the loading
			// flag before the redraw.
			mFamousAdapter.setData(null);
			mFamousAdapter.notifyDataSetChanged();
		}
		// Set only on the first data arrival; onAttachedToWindow handles later re-attachment.
		if (!_hasData && !_counterRunning) {
			_counterRunning = true;
		}
		_hasData = true;

	}

	/**
	 * Header shows a back label and the special-zone title, both from string resources.
	 */
	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.textLeft = this.getResources().getString(
				R.string.header_back_com_norvavel_ule_android_lib);
		data.title = this.getResources().getString(
				R.string.special_title_com_norvavel_ule_android_lib);
		return data;
	}

	/**
	 * Called by the adapter with the Page it was given; a request goes out only while PageIndex is
	 * below PageCount, e.g. index 1 of 3 proceeds and 3 of 3 stops.
	 */
	@Override
	public void NextPage(Page page) {

		this.mPage = page;
		if (this.mPage.PageIndex < (int) this.mPage.PageCount()) {

			// Posted so the page increase, toast and request run on the view's message queue after
			// the adapter call returns.
			post(new Runnable() {
				@Override
				public void run() {
					mPage.increase();
					Toast.makeText(getContext(),
							mPage.PageIndex + "/" + mPage.PageCount(),
							Toast.LENGTH_SHORT).show();
					getData(mPage, true, false);
				}
			});

		}
	}

	/**
	 * Starts a fresh load: empty list, adapter detached from the ListView, first page requested
	 * with the loading indicator.
	 */
	public void getData() {
		mSpecialZoneItems = new ArrayList();
		// The adapter must be rebuilt around the new list, so setData creates it afresh.
		mFamousAdapter = null;
		mListView.setAdapter(null);
		mPage = new Page();
		getData(mPage, true, false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Sets the flag again when a view that already has data is re-attached.
		if (_hasData && !_counterRunning) {
			_counterRunning = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (_hasData) {
			_counterRunning = false;
		}
	}

	/**
	 * Installs an empty adapter whose list is separate from mSpecialZoneItems, with a new Page
	 * whose total is 0.
	 */
	public void reset() {
		mPage = new Page();
		mPage.total = 0;
		mFamousAdapter = new FamousAdapter(getContext(),
				new ArrayList());
		mFamousAdapter.setOnNextPageListener(this, mPage);
		mListView.setAdapter(mFamousAdapter);
	}

	// 更新事件
	public void setonGetUpdateEventListener(onGetUpdateEventListener listen) {
		_l = listen;
	}

	/**
	 * Builds each row in code and binds it from the list it was given, staging extra pages through
	 * setData and asking for more through the next-page listener.
	 */
	public class FamousAdapter extends BaseAdapter {

		private List mIndexItems;

		Context mContext;

		public FamousAdapter(Context context, List indexItems) {
			super();
			this.mContext = context;
			mIndexItems = indexItems;
		}

		/**
		 * loading is true from a next-page request until setData is called, so at most one request
		 * is pending.
		 */
		private Page page;
		private boolean loading = false;

		private onNextPagerListener nextpagelistener = null;

		/**
		 * Items already staged are installed first; a request goes out only if nothing was staged,
		 * none is pending and a listener is set.
		 */
		private void fetchNextPage() {
			if (!installData()) {
				if (!loading) {
					if (nextpagelistener != null) {
						loading = true;
						nextpagelistener.NextPage(page);
					}
				}
			}
		}

		private List _data;

		/**
		 * Moves staged items from the front of _data into the shown list in order, emptying _data,
		 * and reports whether anything moved; elements must be SpecialZoneItem.
		 */
		private boolean installData() {
			if (_data != null && _data.size() != 0) {
				while (_data.size() > 0) {
					mIndexItems
							.add((SpecialZoneViewModle.SpecialZoneItem) _data.remove(0));
				}
				return true;
			}
			return false;
		}

		/**
		 * Scales to the screen width and keeps the aspect ratio, e.g. a 640x240 bitmap on a 1080
		 * px screen becomes 1080x405; the drawable must be a BitmapDrawable with non-zero width.
		 */
		public Bitmap createBitmapFromDrawable(Context context,
				final Drawable drawable) {
			BitmapDrawable db = (BitmapDrawable) drawable;
			Bitmap bm = db.getBitmap();
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int originWidth = bm.getWidth();

			int originHeight = bm.getHeight();
			int destHeight = screenWidth * originHeight / originWidth;

			Bitmap destbm = Bitmap.createScaledBitmap(bm, screenWidth, destHeight,
					true);
			return destbm;
		}

		/**
		 * Scales to exactly width by height without keeping the aspect ratio.
		 */
		public Bitmap createBitmapFromDrawable(final Drawable drawable, int width,
				int height) {
			BitmapDrawable db = (BitmapDrawable) drawable;
			Bitmap bm = db.getBitmap();
			int destbm_width = width;
			int destbm_heigth = height;
			Bitmap destbm = Bitmap.createScaledBitmap(bm, destbm_width,
					destbm_heigth, true);
			return destbm;
		}

		/**
		 * The attached row is a white horizontal layout holding one FrameLayout: the banner image
		 * with a half-transparent bar laid over its bottom edge, holding the title and date texts.
		 */
		public View createView(ViewHolder holder) {
			int screenwidth = Famous.this.getResources().getDisplayMetrics().widthPixels;

			double scale = screenwidth / 480.0;
			Log.d("FamousWGT FamousAdapter createView", "scale: " + scale);

			LinearLayout layout = new LinearLayout(Famous.this.getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);		

			// Banner height keeps a 180:426 ratio to screen width, e.g. 1080 px gives 456 px.
			int imgviewheigth = Famous.this.getContext().getResources().getDisplayMetrics().widthPixels * 180 / 426;

			AbsListView.LayoutParams paramsaa = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(paramsaa);

			layout.setBackgroundColor(Color.WHITE);

			// The left column is built and bound but not attached to the row
			LinearLayout left_layout = new LinearLayout(Famous.this.getContext());
			left_layout.setOrientation(LinearLayout.VERTICAL);
			left_layout.setLayoutParams(new LinearLayout.LayoutParams(
					screenwidth / 3, LayoutParams.MATCH_PARENT));

			LinearLayout logo_layout = new LinearLayout(Famous.this.getContext());
			logo_layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (60 * scale)));
			left_layout.addView(logo_layout);

			ImageViewEx logo_ImageView = new ImageViewEx(Famous.this.getContext());
			logo_ImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			logo_ImageView.setReset(1);
			logo_ImageView.setImageAnimation(1);

			holder.logo_ImageView = logo_ImageView;

			logo_layout.addView(logo_ImageView);

			LinearLayout title_layout = new LinearLayout(Famous.this.getContext());
			title_layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (20 * scale)));
			left_layout.addView(title_layout);

			TextView title_TextView = new TextView(Famous.this.getContext());
			title_TextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			title_TextView.setSingleLine();
			title_TextView.setGravity(Gravity.CENTER);

			// Sizes are given in scaled pixels and converted to sp, since setTextSize reads sp.
			title_TextView.setTextSize(UtilTools.px2sp(Famous.this.getContext(),
					(float) (14 * scale)));

			title_TextView.setTextColor(0xFF666666);

			title_TextView.setEllipsize(TextUtils.TruncateAt.END);

			holder.title_TextView = title_TextView;
			title_layout.addView(title_TextView);

			LinearLayout des_layout = new LinearLayout(Famous.this.getContext());
			des_layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (20 * scale)));
			left_layout.addView(des_layout);

			TextView description_TextView = new TextView(Famous.this.getContext());
			description_TextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			description_TextView.setSingleLine();
			description_TextView.setGravity(Gravity.CENTER);

			description_TextView.setTextSize(UtilTools.px2sp(Famous.this.getContext(),
					(float) (14 * scale)));

			description_TextView.setTextColor(0xFFFF0000);

			description_TextView.setEllipsize(TextUtils.TruncateAt.END);

			holder.description_TextView = description_TextView;

			des_layout.addView(description_TextView);

			LinearLayout discount_layout = new LinearLayout(Famous.this.getContext());
			discount_layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (30 * scale)));
			discount_layout.setGravity(Gravity.CENTER);
			discount_layout.setOrientation(LinearLayout.HORIZONTAL);
			left_layout.addView(discount_layout);

			TextView discount_TextView = new TextView(Famous.this.getContext());
			discount_TextView.setLayoutParams(new LinearLayout.LayoutParams(
					screenwidth / 6, LayoutParams.MATCH_PARENT));
			discount_TextView.setSingleLine();
			discount_TextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

			discount_TextView.setTextSize(UtilTools.px2sp(Famous.this.getContext(),
					(float) (26 * scale)));

			discount_TextView.setTextColor(0xFFD94F8C);

			holder.discount_TextView = discount_TextView;
			discount_layout.addView(discount_TextView);

			TextView discount_suffix_TextView = new TextView(Famous.this.getContext());
			discount_suffix_TextView.setLayoutParams(new LinearLayout.LayoutParams(
					screenwidth / 6, LayoutParams.MATCH_PARENT));
			discount_suffix_TextView.setSingleLine();
			discount_suffix_TextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

			discount_suffix_TextView.setTextSize(UtilTools.px2sp(
					Famous.this.getContext(), (float) (14 * scale)));

			discount_suffix_TextView.setTextColor(0xFF666666);
			discount_suffix_TextView
					.setText(R.string.discount_suffix_com_norvavel_ule_android_lib);
			discount_layout.addView(discount_suffix_TextView);

			LinearLayout date_layout = new LinearLayout(Famous.this.getContext());
			date_layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (20 * scale)));
			left_layout.addView(date_layout);

			TextView date_TextView = new TextView(Famous.this.getContext());
			date_TextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			date_TextView.setSingleLine();
			date_TextView.setGravity(Gravity.RIGHT | Gravity.CENTER);
			date_TextView.setEllipsize(TextUtils.TruncateAt.END);
			date_TextView.setTextColor(0xffffffff);// white
			date_TextView.setPadding((int) (7 * scale), 0, 0, 0);

			holder.date_TextView = date_TextView;

			FrameLayout layout1 = new FrameLayout(Famous.this.getContext());
			layout1.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layout.addView(layout1);

			ImageViewEx imgview = new ImageViewEx(Famous.this.getContext());
			imgview.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, imgviewheigth));
			imgview.setImageAnimation(1);
			imgview.setPadding(0, (int) (2 * scale), 0, 0);
			imgview.setScaleType(ImageView.ScaleType.FIT_XY);

			holder.imageView = imgview;
			layout1.addView(imgview);

			LinearLayout layout2 = new LinearLayout(Famous.this.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (30 * scale));
			params.gravity = Gravity.BOTTOM;
			layout2.setLayoutParams(params);
			// Translucent black behind the overlay text so the white text stays readable on the
			// image.
			layout2.setBackgroundColor(0x7F000000);
			layout2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			layout2.setPadding((int) (9 * scale), 0, 0, 0);
			layout1.addView(layout2);

			ImageView image = new ImageView(Famous.this.getContext());
			image.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (18 * scale), (int) (18 * scale)));
			image.setImageResource(R.drawable.famous_time_com_norvavel_ule_android_lib);

			TextView time_textView = new TextView(Famous.this.getContext());
			time_textView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			time_textView.setEllipsize(TextUtils.TruncateAt.END);
			time_textView.setSingleLine();
			time_textView.setTextColor(0xffffffff);
			time_textView.setPadding((int) (5 * scale), 0, 0, 0);
			holder.time_textView = time_textView;
			layout2.addView(time_textView);

			// Date text follows the title text in the overlay bar.
			layout2.addView(date_TextView);
			return layout;
		}

		/**
		 * Stored as each row's tag so a recycled row can be rebound without rebuilding it.
		 */
		public class ViewHolder {

			public TextView title_TextView;
			public TextView description_TextView;
			public TextView discount_TextView;
			public TextView date_TextView;
			public ImageViewEx logo_ImageView;
			public TextView time_textView;
			public ImageViewEx imageView;

		}

		@Override
		public int getCount() {
			return mIndexItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Reaching the prefetch position requests the next page
			if (position == getCount() - 1 - page.prenum) {
				fetchNextPage();
			}
			return mIndexItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			getItem(position);
			new View(Famous.this.getContext());
			ViewHolder holder;
			// A recycled view is reused only if it carries a holder; otherwise a new row is built.
			if (null == convertView || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = createView(holder);
				convertView.setTag(holder);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
				holder = (ViewHolder) convertView.getTag();
			}

			holder.logo_ImageView
					.SetRemoteImgUrl(
							((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
									.get(position))).logo, imagataskbase.ImageType.O);
			holder.title_TextView
					.setText(((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
							.get(position))).brand);
			;
			holder.description_TextView
					.setText(((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
							.get(position))).description);
			holder.discount_TextView
					.setText(((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
							.get(position))).discount);

			// A failed parse is printed and leaves any earlier end time for this position in
			// place.
			try {
				long endT = Famous.this.dataDateFormat.parse(
						((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
								.get(position))).endTime).getTime();
				Famous.this.endTimes.put(position, endT);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Downloaded banners are scaled to the screen width before display.
			holder.imageView
					.setOnImageLoadCallback(new ImageViewEx.OnImageLoadCallback() {
						@Override
						public Bitmap handleBitmap(Drawable drawable) {
							return createBitmapFromDrawable(mContext, drawable);
						}
					});

			holder.imageView
					.SetRemoteImgUrl(
							((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
									.get(position))).imgUrl, imagataskbase.ImageType.O);

			// Shows the range as two month-day values joined by "-"; a parse failure skips
			// setText, so the view keeps its previous text.
			try {
				long startT = Famous.this.dataDateFormat.parse(
						((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
								.get(position))).startTime).getTime();
				long endT = Famous.this.dataDateFormat.parse(
						((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
								.get(position))).endTime).getTime();

				holder.date_TextView.setText(Famous.this.displayDateFormat.format(new Date(startT))
						+ "-" + Famous.this.displayDateFormat.format(new Date(endT)));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The overlay bar's main text is the item title.
			holder.time_textView
					.setText(((SpecialZoneViewModle.SpecialZoneItem) (mIndexItems
							.get(position))).title);
			;

			return convertView;
		}

		/**
		 * A null or empty list installs nothing; either way the pending-request flag is cleared so
		 * paging can resume.
		 */
		public void setData(List data) {
			_data = data;

			installData();
			loading = false;
		}

		/**
		 * A null listener or page leaves the earlier pair in place.
		 */
		public void setOnNextPageListener(onNextPagerListener nextpagelistener,
				Page page) {
			if (nextpagelistener == null) {
				return;
			}
			if (page == null) {
				return;
			}
			this.nextpagelistener = nextpagelistener;
			this.page = page;

		}

	}

}
