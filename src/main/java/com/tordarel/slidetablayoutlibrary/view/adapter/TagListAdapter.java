/*
 * Turns a list of menu entries into popup rows, each with an icon loaded by Glide and a name.
 * Tapping a row builds a redirect URL on the web host from that entry's fields. Depending on the
 * entry's type, it then opens the URL in a new SlideWebActivity or in the current one, and then
 * hides the menu. For clicks to work, the adapter's context must be a SlideWebActivity.
 */
package com.tordarel.slidetablayoutlibrary.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordarel.slidetablayoutlibrary.R;
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity;
import com.tordarel.slidetablayoutlibrary.model.responsemodel.NavigationBarInfo;
import com.tordarel.slidetablayoutlibrary.utils.DevUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TagListAdapter extends BaseAdapter {
    private List<NavigationBarInfo.MenuBean> menuBeans;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Every URL a click builds starts with this prefix, and the query fields are appended after
     * it.
     */
    private final String MANDATEJUMP= DevUtils.getInstance().webHost()+"/#/Redirect?";
    public TagListAdapter(List<NavigationBarInfo.MenuBean> menuBeans, Context context) {
        this.menuBeans = menuBeans;
        inflater= LayoutInflater.from(context);
        this.context=context;
    }
    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty list, so the list view shows no rows.
        return menuBeans != null && menuBeans.size()>0 ?menuBeans.size():0;
    }

    @Override
    public NavigationBarInfo.MenuBean getItem(int position) {
        return menuBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationBarInfo.MenuBean menuBean = menuBeans.get(position);
        // A fresh row is inflated on every call, and convertView is not used.
        View view = inflater.inflate(R.layout.layout_tip_item,null);
        ImageView imgItem = view.findViewById(R.id.img_tag_item);
        TextView textView = view.findViewById(R.id.text_tag_item);
        Glide.with(context).load(menuBean.getIcon()).into(imgItem);
        textView.setText(menuBean.getName());
        view.setOnClickListener(v -> {
            try {
                // Only the url field is URL-encoded; the other fields are appended as they are.
                // For example, a url of "a b/c" becomes "url=a+b%2Fc" in the query.
                String url = new StringBuilder().append(MANDATEJUMP)
                .append("eventTracking=")
                .append(menuBean.getEventTracking())
                .append("&itemType=")
                .append(menuBean.getItemType())
                .append("&itemId=")
                .append(menuBean.getItemId())
                .append("&url=")
                .append(URLEncoder.encode(menuBean.getUrl(), "UTF-8"))
                .append("&itemSysId=")
                .append(menuBean.getItemSysId())
                .append("&pageMeta=")
                .append(menuBean.getPageMeta()).toString();
                // A null type makes this string switch throw. Any type other than the two cases
                // opens nothing, but the menu is still hidden afterwards.
                switch (menuBean.getType()){
                    case "openNewView":
                        Intent intent = new Intent(context, SlideWebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url",url);
                        intent.putExtra("WEB",bundle);
                        context.startActivity(intent);
                        break;
                    // This cast, and the hideMenu call after the switch, throw ClassCastException
                    // if the context is not a SlideWebActivity.
                    case "openCurrentView":
                        ((SlideWebActivity)context).openCurrentView(url);
                        break;
                }
                ((SlideWebActivity)context).hideMenu();
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is an encoding that every Java platform must support, so this exception is
                // only wrapped so that the click listener can rethrow it unchecked.
                throw new RuntimeException(e);
            }
        });
        return view;
    }
}
