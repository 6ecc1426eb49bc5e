/*
 * Builds and drives the native view of an "emp-panel" model. creatUi picks the native widget from
 * the "overflow" property: a vertical, horizontal or two-way scroll view wrapped around a
 * horizontal EmpLinerLayout, or that linear layout on its own. render then applies layout, scroll
 * bar, bounce and alignment properties to the linear layout, sends afterRender on layout passes
 * and gathers the panel's event names. createLayoutParams sends each child either to the linear
 * layout or, for "relative" position, to an absolute layout that is built lazily and takes over
 * the linear layout's children and place. The scroll and move methods cast the native widget to
 * the type that overflow chose, so each one only works on a panel created with the matching
 * overflow.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil;
import com.pfpj.mobile.push.NavDeviceUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpAbsoluteLayout;
import com.peldelia.emp.client.core.nativeui.EmpLinerLayout;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.IMoveable;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class NativePanel extends BaseContainerUIModel implements Serializable {
	
	/**
	 * Container that children are added to; getNativeView replaces it with a fresh layout and
	 * getAbsoluteLayout swaps in a new one nested in the absolute layout.
	 */
	private LinearLayout linearLayout = null;
	
	/**
	 * Stays null until the first "relative" child asks for it, then is built once and kept.
	 */
	private AbsoluteLayout absoluteLayout = null;
	
	/**
	 * creatUi sets at most one of these three scroll views, chosen by overflow "y", "x" or "xy";
	 * the other two stay null.
	 */
	private VerticalScrollView scrollView = null;
	
	private HorizontalScrollViewExtend hscrollViewExtend = null;
	
	private HVScrollView hvscrollView = null;
	
	/**
	 * Dip values as strings, set by addScollTriggerPoint; only the vertical scroll listener reads
	 * them.
	 */
	private String[] triggerPoints = null;

	public NativePanel(BaseActivity context) {
		super(context);
		setType("emp-panel");
	}
	
	@Override
	public void creatUi() {
		// The early return makes creatUi build the widget only once, so later calls keep the first
		// overflow choice.
		if(getNativeWidget() != null){
			return;
		}

		String overflow = getProperty("overflow"); //$NON-NLS-1$
		// Read once and captured by the listener, so later property changes do not toggle slide
		// reporting; only "1" forwards scrollY to the plugin bridge.
		final String postslideplugin = getProperty("setPostSlidePluginMonitorDiv");

		if("y".equals(overflow) || "x".equals(overflow) || "xy".equals(overflow)){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if("y".equals(overflow)){ //$NON-NLS-1$
				Log.e("NATIVEPANEL","property: " + properties.toJSONString());
				scrollView = new VerticalScrollView(context, modelId);
				scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
					@Override
					public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						if(TextUtils.equals("1",postslideplugin)){
							if(context.getPluginBridge()!=null){
								context.getPluginBridge().slidePosition(scrollY);
							}
						}
						if(triggerPoints != null){
							// Each point is converted to pixels on every scroll event; with 100
							// dip mapping to 300 px, moving from oldScrollY 290 to 310 sends
							// "下100", and moving back from 310 to 290 sends "上100".
							for(int i = 0; i < triggerPoints.length; i++){
								int pix = Tools.dip2px(context,triggerPoints[i]);
								if(oldScrollY <= pix && scrollY >= pix){
									//下滑超过
									EventManager.callBack(context, modelId + "onScrollChanged", "下"+triggerPoints[i], "");
								}
								if(scrollY <= pix && oldScrollY >= pix){
									//上滑超过
									EventManager.callBack(context, modelId + "onScrollChanged", "上"+triggerPoints[i], "");
								}
							}
						}
						if(scrollY == 0){
							//上边界
							EventManager.callBack(context, modelId + "onScrollTop", "");
						}
						// The child height minus the viewport height is the largest scroll offset,
						// e.g. 2000 - 800 = 1200; onScrollBottom fires only when scrollY lands
						// exactly on that value.
						if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()){
							//下边界
							EventManager.callBack(context, modelId + "onScrollBottom", "");
						}
					}
				});
				// MATCH_PARENT frame params replace the WRAP_CONTENT params from getNativeView,
				// and setFillViewport stretches the content to at least the viewport size.
				ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup nativeView = getNativeView();
				nativeView.setLayoutParams(params);
				scrollView.addView(nativeView);
				scrollView.setFillViewport(true);
				setNativeWidget(scrollView);
			}
			else if("x".equals(overflow)){ //$NON-NLS-1$
				hscrollViewExtend = new HorizontalScrollViewExtend(context, modelId);
				ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup nativeView = getNativeView();
				nativeView.setLayoutParams(params);
				hscrollViewExtend.setFillViewport(true);
				hscrollViewExtend.addView(nativeView);
				hscrollViewExtend.setMenuListener(menuListener);
				setNativeWidget(hscrollViewExtend);
				// Runs after setNativeWidget because setOffSetX casts the native widget to
				// HorizontalScrollViewExtend.
				setOffSetX(getFinalProperty("offSetX"));
			}
			else if("xy".equals(overflow)){ //$NON-NLS-1$
				// Unlike the x and y branches, the content keeps the WRAP_CONTENT params from
				// getNativeView.
				hvscrollView = new HVScrollView(context);
				ViewGroup nativeView = getNativeView();
				hvscrollView.setFillViewport(true);
				hvscrollView.addView(nativeView);
				setNativeWidget(hvscrollView);
			}
		}
		else{
			// Without overflow, or with one other than y, x or xy, the linear layout itself is the
			// native widget. The casts hold because getNativeView always returns an EmpLinerLayout.
			ViewGroup nativeView = getNativeView();
			setNativeWidget(nativeView);
			//获得面板上绑定的事件并进行回调.
			((EmpLinerLayout)nativeView).addEvents(eventList);
			((EmpLinerLayout)nativeView).setModelId(modelId);
		}
	}

	@Override
	public void render() {
		//加载没有style属性的值.
		super.render();
		// 加载style相关属性. 
		String finalProperty = getFinalProperty("layout");
		// setLayout sets gravity here, but processAlign below replaces the whole gravity, so the
		// final alignment comes from hAlign and vAlign.
		setLayout(finalProperty);
		String scrollBarStyle = getFinalProperty("scrollBarStyle");
		setScrollBarStyle(scrollBarStyle);
		
		String bounces = getFinalProperty("bounces");
		if(!Tools.isStrEmpty(bounces)){
			// The instanceof test is false while scrollView is null, so bounces only apply to
			// panels with overflow "y".
			if(scrollView instanceof VerticalScrollView){
				setBounces(bounces);
			}				
		}
		
		processAlign();
		/**
		 * 创建布局后回调此方法
		 * 入参分别为布局的宽度及高度
		 */
		getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				EventManager.callBack(context, getModelId() + "afterRender", getWidth(), getHeight());
			}
		});
		// Runs after creatUi has already passed eventList to the linear layout; a second render
		// appends the same names again, since the list is never cleared.
		dealEvents();
	}
	
	/**
	 * Each call builds a new horizontal, WRAP_CONTENT layout and overwrites the linearLayout
	 * field, so only the latest one is styled by later calls.
	 */
	public ViewGroup getNativeView() {
		EmpLinerLayout linearLayout = new EmpLinerLayout(context, this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.linearLayout = linearLayout;
		return linearLayout;
	}

	public void setLayout(String value) {
		// Null only records "HBox" as the property; the layout is already horizontal from
		// getNativeView. Values other than HBox and VBox are stored but change nothing.
		if(value == null){
			setProperty("layout", "HBox"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if("HBox".equals(value)){ //$NON-NLS-1$
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.LEFT);
		}
		if("VBox".equals(value)){ //$NON-NLS-1$
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.TOP);
		}
		setProperty("layout", value);
	}
	
	public void setBounces(String value) {
		if(!Tools.isStrEmpty(value)){
			if(scrollView instanceof VerticalScrollView){
				((VerticalScrollView) scrollView).setEnableBounces(value.equalsIgnoreCase("true"));
			}				
		}
	}
	
	/**
	 * Unknown or missing values fall back to LEFT and TOP; for example hAlign "center" with vAlign
	 * "bottom" gives CENTER_HORIZONTAL | BOTTOM.
	 */
	public void processAlign(){
		//水平位置
		String halign = getFinalProperty("hAlign"); //$NON-NLS-1$
		int alignLeft = Gravity.LEFT;
		if(halign != null && "center".equals(halign)){ //$NON-NLS-1$
			alignLeft = Gravity.CENTER_HORIZONTAL;
		}
		if("left".equals(halign)){ //$NON-NLS-1$
			alignLeft = Gravity.LEFT;
		}
		if("right".equals(halign)){ //$NON-NLS-1$
			alignLeft = Gravity.RIGHT;
		}
		//垂直位置
		String valign = getFinalProperty("vAlign"); //$NON-NLS-1$
		int alignTop = Gravity.TOP;
		if(valign != null && "middle".equals(valign)){ //$NON-NLS-1$
			alignTop = Gravity.CENTER_VERTICAL;
		}
		if("bottom".equals(valign)){ //$NON-NLS-1$
			alignTop = Gravity.BOTTOM;
		}
		if("top".equals(valign)){ //$NON-NLS-1$
			alignTop = Gravity.TOP;
		}
		linearLayout.setGravity(alignLeft | alignTop);
	}
	
	/**
	 * Each branch sets the full gravity, so the vertical part is dropped unless textAlign "center"
	 * with verticalAlign "middle" turns it into CENTER. Null returns without storing anything.
	 */
	public void setHAlign(String value) {
		if(value == null){
			return;
		}
		if("center".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if("left".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.LEFT);
		}
		if("right".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.RIGHT);
		}
		
		String ja = getFinalProperty("textAlign"); //$NON-NLS-1$
		String jb = getFinalProperty("verticalAlign"); //$NON-NLS-1$
		if("center".equals(ja) && "middle".equals(jb)){ //$NON-NLS-1$ //$NON-NLS-2$
			linearLayout.setGravity(Gravity.CENTER);
		}
		setProperty("hAlign", value);
	}
	
	/**
	 * Mirrors setHAlign: the horizontal part of gravity is dropped, apart from the same CENTER
	 * override.
	 */
	public void setVAlign(String value) {
		if(value == null){
			return;
		}
		if("middle".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		if("bottom".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.BOTTOM);
		}
		if("top".equals(value)){ //$NON-NLS-1$
			linearLayout.setGravity(Gravity.TOP);
		}
		
		String ja = getFinalProperty("textAlign"); //$NON-NLS-1$
		String jb = getFinalProperty("verticalAlign"); //$NON-NLS-1$
		if("center".equals(ja) && "middle".equals(jb)){ //$NON-NLS-1$ //$NON-NLS-2$
			linearLayout.setGravity(Gravity.CENTER);
		}
		setProperty("vAlign", value);
	}

	public VerticalScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(VerticalScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	public HVScrollView getHvscrollView() {
		return hvscrollView;
	}
	public void setHVScrollView(HVScrollView hvscrollView) {
		this.hvscrollView = hvscrollView;
	}
	
	public void setHscrollViewExtend(HorizontalScrollViewExtend hscrollViewExtend){
		this.hscrollViewExtend = hscrollViewExtend;
	}
	
	public HorizontalScrollViewExtend getHscrollViewExtend() {
		return hscrollViewExtend;
	}

	/**
	 * Also switches the panel's target view group as a side effect, so the child is added to
	 * whichever container the params belong to. A "relative" child gets absolute params at 0,0 and
	 * creates the absolute layout on first use.
	 */
	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
		ViewGroup.LayoutParams params = null;
		String p = model.getFinalProperty("position");
		if("relative".equals(p)){
			this.setViewGroup(getAbsoluteLayout());
			params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,0);
		}
		else{
			this.setViewGroup(getLinearLayout());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	@Override
	public String getValue() {
		return super.getValue();
	}

	/**
	 * Stores the value as a property as well, on top of the superclass handling.
	 */
	@Override
	public void setValue(String value) {
		super.setValue(value);
		setProperty("value", value);
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	/**
	 * Builds the absolute layout once: it moves the current children into a new linear layout,
	 * puts the absolute layout where the old linear layout sat and makes it the native widget,
	 * then reapplies size, spacing, visibility, border and background because the widget it was
	 * applied to has changed.
	 */
	public AbsoluteLayout getAbsoluteLayout() {
		if(absoluteLayout == null){
			absoluteLayout = new EmpAbsoluteLayout(context, this);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT,0,0);
			EmpLinerLayout newLiner = new EmpLinerLayout(context, this);
			newLiner.setLayoutParams(params);
			newLiner.setOrientation(LinearLayout.HORIZONTAL);
			//添加原来布局存在的view
			int count=linearLayout.getChildCount();
			// The count is read before the loop and index 0 is always taken, because each removal
			// shifts the remaining children down; order is kept.
			for (int i=0;i<count;i++) {
				View cView= linearLayout.getChildAt(0);
				linearLayout.removeViewAt(0);
				newLiner.addView(cView);
			}
			//需要将原本的布局的父布局指向absoluteLayout
			ViewGroup parent = (ViewGroup) linearLayout.getParent();
			if(parent != null){
				// The linear layout is removed first and the absolute layout is inserted at its
				// index, so it takes the same position among its siblings.
				int index = parent.indexOfChild(linearLayout);
				parent.removeView(linearLayout);
				parent.addView(absoluteLayout,index);
			}

			newLiner.setLayoutParams(params);
			linearLayout = newLiner;
			//将liner加入layout
			absoluteLayout.addView(linearLayout);
			
			setNativeWidget(absoluteLayout);
			//获得面板上绑定的事件并进行回调.
			((EmpAbsoluteLayout)absoluteLayout).addEvents(eventList);
			((EmpAbsoluteLayout)absoluteLayout).setModelId(modelId);
			//同步属性
			processWH();
			processPadding();
			processMargin();
			
			setVisibility(getFinalProperty("visibility")); //$NON-NLS-1$
			setDisplay(getFinalProperty("display")); //$NON-NLS-1$
			setOpacity(getFinalProperty("opacity")); //$NON-NLS-1$
			setEvents(getProperty("events"));
			
			setMinHeight(getFinalProperty("minHeight")); //$NON-NLS-1$
			setMinWidth(getFinalProperty("minWidth")); //$NON-NLS-1$
			setLeft(getFinalProperty("left")); //$NON-NLS-1$
			setTop(getFinalProperty("top")); //$NON-NLS-1$
			setWeight(getFinalProperty("weight")); //$NON-NLS-1$
			
			setBorderWidth(getFinalProperty("borderWidth"));// 边框宽度 //$NON-NLS-1$
			setBorderColor(getFinalProperty("borderColor"));// 边框颜色 //$NON-NLS-1$
			setCornerRadius(getFinalProperty("cornerRadius"));// 圆角 //$NON-NLS-1$
			String bk = getFinalProperty("backgroundColor"); //$NON-NLS-1$
			// An empty or null background falls back to white.
			bk = "".equals(bk) || bk == null ? "#ffffff" : bk; //$NON-NLS-1$
			setBackgroundColor(bk);//背景色
			setBackground();
			processBorder();
		}
		return absoluteLayout;
	}

	public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
		this.absoluteLayout = absoluteLayout;
	}
	
	//xy abs.left abs.top
	public void moveTo(String value){
		// Expects JSON with "x" and "y" as dip strings and an int "during"; the native widget must
		// implement IMoveable.
		JSONObject obj = JSONObject.parseObject(value);
		String x = obj.getString("x");
		String y = obj.getString("y");
		int during = obj.getIntValue("during");
    	((IMoveable)getNativeWidget()).moveTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
	}
	//x moveleft-->(abs.left)
	public void moveToX(String value){
		JSONObject obj = JSONObject.parseObject(value);
		String x = obj.getString("x");
		int during = obj.getIntValue("during");
    	((IMoveable)getNativeWidget()).moveToX(Tools.dip2px(context, x), during);
	}
	//y movetop-->(abs.top)
	public void moveToY(String value){
		JSONObject obj = JSONObject.parseObject(value);
		String y = obj.getString("y");
		int during = obj.getIntValue("during");
    	((IMoveable)getNativeWidget()).moveToY(Tools.dip2px(context, y), during);
	} 
	
	//scrollToY
	@Override
	public void scrollToY(String value){
		// Only valid for overflow "y"; y is read in dip as an int and converted to pixels.
		JSONObject obj = JSONObject.parseObject(value);
		int y = obj.getIntValue("y");
		int during = obj.getIntValue("during");
    	((VerticalScrollView)getNativeWidget()).scrollToY(Tools.dip2px(context, y), during);
	}
	
	//水平滚动主面板
	public void scrollToX(String value){
		// Only valid for overflow "x"; also used below to close another list item's menu.
		JSONObject obj = JSONObject.parseObject(value);
		int x = obj.getIntValue("x");
		int during = obj.getIntValue("during");
		((HorizontalScrollViewExtend)getNativeWidget()).scrollToX(Tools.dip2px(context, x), during);
	}

	/**
	 * Empty input changes nothing; otherwise the dip value is stored in pixels in the horizontal
	 * view's x field.
	 */
	public void setOffSetX(String offSetX){
		if(Tools.isStrEmpty(offSetX)){
			return;
		}
		((HorizontalScrollViewExtend)getNativeWidget()).x = Tools.dip2px(context, offSetX);
	}

	/**
	 * Only valid for overflow "xy"; both axes are converted from dip to pixels.
	 */
	public void scrollTo(String value){
		JSONObject obj = JSONObject.parseObject(value);
		int x = obj.getIntValue("x");
		int y = obj.getIntValue("y");
		int during = obj.getIntValue("during");
		((HVScrollView)getNativeWidget()).scrollTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
	}
	
	/**
	 * Event names bound to the linear or absolute layout; filled by dealEvents with every name
	 * that does not begin with "onA".
	 */
	private ArrayList<String> eventList = new ArrayList<String>();
	
	/**
	 * 实现各控件的事件监听.
	 */
	private void dealEvents() {
		//绑定onLoad等事件.
		String events = getProperty("events"); //$NON-NLS-1$
		JSONArray array = (JSONArray) JSONArray.parse(events);
		// A null array skips the loop, leaving the list unchanged.
		if(array != null){
			for(int i = 0; i < array.size(); i++){
				String name = array.getString(i);
				if(!name.startsWith("onA")){ //$NON-NLS-1$
					eventList.add(name);
				}
			}
		}
	}
	
	public void setScrollBarStyle(String style){
		if(Tools.isStrEmpty(style)){
			return;
		}
		// The vertical view takes priority; an xy panel, or one without overflow, is left
		// unchanged.
		if(scrollView != null){
			if("always".equals(style)){
				// 6000 * 100 = 600000 ms, a fade delay of ten minutes, so the bar stays in view.
				scrollView.setScrollBarFadeDuration(6000 * 100);
			}else if("hidden".equals(style)){
				// Any style other than "always" or "hidden" turns the bars back on.
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setVerticalScrollBarEnabled(false);
			}else{
				scrollView.setHorizontalScrollBarEnabled(true);
				scrollView.setVerticalScrollBarEnabled(true);
			}
		}else{
			if(hscrollViewExtend != null){
				if("always".equals(style)){
					hscrollViewExtend.setScrollBarFadeDuration(6000 *100);
				}else if("hidden".equals(style)){
					// Only the horizontal bar exists on this view, so only it is toggled.
					hscrollViewExtend.setHorizontalScrollBarEnabled(false);
				}else{
					hscrollViewExtend.setHorizontalScrollBarEnabled(true);
				}
			}
		}
	}
	
	/**
	 * 设置Activity的横竖屏
	 */
	public void setPageOrientation(String orientation){
		Context con = getNativeWidget().getContext();
		// Nothing happens unless the widget's context is a BaseActivity.
		if(con instanceof BaseActivity){
			((BaseActivity)con).setPageOrientation(orientation);
		}
	}
	
	/**
	 * 获取当前的横竖屏状态.
	 */
	public String getPageOrientation(){
		Context con = getNativeWidget().getContext();
		if(con instanceof BaseActivity){
			return ((BaseActivity)con).getPageOrientation();
		}else{
			// Otherwise the context is cast to Activity and its requested orientation constant is
			// returned as a decimal string.
			return "" + ((Activity)con).getRequestedOrientation();
		}
	}

	/**
	 * 设置返回前台时是否隐藏预览图
	 */
	public void setForbitScreenShot(String flag){
		// Only the exact string "true" sets FLAG_SECURE, which blocks screenshots and hides the
		// window in the recent apps preview; any other value, including null, clears it.
		if("true".equals(flag)){
			getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}else{
			getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * 页面滑动时监听的点
	 */
	public void addScollTriggerPoint(String point){
		// A comma-separated list such as "100,300" replaces any earlier points.
		triggerPoints = point.split(",");
	}

	/**
	 * 距离物理底部的高度
	 */
	public String getRealHeightMarginScreenBottom(){
		ScreenUtil screenUtil = ScreenUtil.Companion.getInstance();
		screenUtil.getBottomKeyboardHeight(context);
		// The returned value comes from NavDeviceUtils, measured for this panel's native widget.
		return String.valueOf(NavDeviceUtils.getRealHeightMarginScreenBottom(context,getNativeWidget()));
	}
	
	/**
	 * Keeps at most one list item's slide menu open per activity by recording the open panel in
	 * the activity's inListViewhasLeftDiv.
	 */
	private HorizontalScrollViewExtend.OnMenuListener menuListener = new HorizontalScrollViewExtend.OnMenuListener(){
		@Override
		public void openMenu(){
			if(isInListViewItem){
				getContext().inListViewhasLeftDiv = NativePanel.this;
			}
			EventManager.callBack(getContext(), getModelId() + "onOpenRightDiv", "");
		}
		
		@Override
		public void closeMenu(){
			EventManager.callBack(getContext(), getModelId() + "onCloseRightDiv", "");
		}
		
		@Override
		public void startScrollFunc(){
			if(isInListViewItem){
				// No other panel is recorded as open, or this one already is, so there is nothing
				// to close.
				if(getContext().inListViewhasLeftDiv == null || getContext().inListViewhasLeftDiv == NativePanel.this){
					return;
				}
				((HorizontalScrollViewExtend)getContext().inListViewhasLeftDiv.getNativeWidget()).scrollToX(Tools.dip2px(context, 0.0F), 200);
				getContext().inListViewhasLeftDiv = NativePanel.this;
			}
		}
	};
	
	//inlistview操作标志
	public boolean isInListViewItem = false;
}
