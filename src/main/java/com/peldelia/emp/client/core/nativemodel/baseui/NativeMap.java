/*
 * Map model that shows its centre and markers as lines of text in a vertical list. Each marker
 * line can be tapped to report its title to the page.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** A map ("emp-map"). No map SDK is in the program: the map is a plain stand-in that shows its
 *  centre ("latitude", "longitude") and its markers (addMarker {latitude, longitude, title}); a tap on
 *  a marker raises MODELIDonMarkerClick(title). */
public class NativeMap extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    /**
     * The first child of the list; setCenter rewrites it in place, and markers are appended below
     * it.
     */
    private TextView center;

    public NativeMap(BaseActivity context) {
        super(context);
        setType("emp-map");
    }

    @Override
    public void creatUi() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffe0f2e9);
        center = new TextView(context);
        box.addView(center);
        setNativeWidget(box);
    }

    @Override
    public void render() {
        super.render();
        JSONObject c = new JSONObject();
        c.put("latitude", getProperty("latitude"));
        c.put("longitude", getProperty("longitude"));
        // The centre goes through setCenter as JSON, so render and the script's own calls share
        // one path.
        setCenter(c.toJSONString());
    }

    public void setCenter(String json) {
        JSONObject c = JSONObject.parseObject(json);
        // A missing latitude or longitude appears as "null" in the text.
        center.setText("⊕ " + c.getString("latitude") + ", " + c.getString("longitude"));
    }

    public void addMarker(String json) {
        JSONObject m = JSONObject.parseObject(json);
        TextView marker = new TextView(context);
        String title = m.getString("title");
        marker.setText("● " + title + " (" + m.getString("latitude") + ", " + m.getString("longitude") + ")");
        // The title is captured when the marker is added, so each marker reports its own title.
        marker.setOnClickListener(v -> fire("onMarkerClick", title));
        ((LinearLayout) getNativeWidget()).addView(marker);
    }
}
