/*
 * Shows a fixed-width dropdown that lists menu entries, each drawn by TagListAdapter. The entries
 * come either from a JSON array string or from a NavigationBarInfo. Both constructors set up the
 * same window and only differ in where the list comes from. In both cases the entries are parsed
 * into MenuBean objects with fastjson. When no data is given, no adapter is set and the list stays
 * empty.
 */
package com.tordarel.slidetablayoutlibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.tordarel.slidetablayoutlibrary.R;
import com.tordarel.slidetablayoutlibrary.model.responsemodel.NavigationBarInfo;
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil;
import com.tordarel.slidetablayoutlibrary.view.adapter.TagListAdapter;

import java.util.List;

public class TagPopubWindow extends PopupWindow {

    ListView menuListView;
    public TagPopubWindow(Context context, String menuBeans){
        super(context);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The width is 140 dp, converted to pixels for this screen's density, while the height
        // wraps the list.
        setWidth(ScreenUtil.Companion.getInstance().dp2px(context,140));
        setOutsideTouchable(false);
        setFocusable(true);
        // Fully transparent, so only the inflated layout is visible behind the list rows.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        View contentView = LayoutInflater.from(context).inflate(R.layout.tag_popub_window,null,false);
        setContentView(contentView);
        menuListView=contentView.findViewById(R.id.menu_list);
        // A null or empty string skips parsing, and the popup shows with no rows.
        if(!TextUtils.isEmpty(menuBeans)){
            List<NavigationBarInfo.MenuBean> list=JSON.parseArray(menuBeans,NavigationBarInfo.MenuBean.class);
            TagListAdapter adapter = new TagListAdapter(list,context);
            menuListView.setAdapter(adapter);
        }
    }
    public TagPopubWindow(Context context, NavigationBarInfo navigationBarInfo){
        super(context);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(ScreenUtil.Companion.getInstance().dp2px(context,140));
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        View contentView = LayoutInflater.from(context).inflate(R.layout.tag_popub_window,null,false);
        setContentView(contentView);
        menuListView=contentView.findViewById(R.id.menu_list);
        if(navigationBarInfo!=null&&navigationBarInfo.getMenus()!=null){
            // The menus value is written back out as a JSON string and then parsed again as a list
            // of MenuBean, so each element gets the bean's own field mapping.
            List<NavigationBarInfo.MenuBean> list=JSON.parseArray(navigationBarInfo.getMenus().toJSONString(),NavigationBarInfo.MenuBean.class);
            TagListAdapter adapter = new TagListAdapter(list,context);
            menuListView.setAdapter(adapter);
        }
    }
}
