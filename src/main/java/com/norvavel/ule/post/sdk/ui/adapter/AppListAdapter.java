/*
 * Shows a list of PrdListItem rows, each with a remote image, a title, a description and an action
 * button. For a new row, getView creates an AppCache holder and stores it as the view's tag. For a
 * recycled row, it takes the holder back from the tag. Either way it then rebinds the holder to
 * the item at that position. A button click passes the holder's current item to the listener set
 * through setOnAppListenEvent, if there is one.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.packageinfo.PrdListItem;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {

	/**
	 * 构造数组适配器
	 */
	public AppListAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * app数组适配器，设置监听器成员变量
	 */
	onAppListenEvent listener;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AppCache cache = null;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.personal_list_item_com_norvavel_ule_android_lib, null);

			cache = new AppCache(this,view);
			view.setTag(cache);
		} else {
			view = convertView;
			// Relies on every row this adapter inflated having been tagged with its AppCache when
			// it was created.
			cache = (AppCache) convertView.getTag();
		}

		// 更新
		cache.setOldValue(position);
		cache.setUpdate((PrdListItem) getItem(position));
		return view;
	}

	/**
	 * 设置监听器
	 * @param listenevent
	 */
	public void setOnAppListenEvent(onAppListenEvent listenevent) {
		this.listener = listenevent;
	}

    /**
     * Holder for one row that looks up its views once and installs a single click handler, which
     * reads the item field only when clicked.
     */
    public static class AppCache extends BaseAdapterCache {
        private ImageViewEx mImage;
        PrdListItem item;
        private TextView mTitle;
        private TextView mContent;
        private Button mButton;
        private View itemView;
        final AppListAdapter adapter;

        public AppCache(AppListAdapter adapter, View itemView) {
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
            this.mButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(adapter.listener != null) {
                        adapter.listener.AppListenEvent(item);
                    }

                }
            });
        }

        public void setUpdate(PrdListItem item) {
            // Kept in a field so the handler created once per row reports the item the row shows
            // now, not the first item it showed.
            this.item = item;
            this.mImage.SetRemoteImgUrl(this.item.ImageUrl, imagataskbase.ImageType.O);
            this.mTitle.setText(this.item.appName);
            this.mContent.setText(this.item.appDescription);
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

    /**
     * Callback used by the row buttons; it receives the PrdListItem bound to the clicked row.
     */
    public interface onAppListenEvent {
        void AppListenEvent(PrdListItem item);
    }
}
