/*
 * Tab widget model of type "Tab". creatUi inflates a layout that holds a TabHost and a GridView.
 * render reads the tabItems JSON array and selectTabId (default "0"), then builds a bottom bar
 * with one grid column per item through TabBtnAdapter. It then adds one TabHost tab per item, each
 * launching GroupActivity1 with that item's pageUrl, and highlights the selected button. A tap on
 * the grid highlights that button and switches to the tab with the same index.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

public class NativeTabHost extends BaseWidgetModel {
	private static final long serialVersionUID = 1L;
	private LayoutInflater		inflater;
	private View					nativeView			= null;
	private TabHost tabHost;
	private GridView gvBottomBar;
    private String selectTabId;
    private JSONArray tabItems;
    private TabBtnAdapter tabBtnAdapter;
    /**
     * Prefix of every tab tag; tab i has tag tabTag + i, both when it is added and when it is
     * switched to.
     */
    private String tabTag = this.toString();
	public NativeTabHost(BaseActivity context) {
		super(context);
		setType("Tab");
	}

	@Override
	public void creatUi() {
		inflater = LayoutInflater.from(context);
		nativeView = inflater.inflate(R.layout.tabhost, null);
		tabHost = (TabHost) nativeView.findViewById(R.id.tabhost);
		setNativeWidget(nativeView);
	}

	@Override
	public void render() {
		super.render();
		try {
			tabItems = JSONArray.parseArray(getProperty("tabItems"));
			selectTabId = this.getProperty("selectTabId");
			// A missing id selects the first tab; it must be an integer string because it is later
			// parsed.
			if(selectTabId == null){
				selectTabId = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		
		// shwoTabItems creates tabBtnAdapter, which SwitchActivity uses, so it must run first.
		shwoTabItems();
		setupIntent();
		SwitchActivity(Integer.parseInt(selectTabId));
	}

	private void shwoTabItems() {

		gvBottomBar = (GridView) nativeView.findViewById(R.id.gridview);
		String imageUrl = this.getFinalProperty("menueBackground");
		if(imageUrl != null){
			ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, imageUrl);
		}
		String color = this.getFinalProperty("menueBackgroundColor");
        if(color != null){
        	// Color.parseColor throws IllegalArgumentException for an unrecognised color string.
        	gvBottomBar.setBackgroundColor(Color.parseColor(color));
		}

        gvBottomBar.setNumColumns(tabItems.size());
        // A transparent selector hides the grid's default highlight; the selected state comes from
        // the adapter's focus.
        gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvBottomBar.setGravity(Gravity.CENTER);
        gvBottomBar.setVerticalSpacing(0);

        // Both variables are reused here for the selected-state image and color passed to the
        // adapter.
        imageUrl = this.getFinalProperty("backgroundSelImage");
        color = this.getFinalProperty("backgroundSelColor");
        String textColor = this.getFinalProperty("textColor");
        String textSize = this.getFinalProperty("textSize");

        tabBtnAdapter = new TabBtnAdapter(getContext(),tabItems, imageUrl,color,textColor,textSize);
        gvBottomBar.setAdapter(tabBtnAdapter);

        gvBottomBar.setOnItemClickListener(new ItemClickEvent());
	}
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position equals the tab index because both are built from tabItems in the
			// same order.
			SwitchActivity(position);
			tabHost.setCurrentTabByTag(tabTag + position);

		}
	}

	private void setupIntent() {
		// Called on the TabHost, findViewById returns the TabHost itself because its id matches.
		this.tabHost = (TabHost) this.tabHost.findViewById(R.id.tabhost);
		// Tabs whose content is an Intent require TabHost.setup with a LocalActivityManager, which
		// the activity group supplies.
		this.tabHost.setup(getContext().getMactivityGroup());

		TabHost localTabHost = this.tabHost;

		for (int i = 0; i < tabItems.size(); i++) {
			String pageUrl = null;
			Intent intent = new Intent(context, GroupActivity1.class);
			try {

				// Without a pageUrl the intent carries no "url" extra.
				pageUrl = tabItems.getJSONObject(i).getString("pageUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(pageUrl != null){
				intent.putExtra("url", pageUrl);
			}

			// Only the initially selected tab receives the page parameters as "jsonData".
			if (i == Integer.parseInt(selectTabId)) {
				intent.putExtra("jsonData",context.getPYParams());
			}
			// 初始化Tab的Content
			localTabHost.addTab(buildTabSpec(tabTag + i, "t" + i, intent));
		}

		// 设置初始TAB
		if (selectTabId != null) {
			localTabHost.setCurrentTabByTag(tabTag + selectTabId);
		} else {
			localTabHost.setCurrentTabByTag(tabTag + "0");
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, final Intent content) {
		return this.tabHost.newTabSpec(tag).setIndicator(resLabel)
				.setContent(content);

	}

	public void SwitchActivity(int pageIndex){
		
		// Changes only the stored id and the button highlight; the click handler switches the
		// TabHost page separately.
		this.selectTabId = pageIndex+"";
		tabBtnAdapter.setFocus(pageIndex);
	}
	
	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}

	@Override
	public String getValue() {
		// This widget has no value: getValue returns null and setValue ignores its argument.
		return null;
	}

	@Override
	public void setValue(String object) {
	}

}
