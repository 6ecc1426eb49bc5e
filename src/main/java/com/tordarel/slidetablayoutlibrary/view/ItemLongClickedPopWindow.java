/*
 * Shows a popup built from the item long-click layout, sized by the pixel width and height the
 * caller passes in. Callers then reach its child views through getView, using the view ids from
 * that layout.
 */
package com.tordarel.slidetablayoutlibrary.view;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.tordarel.slidetablayoutlibrary.R;

public class ItemLongClickedPopWindow extends PopupWindow{

    private View conentView;
    public static final int IMAGE_VIEW_POPUPWINDOW = 1;

    public ItemLongClickedPopWindow(Activity context, int x, int y) {
        LayoutInflater ll = LayoutInflater.from(context);
        // On Android M and newer, the inflater comes from the activity's system service instead of
        // LayoutInflater.from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ll = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        conentView = ll.inflate(R.layout.popwindow_itemlongclick, null);
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(x);
        // 设置弹出窗体的高
        this.setHeight(y);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Calling update applies the size and touch settings to the popup if it is already
        // showing.
        this.update();
    }

    /**
     * The result is cast to whatever view type the caller asks for, so a wrong type fails at the
     * caller's assignment.
     */
    public <T extends View> T getView(int id){
        return conentView.findViewById(id);
    }


}
