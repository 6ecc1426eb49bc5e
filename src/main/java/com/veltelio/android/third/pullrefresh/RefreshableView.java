/*
 * A LinearLayout that puts an inflated header above its content and lets the user drag it down to
 * refresh the list or grid owned by FirstActivity. After a layout change, onLayout hides the
 * header with a negative top margin equal to its height and registers this view as the touch
 * listener of goodsList or goodsGrid, chosen by displayMode. onTouch uses setIsAbleToPull to check
 * that the list is at its top, moves the header by half the drag distance, switches between pull
 * and release states, and on lift starts a LoadTask or a RefreshTask. updateHeader redraws only
 * when the state differs from lastState, and updateTimeText shows the age of the last refresh
 * stored in MainActivity.prefs under a key built from pullId.
 */
package com.veltelio.android.third.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;
import com.veltelio.android.subscription.ui.activity.FirstActivity;
import com.veltelio.android.subscription.ui.activity.MainActivity;

/**
 * 下拉刷新控件
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener

{
	/**
	 * Static, so every instance shares it; set by setRefreshListener and appended to the
	 * "updated_at" preference key.
	 */
	public static int pullId = -1;

	/**
	 * Header states: 0 and 1 are set while dragging, 2 freezes the header during a drag, and 3 is
	 * the initial state.
	 */
	static final int STATUS_PULL_TO_REFRESH = 0;
	static final int STATUS_RELEASE_TO_REFRESH = 1;
	static final int STATUS_REFRESHING = 2;
	static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * 存放当前下拉刷新控件状态的常量
	 * 
	 * <p>
	 * <strong>下拉状态</strong>--->当前View的高度小于最小高度<br>
	 * <strong>释放状态</strong>--->当前View的高度大于最小高度<br>
	 * <strong>正在刷新状态</strong>--->正在下载，更新数据<br>
	 * <strong>完成刷新状态</strong>--->完成刷新，默认初始化状态,其实和<strong>下拉状态</strong>一样
	 * </p>
	 * 
	 */
	int refreshState = 3;

	/**
	 * 上一次的状态
	 */
	private int lastState = refreshState;
	/**
	 * 下拉刷新控件的布局文件
	 */
	public View headerView;

	/**
	 * 进度条控件，表示正在更新或是刷新
	 */
	private ProgressBar progressBar;

	/**
	 * 本示例中定义为箭头，效果是向上的箭头已在上面，表示下拉。向下的箭头已在下面，表示释放
	 */
	private ImageView arrowView;

	/**
	 * 描述文字控件
	 */
	private TextView descriptionText;

	/**
	 * 更新时间控件
	 */
	private TextView updatedText;

	//隐藏高度
	int hiddenTopMargin;

	/**
	 * The header's own layout params, changed in place and then reapplied; assigned in onLayout or
	 * initHeader.
	 */
	ViewGroup.MarginLayoutParams headerParams;

	/**
	 * 当前View左上右下的位置
	 */
	private int left, top, right, bottom;

	/**
	 * Milliseconds read from preferences; -1 means no refresh has been recorded.
	 */
	private long lastUpdated;

	/**
	 * 是否可以下拉：列表滑动到顶部或列表为空时为true，否则为false。
	 */
	private boolean ableToPull;

	/**
	 * 按下时的Y值
	 */
	private float touchStartY;

	// 系统认定为滑动的最小距离
	private int touchSlop;

	/**
	 * Calls updateTimeText here, so MainActivity.prefs must already exist when this view is
	 * inflated. The header is added at index 0 so it sits first in the vertical layout.
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 加载下拉刷新控件的布局
		headerView = LayoutInflater.from(context).inflate(
				Layout.pull_to_refresh, null, true);

		progressBar = (ProgressBar) headerView.findViewById(Id.progress_bar);
		arrowView = (ImageView) headerView.findViewById(Id.arrow);
		descriptionText = (TextView) headerView.findViewById(Id.description);
		updatedText = (TextView) headerView.findViewById(Id.updated_at);

		// The smallest finger movement the platform treats as a scroll; shorter drags are passed
		// on to the list.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateTimeText();

		setOrientation(VERTICAL);
		addView(headerView, 0);
	}

	/**
	 * 线程睡眠
	 * @param sleepTime 睡眠时间
	 */
	final void pause(int sleepTime) {
		// Blocks the calling thread; an interruption is printed and the sleep simply ends early.
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新头信息（根据刷新状态）
	 */
	final void updateHeader() {
		// Does nothing unless the state changed since lastState was saved, so repeated move events
		// do not restart the arrow animation.
		if (lastState != refreshState) {
			if (refreshState == STATUS_PULL_TO_REFRESH) {
				descriptionText.setText(getResources().getString(
						StringIds.pull_to_refresh));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (refreshState == STATUS_RELEASE_TO_REFRESH) {
				descriptionText.setText(getResources().getString(
						StringIds.release_to_refresh));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (refreshState == STATUS_REFRESHING) {
				descriptionText.setText(getResources().getString(
						StringIds.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				// The animation is cleared before hiding, because fillAfter would otherwise keep
				// the last rotation applied.
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
			}
			updateTimeText();
		}
	}

	/**
	 * 让箭头绕其中心点旋转
	 */
	private void rotateArrow() {
		// The pivot is the arrow's centre, from its current width and height.
		float pishu = 0, pivotY = 0, fromDegrees = 0, toDegrees = 0;
		pishu = arrowView.getWidth() / 2f;
		pivotY = arrowView.getHeight() / 2f;
		fromDegrees = 0f;
		toDegrees = 0f;
		// Entering pull state turns the arrow from 180 to 360 degrees, and release turns it from 0
		// to 180, so each change flips it back or forth.
		if (refreshState == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (refreshState == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		// 参数分别为开始旋转的角度，结束时的角度，中心点的X，Y值
		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees,
				toDegrees, pishu, pivotY);
		rotateAnim.setDuration(100L);
		/**
		 * 是否保持动画结束时的状态
		 */
		rotateAnim.setFillAfter(true);
		arrowView.startAnimation(rotateAnim);
	}

	/**
	 * 根据上次刷新的时间，更新更新时间的text
	 */
	private void updateTimeText() {
		lastUpdated = MainActivity.prefs.getLong("updated_at" + pullId, -1L);
		// lastUpdated为上次刷新的时间
		String timeDesc = "";
		// 当前的时间与上次更新的时间的差值
		long timeInterval = System.currentTimeMillis() - lastUpdated;

		// Months are counted as 30 days and years as 360. For example, 150000 ms gives
		// 150000/60000 = 2 minutes, and 40 days (3456000000 ms) gives 1 month. A negative interval
		// means the stored time is later than the clock.
		if (lastUpdated == -1L)
			timeDesc = getResources().getString(StringIds.not_updated_yet);
		else if (timeInterval < 0L)
			timeDesc = getResources().getString(StringIds.time_error);

		// 控件刚刚更新
		else if (timeInterval < 60000L)
			timeDesc = getResources().getString(StringIds.updated_just_now);

		// 分钟前
		else if (timeInterval < 3600000L) {
			timeDesc = String.format(getResources().getString(StringIds.updated_at),
					timeInterval / 60000L + "分钟"); // 控件更新了多少分钟
		}

		// 小时前
		else if (timeInterval < 86400000L) {
			timeDesc = String.format(getResources().getString(StringIds.updated_at),
					timeInterval / 3600000L + "小时");

		}
		// 天前
		else if (timeInterval < 2592000000L) {
			timeDesc = String.format(getResources().getString(StringIds.updated_at),
					timeInterval / 86400000L + "天");

		}
		// 月前
		else if (timeInterval < 31104000000L) {
			timeDesc = String.format(getResources().getString(StringIds.updated_at),
					timeInterval / 2592000000L + "个月");

		} else {
			timeDesc = String.format(getResources().getString(StringIds.updated_at),
					timeInterval / 31104000000L + "年");
		}
		updatedText.setText(timeDesc);
	}

	/**
	 * 根据当前列表的滚动位置判断是否可以开始下拉
	 * @param event 事件源
	 */

	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = null;
		// displayMode 0 means the list is shown; any other value means the grid.
		if (FirstActivity.displayMode == 0) {
			firstChild = FirstActivity.goodsList.getChildAt(0);
		} else {
			firstChild = FirstActivity.goodsGrid.getChildAt(0);
		}
		if (firstChild != null) {
			int firstVisiblePos = FirstActivity.displayMode == 0 ? FirstActivity.goodsList.getFirstVisiblePosition() : FirstActivity.goodsGrid.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				// The start Y is recorded only when pulling first becomes possible, so the drag
				// distance counts from where the list reached its top.
				if (!ableToPull) {
					touchStartY = event.getRawY();
				}
				// 如果首个元素的上边缘，距离父布局值为0，就说明ListView滚动到了最顶部
				ableToPull = true;
			} else {
				// 列表没有滚动到顶部，需要隐藏刷新头
				if (headerParams.topMargin != hiddenTopMargin) {
					headerParams.topMargin = hiddenTopMargin;
					headerView.setLayoutParams(headerParams);
				}
				ableToPull = false;
			}
		} else {
			// 如果ListView中没有元素，也应该允许下拉刷新
			ableToPull = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.left = l;
		this.top = t;
		this.right = r;
		this.bottom = b;

		System.out.println(left + "\n" + top + "\n" + right + "\n" + bottom
				+ "\n");
		System.out.println(changed);
		super.onLayout(changed, l, t, r, b);
		// Setup runs only when the bounds changed, because the header's measured height is needed
		// for the hidden margin.
		if (changed) {
			// 将刷新头向上偏移自身高度，使其隐藏
			hiddenTopMargin = -headerView.getHeight();
			headerParams = (MarginLayoutParams) headerView.getLayoutParams();
			headerParams.topMargin = hiddenTopMargin;
			// A RefreshTask is started right after the header is hidden.
			new RefreshTask(this).execute();
			// 为当前显示的列表设置触摸监听器
			if (FirstActivity.displayMode == 0) {
				FirstActivity.goodsList.setOnTouchListener(this);
			} else {
				FirstActivity.goodsGrid.setOnTouchListener(this);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		// 可以刷新操作
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float currentY = event.getRawY();
				// 计算出滑动的距离
				int moveDistance = (int) (currentY - touchStartY);
				// 向上滑动且刷新头已隐藏，或者移动距离小于最小滑动距离时，不处理该事件
				if (moveDistance <= 0
						&& headerParams.topMargin <= hiddenTopMargin
						|| moveDistance < touchSlop) {
					return false;
				}
				if (refreshState != STATUS_REFRESHING) {// 当前界面没有处于刷新状态
					// The state is chosen from the margin before this move is applied, so it lags
					// one event behind.
					if (headerParams.topMargin > 0) {
						refreshState = STATUS_RELEASE_TO_REFRESH;
					} else {
						refreshState = STATUS_PULL_TO_REFRESH;
					}
					// 向下滑动刷新头
					headerParams.topMargin = (moveDistance / 2) + hiddenTopMargin;
					headerView.setLayoutParams(headerParams);
				}
				break;
			// Any other action, such as the finger lifting, ends the drag: release state starts a
			// LoadTask and pull state starts a RefreshTask.
			default:
				if (refreshState == STATUS_RELEASE_TO_REFRESH) {
					// 松手时如果处于释放刷新状态
					new LoadTask(this).execute();
				} else if (refreshState == STATUS_PULL_TO_REFRESH) {
					// 松手时如果处于下拉刷新状态
					new RefreshTask(this).execute();
				}
				break;
			}
			// 处于下拉状态或者释放状态时，更新刷新头并消费该事件
			if (refreshState == STATUS_PULL_TO_REFRESH
					|| refreshState == STATUS_RELEASE_TO_REFRESH) {
				updateHeader();
				
				// The list's pressed and focus states are turned off so no item stays highlighted
				// while the header is dragged.
				if (FirstActivity.displayMode == 0) {
					FirstActivity.goodsList.setPressed(false);
					FirstActivity.goodsList.setFocusable(false);
					FirstActivity.goodsList.setFocusableInTouchMode(false);
				} else {
					FirstActivity.goodsGrid.setPressed(false);
					FirstActivity.goodsGrid.setFocusable(false);
					FirstActivity.goodsGrid.setFocusableInTouchMode(false);
				}

				// 保存当前状态
				lastState = refreshState;
				return true;
			}
		}
		// Returning false lets the list scroll normally.
		return false;
	}

	/**
	 * Repeats the onLayout header setup without starting a RefreshTask. The header must already be
	 * measured, or its height is 0 and it is not hidden.
	 */
	public void initHeader() {
		System.out.println("onLayout is called by myself!");
		hiddenTopMargin = -headerView.getHeight();
		headerParams = (MarginLayoutParams) headerView.getLayoutParams();
		headerParams.topMargin = hiddenTopMargin;
		if (FirstActivity.displayMode == 0) {
			FirstActivity.goodsList.setOnTouchListener(this);
		} else {
			FirstActivity.goodsGrid.setOnTouchListener(this);
		}
	}
	
	RefreshListener listener;
	
	/**
	 * pullId is static, so the last call decides the preference key for every instance.
	 */
	public void setRefreshListener(RefreshListener lizener, int id)
	{
		listener = lizener;
		pullId = id;
	}

	/**
	 * Forces the finished state before starting a RefreshTask, whatever drag state was current.
	 */
	public void startRefresh()
	{
		refreshState = STATUS_REFRESH_FINISHED;
		new RefreshTask(this).execute();
	}
}
