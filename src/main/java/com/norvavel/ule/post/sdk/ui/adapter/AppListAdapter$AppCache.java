package com.norvavel.ule.post.sdk.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.packageinfo.PrdListItem;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;

/**
 * Holder for one AppListAdapter row. It looks up the views once and rebinds them for each item.
 */
public class AppListAdapter$AppCache extends BaseAdapterCache {
    private ImageViewEx mImage;
    PrdListItem item;
    private TextView mTitle;
    private TextView mContent;
    private Button mButton;
    private View itemView;
    final AppListAdapter adapter;

    public AppListAdapter$AppCache(AppListAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.initView();
    }

    private void initView() {
        this.mImage = (ImageViewEx)this.itemView.findViewById(R.id.setting_list_img_com_norvavel_ule_android_lib);
        this.mTitle = (TextView)this.itemView.findViewById(R.id.setting_list_title_com_norvavel_ule_android_lib);
        this.mContent = (TextView)this.itemView.findViewById(R.id.setting_list_content_com_norvavel_ule_android_lib);
        this.mButton = (Button)this.itemView.findViewById(R.id.setting_list_btn_com_norvavel_ule_android_lib);
        this.setHandler();
    }

    private void setHandler() {
        // The item field is read at click time, so a recycled row reports the item last passed to
        // setUpdate.
        this.mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(adapter.listener != null) {
                    adapter.listener.AppListenEvent(item);
                }

            }
        });
    }

    public void setUpdate(PrdListItem item) {
        this.item = item;
        // item must be non-null, because its fields are read right away.
        this.mImage.SetRemoteImgUrl(this.item.ImageUrl, imagataskbase.ImageType.O);
        this.mTitle.setText(this.item.appName);
        this.mContent.setText(this.item.appDescription);
        // A null appType throws NullPointerException. A value with no case leaves the button text
        // from the item this row showed before.
        switch(item.appType) {
            case OPEN:
                this.mButton.setText("打开");
                break;
            case INSTALL:
                this.mButton.setText("安装");
                break;
            case UPDATE:
                this.mButton.setText("更新");
                break;
            case DOWNLOAD:
                this.mButton.setText("下载");
                break;
            case DOWNLOADING:
                this.mButton.setText("下载中");
        }

    }
}
