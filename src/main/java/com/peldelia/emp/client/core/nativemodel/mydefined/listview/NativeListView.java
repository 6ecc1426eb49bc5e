/*
 * Wraps a native Android list as a widget model whose settings arrive as string properties and
 * whose user actions go back out as EventManager callbacks named by the model id plus an event
 * name. creatUi must run before render: it builds one of two lists, a pull-to-refresh list
 * (newNativeView inside mPullRefreshListView) or an EmpListView (nativeView), and most methods
 * then branch on isNewListViewFresh to reach whichever exists. render reads the properties, fills
 * the items JSONArray, builds a ListViewAdapter from items, templates and onClickTags, and
 * attaches the click, long-click and scroll listeners. updateItem and appendItems change only
 * items; reLoad is what calls notifyDataSetChanged on the adapter.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativeAbility.wps.Define;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase.Mode;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshListView;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.core.slider.CharacterParser;
import com.peldelia.emp.client.core.slider.PinyinComparator;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeListView extends BaseWidgetModel {



	private static final long serialVersionUID = 2486164157786101883L;
//	rowIndexOffset表示当前截取的第一个节点在所有元素中是第几个，点击行号会加上这个偏移
	private JSONArray items = new JSONArray();
	/**
	 * Parsed row templates; null until setTemplate or addTemplate receives non-empty JSON, and
	 * render builds an adapter only when this is non-null.
	 */
	private JSONObject templates = null;
	private int rowIndexOffset = 0;
	private ListViewContainer container = null;
	/**
	 * Rebuilt by render, addTemplate, addOnClickTags and setTemplate (only when still null), each
	 * time from the current items, templates and onClickTags.
	 */
	ListViewAdapter adapter = null;
	/**
	 * Only one of nativeView and newNativeView is created, chosen by isNewListViewFresh;
	 * newNativeView is the refreshable ListView held inside mPullRefreshListView.
	 */
	EmpListView nativeView = null;
	ListView newNativeView = null;
	PullToRefreshListView mPullRefreshListView = null;
	
	/**是否开启侧边导航栏*/
	private boolean enableSideBar = false;
	/**
	 * setDividerColor applies its color immediately only while this is true; otherwise it just
	 * stores the color.
	 */
	private boolean isDividerVisible = false;
	/**
	 * Used by setDividerVisible("true"), so a color set earlier takes effect when the divider is
	 * turned on.
	 */
	private String dividerColor = "#000000";
	/**
	 * Per-instance copy of the static Define flag, so a later list that rewrites
	 * Define.isNewListViewFresh does not change which view this one talks to.
	 */
	private boolean isNewListViewFresh = false;

	/**
	 * Used as a set of tag names: keys come from a JSON array, values are always "", and a
	 * duplicate tag simply overwrites its entry.
	 */
	private Map<String, String> onClickTags = new HashMap<String, String>();

	/**
	 * Row thresholds from the scrollTriggerPoints property; stays null when the property is
	 * absent, which makes render install the plain scroll listener instead of
	 * OnNativeListViewScrollListener.
	 */
	private int[] scrollTriggerPoints = null;
	
	public NativeListView(BaseActivity context) {
		super(context);
		this.setType("emp-listView");
	}

	@Override
	public void creatUi() {
		// Set before anything else is built: every later method reads this list's own copy of the
		// flag to choose between newNativeView (pull-to-refresh list) and nativeView (EmpListView).
		// Only the matching one of the two is ever created; the other stays null.
		if(this.getProperty("refreshType") != null){
			Define.isNewListViewFresh=true;
		}else{
			Define.isNewListViewFresh=false;
		}
		isNewListViewFresh = Define.isNewListViewFresh;
		container = new ListViewContainer(context);
		if(isNewListViewFresh){
			mPullRefreshListView =  (PullToRefreshListView) container.findViewById(ResourceUtil.getId(this.context, "pull_refresh_list"));
			// Refresh starts disabled here; render switches the mode through setRefreshType once
			// the refreshType property is read.
			mPullRefreshListView.setMode(Mode.DISABLED);
			
			// Any exception thrown while setting up the refreshable view or its selector is
			// printed and swallowed, so the container is still set as the native widget below.
			try {
				ListView actualListView =newNativeView= mPullRefreshListView.getRefreshableView();
				actualListView.setCacheColorHint(android.R.color.transparent);	
				String itemBackgroundPress = this.getFinalProperty("itemBackgroundPress");
				actualListView.setSelector(ImageUtil.getDrawableByState(context, null, itemBackgroundPress, null, 10, 10, 10, 10));
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			this.setNativeWidget(container);
			
		}else{
			// The EmpListView is wrapped in a separate LinearLayout (container.snapshot) that
			// fills the container, and the list also gets a back-reference to the container.
			container.setOrientation(LinearLayout.VERTICAL);
			nativeView = new EmpListView(context,this.modelId);
			container.listviewBody = nativeView;
			nativeView.setCacheColorHint(android.R.color.transparent);	
			this.setNativeWidget(container);
			nativeView.setCacheColorHint(0);
			String itemBackgroundPress = this.getFinalProperty("itemBackgroundPress");
			nativeView.setSelector(ImageUtil.getDrawableByState(context, null, itemBackgroundPress, null, 10, 10, 10, 10));
			container.listviewBody.setDrawingCacheEnabled(true);
			container.snapshot = new LinearLayout(context);
			LayoutParams linearParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			container.snapshot.setLayoutParams(linearParam);
			((LinearLayout) container.snapshot).addView(nativeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			container.addView(container.snapshot);
			nativeView.container = container;
		}
	}

	/**
	 * Order of steps matters: setSideBar runs before setItems because setItems checks
	 * enableSideBar; setDividerVisible runs before setDividerColor because the color is only
	 * applied while visible; setDividerHeight runs after both, so its value replaces the height of
	 * 1 they set; scrollTriggerPoints is parsed before the scroll listener is chosen. The adapter
	 * built at the end replaces any adapter setTemplate made a few lines earlier.
	 */
	@Override
	public void render() {
		super.render();
		if(isNewListViewFresh){
			setBackgroundColor(this.getProperty("backgroundColor"));
			setRefreshType(this.getProperty("refreshType"));
			setHeaderSetting(this.getProperty("headerSetting"));
			setBottomSetting(this.getProperty("bottomSetting"));
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Each refresh stamps the loading layout with the current time, formatted with
					// DateStyle.YYYY_MM_DD_HH_MM_CN.
					String label = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_CN);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新: "+label);
					// Each refresh fires two events: a direction-specific one
					// (onPullDownRefreshing or onPullUpRefreshing) and onLoadMore with "pullDown"
					// or "pullUp" as its argument.
					if (mPullRefreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
						//下拉刷新
						EventManager.callBack(context, getModelId() + "onPullDownRefreshing");
						EventManager.callBack(context, getModelId() + "onLoadMore","pullDown","");
					} else {
						//加载更多
						EventManager.callBack(context, getModelId() + "onPullUpRefreshing");
						EventManager.callBack(context, getModelId() + "onLoadMore","pullUp","");
					}
				}
			});
		}else{
			this.setEnablePullDown(this.getProperty("enablePullDown"));
			this.setEnablePullUp(this.getProperty("enablePullUp"));
			// Header and pull distances are read only when pull-down was enabled; distances go
			// through Tools.dip2px before reaching the list.
			if (nativeView.isEnablePullDown()) {
				this.setHeader(this.getProperty("header"));
				nativeView.setPullDownEndDistance(Tools.dip2px(context, this.getProperty("pullDownEndDistance")));
				nativeView.setPullDownDistance(Tools.dip2px(context, this.getProperty("pullDownDistance")));
			}
			
			if (nativeView.isEnablePullUp()) {
				nativeView.setPullUpEndDistance(Tools.dip2px(context, this.getProperty("pullUpEndDistance")));
				nativeView.setPullUpDistance(Tools.dip2px(context, this.getProperty("pullUpDistance")));
				this.setFooter(this.getProperty("footer"));
			}
		}
		
		this.setSideBar(this.getProperty("enableSideBar"));
		this.setItems(this.getProperty("items"));
		this.setTemplate(this.getProperty("template"));
		this.setDividerVisible(this.getProperty("dividerVisible"));
		this.setDividerColor(this.getProperty("dividerColor"));
		this.setDividerHeight(this.getProperty("dividerHeight"));
		this.setOnClickTags(this.getProperty("onClickTags"));
		this.setListNotBeFocus(this.getProperty("notBeFoucs"));
		
		if(isNewListViewFresh){
			newNativeView.setCacheColorHint(0);
		}else{
			nativeView.setCacheColorHint(0);
		}
		// 触发周期
		this.setScrollTriggerPoints(this.getProperty("scrollTriggerPoints"));

		if (templates == null) {
 			new RuntimeException("listView template为null");
		}
		if (isNewListViewFresh) {
			if (templates != null) {
				adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
				newNativeView.setAdapter(adapter);
			}
		}else{
			if (templates != null) {
				adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
				nativeView.setAdapter(adapter);
			}
		}
		
		// Runs after the adapter is set; in side-bar mode the property is a letter looked up in
		// firstPositionLetter, which setItems filled a few lines earlier.
		this.setSelection(this.getProperty("selection"));
		this.setScrollBarStyle(this.getProperty("scrollBarStyle"));
		
		if (isNewListViewFresh) {
			// 给list增加点击事件
			newNativeView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 刷新列表带有header，位置需减1
					int row = position - 1 + rowIndexOffset;
					if (items.size() <= row) {
						return;
					}
					// Sends the row index, the fixed tag "LISTVIEWROW" and that row's JSON object.
					EventManager.callBack(context, getModelId()+"onItemClick", row, "LISTVIEWROW",items.get(row));
				}

			});

			// 增加长按事件
			newNativeView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// 刷新列表带有header，位置需减1
					int row = position - 1 + rowIndexOffset;
					if (items.size() <= row) {
						return false;
					}
					EventManager.callBack(context, getModelId()+"onItemLongClick", row, "LISTVIEWROW",items.get(row));
					// Returning true marks the long press as consumed, so Android does not also
					// deliver a normal click for it.
					return true;
				}

			});

			// 添加触发周期
			if(scrollTriggerPoints == null){
				newNativeView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						Log.d("scroll","--------scroll");
						EventManager.callBack(context, getModelId()+"onScroll", "");
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}else{
				newNativeView.setOnScrollListener(new OnNativeListViewScrollListener(this.getScrollTriggerPoints()));
			}
		}else{
			// 给list增加点击事件
			nativeView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Unlike the pull-to-refresh branch, no header row is subtracted here:
					// position 3 maps straight to row 3 plus rowIndexOffset.
					int row = position + rowIndexOffset;
					if (items.size() <= row) {
						return;
					}
					EventManager.callBack(context, getModelId()+"onItemClick", row, "LISTVIEWROW",items.get(row));
				}

			});

			// 增加长按事件
			nativeView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					int row = position + rowIndexOffset;
					if (items.size() <= row) {
						return false;
					}
					EventManager.callBack(context, getModelId()+"onItemLongClick", row, "LISTVIEWROW",items.get(row));
					return true;
				}

			});

			// 添加触发周期
			if(scrollTriggerPoints == null){
				nativeView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						EventManager.callBack(context, getModelId()+"onScroll", "");
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						android.util.Log.i("NativeListView", String.format("firstVisibleItem: %d, visibleItemCount: %d, totalItemCount: %d", 
								firstVisibleItem, visibleItemCount, totalItemCount));
					}
				});
			}else{
				nativeView.setOnScrollListener(new OnNativeListViewScrollListener(this.getScrollTriggerPoints()));
			}
		}

	}
	
	//属性不为null时，列表不获取焦点
	private void setListNotBeFocus(String property) {
		if(property != null){
			if(isNewListViewFresh){
				newNativeView.setFocusableInTouchMode(false);
				newNativeView.setFocusable(false);
			}else{
				nativeView.setFocusableInTouchMode(false);
				nativeView.setFocusable(false);
			}
		}
		
	}

	/**
	 * 设置刷新类型
	 * @param refresh_type
	 */
	private void setRefreshType(String refresh_type){
		// null means DISABLED; an unrecognised string leaves the current mode untouched.
		if(refresh_type != null){
			if(refresh_type.equals("pullUp")){
				mPullRefreshListView.setMode(Mode.PULL_FROM_END);
			}else if(refresh_type.equals("pullDown")){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else if(refresh_type.equals("all")){
				mPullRefreshListView.setMode(Mode.BOTH);
			}
		}else{
			mPullRefreshListView.setMode(Mode.DISABLED);
		}
	}
	
	/**
	 * 设置头部信息
	 * @param headerJson
	 */
	private void setHeaderSetting(String headerJson) {
		// Header and bottom settings both pass through setHeaderAndBottomSeting and the same
		// loading-layout proxy, so when both are present the bottom settings are applied last.
		setHeaderAndBottomSeting(headerJson);
	}
	
	/**
	 * 设置尾部信息
	 * @param bottomJson
	 */
	private void setBottomSetting(String bottomJson) {
		setHeaderAndBottomSeting(bottomJson);
	}
	
	/**
	 * 设置头部或者是尾部信息
	 * @param headerJson
	 */
	private void setHeaderAndBottomSeting(String headerJson) {
		
		// Expects JSON shaped like {"style":..., "title":{"pulling","ready","refreshing"},
		// "img":...}; the title object is required because its strings are read without a null
		// check. Style "img|title" shows both parts, "img" only the image, "title" only the label;
		// any other style leaves visibility as it was. Each label and the image are changed only
		// when present.
		if(headerJson==null){
			return;
		}
		JSONObject header = JSONObject.parseObject(headerJson);
		String style = header.getString("style");
		JSONObject title = header.getJSONObject("title");
		String pulling = title.getString("pulling");
		String ready = title.getString("ready");
		String refreshing = title.getString("refreshing");
		String img = header.getString("img");
		if(style != null){
			if(style.equals("img|title")){
				mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(true);
				mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(true);
			}else if(style.equals("img")){
				mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(false);
				mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(true);
			}else if(style.equals("title")){
				mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(true);
				mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(false);
			}
		}
		
		
		if(pulling != null){
			mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(pulling);
		}
		if(refreshing!=null){
			mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(refreshing);
		}
		if(ready != null){
			mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(ready);
		}
		if(img != null){
			// The image is applied only if getLocalIcon actually loaded a bitmap.
			Bitmap bitmap = getLocalIcon(img);
			if(bitmap != null){
				mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(ImageUtil.bitmap2Drawable(bitmap));
			}
		}
	}

	/**
	 * 获取本地图片
	 * @param imgPath
	 * @return 图片，找不到时为null
	 */
	private Bitmap getLocalIcon(String imgPath ){
		// Resolves the path through ResourceManager first; if no file exists at that path it is
		// converted to an asset path, and the image cache then loads from whichever path was
		// chosen.
		String resIcon = ResourceManager.getResourcePathFormRes(imgPath);						//获取relative://res
		String iconPath = resIcon;
		boolean isFileExist = FileUtil.isFileExist(resIcon);
		if(!isFileExist){
			iconPath = ResourceManager.convertToAssetPath(resIcon);								// 图片路径
		}
		Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(iconPath, context, true);				//获取图片
		return bitmap;
	
	}

	/**
	 * 添加触发周期方法
	 * @param scrollTriggerPoints 逗号分隔的行号
	 */
	public void setScrollTriggerPoints(String scrollTriggerPoints) {
		// Example: "5,10,20" becomes {5, 10, 20}. Each piece goes straight to Integer.parseInt, so
		// a space such as "5, 10" throws NumberFormatException; null keeps any earlier array.
		if(scrollTriggerPoints == null){
			return;
		}
		String[] stps = scrollTriggerPoints.split(",");
		this.scrollTriggerPoints = new int[stps.length];
		for(int i = 0; i < stps.length; i++){
			this.scrollTriggerPoints[i] = Integer.parseInt(stps[i]);
		}
	}

	public int[] getScrollTriggerPoints() {
		return this.scrollTriggerPoints;
	}
	
	/**
	 * 设置侧边导航栏
	 * @param isEnable
	 */
	private void setSideBar(String isEnable){
		// Only "true" changes the flag; any other value leaves it as it was, so nothing here turns
		// the side bar back off.
		if(Tools.isStrEmpty(isEnable)){
			return;
		}
		if("true".equals(isEnable)){
			enableSideBar = true;
		}
	}
	
	public boolean getEnableSideBar(){
		return enableSideBar;
	}
	
	/**
	 * 设置可点击的tag列表 "["aa","bb"]"
	 * @param onClickTagStr
	 */
	private void setOnClickTags(String onClickTagStr) {
		// Example: ["aa","bb"] adds keys "aa" and "bb". Existing tags are kept; this only adds.
		if(Tools.isStrEmpty(onClickTagStr)){
			return;
		}
		JSONArray arr = JSONArray.parseArray(onClickTagStr);
		if(arr == null){
			return;
		}
		for(int i = 0; i < arr.size(); i++){
			onClickTags.put(arr.getString(i), "");
		}
	}
	
	/**
	 * Same parsing as setOnClickTags, but then builds a new adapter from items, templates and the
	 * tag map and sets it on the active list.
	 */
	public void addOnClickTags(String onClickTagStr){
		if(Tools.isStrEmpty(onClickTagStr)){
			return;
		}
		JSONArray arr = JSONArray.parseArray(onClickTagStr);
		if(arr == null){
			return;
		}
		for(int i = 0; i < arr.size(); i++){
			onClickTags.put(arr.getString(i), "");
		}
		adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
		if (isNewListViewFresh) {
			newNativeView.setAdapter(adapter);
		} else {
			nativeView.setAdapter(adapter);
		}
	}

	/**
	 * 给listView设置数据
	 * 
	 * @param itemsArray
	 */
	public void setItems(String itemsArray) {
		// Clears and refills the existing items object instead of replacing it, so that object,
		// which render passes to the adapter, gets the new rows. No adapter notification happens
		// here.
		if(itemsArray == null){
			return;
		}
		items.clear();
		if(!enableSideBar){
			items.addAll(JSONArray.parseArray(itemsArray));
		} else {
			dealDataForSideBar(itemsArray);
		}
	}
	
	/**
	 * Maps each sort letter to the index, as a string, of its first row in the sorted items; stays
	 * null until dealDataForSideBar runs.
	 */
	private HashMap<String,String> firstPositionLetter;
	/**
	 * Each element needs a "name"; the first character of parser.getSelling(name), upper-cased,
	 * becomes its "_sortLetter", with "#" for anything outside A-Z, and this is written into the
	 * element itself. After sorting with PinyinComparator each change of letter records its index.
	 * Example: sorted letters A, A, B, # give {A:"0", B:"2", #:"3"}. The local items list shadows
	 * the field, which is only filled at the end.
	 */
	private void dealDataForSideBar(String data){
		DebugLog.timestamp("begin sidebar deal");
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = JSONArray.parseArray(data);
		JSONArray sortedArray = new JSONArray();
		CharacterParser parser = CharacterParser.getInstance();
		PinyinComparator pc = new PinyinComparator();
		String sortLetter;
		for(int i = 0; i < array.size(); i++){
			sortLetter = parser.getSelling(array.getJSONObject(i).getString("name")).substring(0, 1).toUpperCase();   
			if(!sortLetter.matches("[A-Z]")){
				sortLetter = "#";
			}
			array.getJSONObject(i).put("_sortLetter", sortLetter);
			items.add(array.getJSONObject(i));
		}
		firstPositionLetter = new HashMap<String, String>();
		String lastSortLetter = "";
		Collections.sort(items, pc);
		for(int i = 0; i < items.size(); i++){
			sortLetter = items.get(i).getString("_sortLetter");
			if(!sortLetter.equals(lastSortLetter)){
				firstPositionLetter.put(sortLetter, i + "");
				lastSortLetter = sortLetter;
			}
			sortedArray.add(items.get(i));
		}
		
		this.items.addAll(sortedArray);
		DebugLog.timestamp("end sidebar deal");
	}
	
	/**
	 * 更新指定行的数据
	 * 
	 * @param updateInfo
	 */
	public void updateItem(String updateInfo) {
		// Takes {"row":n,"item":{...}}; removing and then inserting at the same index replaces one
		// row and keeps all others in place. row must be an existing index, and a missing row
		// reads as 0.
		JSONObject config = JSONObject.parseObject(updateInfo);
		int row = config.getIntValue("row");
		JSONObject item = config.getJSONObject("item");

		this.items.remove(row);
		this.items.add(row, item);
	}

	/**
	 * 上拉加载更多
	 * 
	 * @param appendInfo
	 */
	public void appendItems(String appendInfo) {
		// position "bottom" appends; any other or missing position prepends by putting the old
		// rows after the new ones and copying the result back into the same items object. Example:
		// existing [c,d] plus new [a,b] gives [a,b,c,d].
		if(appendInfo == null){
			return;
		}
		JSONObject config = JSONObject.parseObject(appendInfo);
		String position = JsonUtil.getString(config, "position");
		JSONArray items = JSONArray.parseArray(JsonUtil.getString(config, "items"));
		if("bottom".equals(position)){
			this.items.addAll(items);
		} else {
			items.addAll(this.items);
			this.items.clear();
			this.items.addAll(items);
		}
	}

	/**
	 * 重新加载listview数据
	 */
	public void reLoad() {
		// Assumes an adapter already exists, that is, that a template has been set.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重置滚动条状态
	 */
	public void resetScroller() {
		// Ends the pull-to-refresh animation; an EmpListView is left untouched.
		if(isNewListViewFresh){
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 拼接模板
	 * 
	 * @param templateInfo
	 */
	public void addTemplate(String templateInfo) {
		// Unlike setTemplate, this always replaces both the templates and the adapter.
		if(Tools.isStrEmpty(templateInfo)){
			return;
		}
		templates = JSONObject.parseObject(templateInfo);
		adapter = new ListViewAdapter(context, items, templates,this.getModelId(), onClickTags, this);
		if (isNewListViewFresh) {
			newNativeView.setAdapter(adapter);
		} else {
			nativeView.setAdapter(adapter);
		}
	}

	/**
	 * 设置初始显示的模板
	 * @param template
	 */
	public void setTemplate(String template){
		// Builds an adapter only when none exists yet; once one exists, only the templates field
		// changes here.
		if(Tools.isStrEmpty(template)){
			return;
		}
		templates = JSONObject.parseObject(template);
		if(adapter == null){
			adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
			if(isNewListViewFresh){
				newNativeView.setAdapter(adapter);
			}else{
				nativeView.setAdapter(adapter);
			}
		}
	}
	
	public String getItems() {
		return this.items.toString();
	}

	/**
	 * Replaces the field object instead of refilling it; adapters built earlier were given the
	 * previous array object.
	 */
	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	/**
	 * 设置上拉开启
	 * @param isPullUp true 或 false
	 */
	public void setEnablePullUp(String isPullUp){
		// Works only on the EmpListView; any value other than "true" turns pull-up off.
		if(Tools.isStrEmpty(isPullUp)){
			return;
		}
		if("true".equals(isPullUp)){
			nativeView.setEnablePullUp(  true);
		} else {
			nativeView.setEnablePullUp(  false);
		}
	}
	
	/**
	 * Takes {"row":..., "tag":...} and looks up the model stored under tag plus row, for example
	 * tag "btn" and row "3" give the key "btn3".
	 */
	public String getModelByTag(String tagStr){
		JSONObject tagInfo = JSONObject.parseObject(tagStr);
		String row = tagInfo.getString("row");
		String tagName = tagInfo.getString("tag");
		return context.getObjectByKey(tagName + row).getType();
	}
	
	/**
	 * 设置下拉开启
	 * @param isPullDown true 或 false
	 */
	public void setEnablePullDown(String isPullDown){
		// Only "true" has an effect; other values leave pull-down unchanged, unlike
		// setEnablePullUp.
		if(Tools.isStrEmpty(isPullDown)){
			return;
		}
		if("true".equals(isPullDown)){
			nativeView.setEnablePullDown(true);
		}
	}
	
	@Override
	public void setBackgroundColor(String bgColor){
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
		// hex code without "#".
		if(Tools.isStrEmpty(bgColor)){
			return;
		}
		if(isNewListViewFresh){
			newNativeView.setBackgroundColor(Color.parseColor(bgColor));
		}else{
			nativeView.setBackgroundColor(Color.parseColor(bgColor));
		}
	}
	
	/**
	 * 设置listView分割线高度
	 * @param height
	 */
	public void setDividerHeight(String height){
		// The value is passed to the list as a plain integer, without the dp conversion used for
		// the distances.
		if(Tools.isStrEmpty(height)){
			return;
		}
		if(isNewListViewFresh){
			newNativeView.setDividerHeight(Integer.parseInt(height));
		}else{
			nativeView.setDividerHeight(Integer.parseInt(height));
		}
	}
	
	/**
	 * The color is stored in every case so a later setDividerVisible("true") uses it; it is
	 * applied right away, with height 1, only while the divider is visible.
	 */
	public void setDividerColor(String color){
		if(Tools.isStrEmpty(color)){
			return;
		}
		dividerColor = color;
		if(isDividerVisible){//如果是不可见的，就不用给它上色了
			if(isNewListViewFresh){
				newNativeView.setDivider(new ColorDrawable(Color.parseColor(color)));
				newNativeView.setDividerHeight(1);
			}else{
				nativeView.setDivider(new ColorDrawable(Color.parseColor(color)));
				nativeView.setDividerHeight(1);
			}
		}
	}
	
	/**
	 * Loads the path directly from the image cache, without getLocalIcon's resource-to-asset
	 * fallback; a missing bitmap leaves the divider unchanged.
	 */
	public void setDividerImage(String path){
		if(Tools.isStrEmpty(path)){
			return;
		}
		Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(path, context, true);
		if(null == bitmap){
			return;
		}
		if(isNewListViewFresh){
			newNativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
		}else{
			nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
		}
	}
	
	/**
	 * 设置分割线可见性
	 * @param isVisible
	 */
	public void setDividerVisible(String isVisible){
		// Only "true" and "false" act: "true" applies dividerColor with height 1, and "false"
		// removes the divider.
		if(Tools.isStrEmpty(isVisible)){
			return;
		}
		if("true".equals(isVisible)){
			isDividerVisible = true;
			if(isNewListViewFresh){
				newNativeView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
				newNativeView.setDividerHeight(1);
			}else{
				nativeView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
				nativeView.setDividerHeight(1);
			}
		}
		if("false".equals(isVisible)){
			isDividerVisible = false;
			if(isNewListViewFresh){
				newNativeView.setDivider(null);
			}else{
				nativeView.setDivider(null);
			}
			
		}
	}
	
	/**
	 * 设置当前选中行
	 * @param position 行号或者字母（0-n）
	 */
	public void setSelection(String position){
		// In side-bar mode position is a letter such as "B", turned into its first row through
		// firstPositionLetter, and an unknown letter is ignored; otherwise it must be an integer
		// string.
		if(Tools.isStrEmpty(position)){
			return;
		}
		if(enableSideBar){
			String p = firstPositionLetter.get(position);
			if(p != null && !"".equals(p)){
				if(isNewListViewFresh){
					newNativeView.setSelection(Integer.parseInt(p));
				}else{
					nativeView.setSelection(Integer.parseInt(p));
				}
			}
		} else {
			if(isNewListViewFresh){
				newNativeView.setSelection(Integer.parseInt(position));
			}else{
				nativeView.setSelection(Integer.parseInt(position));
			}
		}
		
	}
	
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {

	}

	public Map<String, String> getOnClickTags() {
		return onClickTags;
	}

	public void setOnClickTags(Map<String, String> onClickTags) {
		this.onClickTags = onClickTags;
	}

	/**
	 * Builds a child model from the JSON, gives it full width and zero height, renders it, and
	 * hands its view to container.addHead.
	 */
	public void setHeader(String param) {
		if(Tools.isStrEmpty(param)){
			return;
		}
		JSONObject jsonObject = JSONObject.parseObject(param);
		if(jsonObject == null){
			return;
		}
		INativeUIModel uiModel = context.createUIModel(jsonObject);
		uiModel.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		uiModel.render();
		View headerView = uiModel.getNativeWidget();
		this.container.addHead(headerView);
	}
	

	/**
	 * Adds the rendered child as a footer of the EmpListView; render calls this only in the
	 * non-refresh branch.
	 */
	public void setFooter(String param) {
		if(Tools.isStrEmpty(param)){
			return;
		}
		JSONObject paramObj = JSONObject.parseObject(param);
		if(paramObj == null){
			return;
		}
		INativeUIModel uiModel = context.createUIModel(paramObj);
		uiModel.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		uiModel.render();
		nativeView.addFooterView(uiModel.getNativeWidget());
	}

	public void setOnClickModelId(String value) {

	}


	/**
	 * Sleeps about one second off the UI thread, ignoring interruption, then ends the refresh
	 * animation in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		private JSONArray items;

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Compares the last visible position with getCount()-1; ListView counts header and footer
	 * views in getCount. The answer is wrapped by ResultUtil as the string "true" or "false".
	 */
	public String isScrollBottom() {
		if(isNewListViewFresh){
			return ResultUtil
					.getSuccessResult(
							(newNativeView.getLastVisiblePosition() == newNativeView.getCount()-1) + "")
					.toString();
		}else{
			return ResultUtil
					.getSuccessResult(
							(nativeView.getLastVisiblePosition() == nativeView.getCount()-1) + "")
					.toString();
		}
		
	}

	public String isScrollTop() {
		if(isNewListViewFresh){
			return ResultUtil
					.getSuccessResult(
							(newNativeView.getFirstVisiblePosition() == 0) + "")
					.toString();
		}else{
			return ResultUtil
					.getSuccessResult(
							(nativeView.getFirstVisiblePosition() == 0) + "")
					.toString();
		}
		
	}

	/**
	 * Returns the container, not the list, so padding and layout apply around the whole widget.
	 */
	@Override
	public View getNativeWidget() {
		return container;
	}

	/**
	 * Each padding setter converts its dp value, then reapplies all four stored paddings so the
	 * other three sides are kept.
	 */
	@Override
	public void setPaddingTop(String value) {
		if(value == null){
			return;
		}
		paddingTop = Tools.dip2px(context, value);
		container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public void setPaddingBottom(String value) {
		if(value == null){
			return;
		}
		paddingBottom = Tools.dip2px(context, value);
		container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public void setPaddingLeft(String value) {
		if(value == null){
			return;
		}
		paddingLeft =  Tools.dip2px(context, value);	
		container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);	
	}
	
	@Override
	public void setPaddingRight(String value) {	
		if(value == null){
			return;
		}
		paddingRight =  Tools.dip2px(context, value);	
		container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
	}

	/**
	 * The value is negated: "30" calls scrollBy(0, -30).
	 */
	public void setScollorOffset(String y) {
		int Y = Integer.parseInt(y);
		if(isNewListViewFresh){
			newNativeView.scrollBy(0, -Y);
		}else{
			nativeView.scrollBy(0, -Y);
		}
	}
	
	public void scrollTo(String y){
		int Y = Integer.parseInt(y);
		if(isNewListViewFresh){
			newNativeView.scrollTo(0, Y);
		}else{
			nativeView.scrollTo(0, Y);
		}
	}

	public HashMap<String,String> getFirstPositionLetter(){
		return firstPositionLetter;
	}
	
	/**
	 * 设置scrollBarBarStyle
	 * @param scrollBarStyleStr
	 */
	public void setScrollBarStyle(String scrollBarStyleStr){
		if(Tools.isStrEmpty(scrollBarStyleStr)){
			return;
		}
		if("always".equals(scrollBarStyleStr)){
			if(isNewListViewFresh){
				newNativeView.setScrollBarFadeDuration(600000);
			}else{
				nativeView.setScrollBarFadeDuration(600000);
			}
			
		}else if("auto".equals(scrollBarStyleStr)){
			if(isNewListViewFresh){
				newNativeView.setHorizontalScrollBarEnabled(true);
				newNativeView.setVerticalScrollBarEnabled(true);
			}else{
				nativeView.setHorizontalScrollBarEnabled(true);
				nativeView.setVerticalScrollBarEnabled(true);
			}
			
		}else{
			if(isNewListViewFresh){
				newNativeView.setHorizontalScrollBarEnabled(false);
				newNativeView.setVerticalScrollBarEnabled(false);
			}else{
				nativeView.setHorizontalScrollBarEnabled(false);
				nativeView.setVerticalScrollBarEnabled(false);
			}
			
		}
	}
	
	/**
	 * 设置下拉/进度条/释放的文字样式，颜色和大小
	 * @param valueStyle
	 */
	public void setContentLabelValueStyle(String valueStyle) {
		// Parses the style and stores it on the activity as listviewLabelStyle;
		// setReleaseLabelValueStyle clears it again.
		JSONObject style = JSONObject.parseObject(valueStyle);
		style.getString("text");
		style.getString("color");
		getContext().listviewLabelStyle = style;
	}

	/**
	 * 清除设置的文字样式
	 */
	public void setReleaseLabelValueStyle() {
		getContext().listviewLabelStyle = null;
	}
	
	/**
	 * Splits rows into bands by the trigger points and sends onScrollTrigger with firstVisibleItem
	 * when the band of the first visible row changes. The first onScroll only records the band,
	 * because oldInterval starts at -1. Example with points {5,10}: scrolling from row 3 (band 1)
	 * to row 7 (band 2) fires, and scrolling back fires too.
	 */
	class OnNativeListViewScrollListener implements OnScrollListener {
		private int[] interval;
		private int oldInterval = -1;

		public OnNativeListViewScrollListener(int[] interval) {
			this.interval = interval;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			EventManager.callBack(context, getModelId()+"onScroll", "");
		}

		/**
		 * firstVisibleItem表示在当前屏幕显示的第一个listItem是整个list里的第几个（listItem可以是一次scroll里不再界面内的） 
		 * visibleItemCount表示当前屏幕可以见到的listItem(界面上能看到的部分)的个数 
		 * totalItemCount 表示总共多少个listItem。
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int currentInterval = getInterval(firstVisibleItem);
			if (currentInterval != 0 && oldInterval != currentInterval
					&& oldInterval != -1) {
				EventManager.callBack(context, getModelId()+"onScrollTrigger", firstVisibleItem);
			}
			oldInterval = currentInterval;
		}

		/**
		 * Counts how many points are at or below firstVisibleItem, plus one, stopping at the first
		 * larger point. Example with {5,10}: 3 gives 1, 7 gives 2, 12 gives 3. Returns 0 only when
		 * there are no points.
		 */
		private int getInterval(int firstVisibleItem) {
			if (interval == null) {
				return 0;
			}
			int intervalIndex = 1;
			for (int itv : interval) {
				if (firstVisibleItem < itv) {
					break;
				}
				intervalIndex++;
			}
			return intervalIndex;
		}
	}

}
