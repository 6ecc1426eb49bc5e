/*
 * Base of every widget model with a native view: a subclass builds the view in creatUi and stores
 * it with setNativeWidget, and render then applies the common layout and look properties to it.
 * Values are strings in dp or keywords, turned into pixels through Tools.dip2px, and each property
 * is taken from the model first and from its style second. Border width, border colour, corner
 * radius and background colour are collected into fields and drawn together as one
 * GradientDrawable, so the order in which they arrive does not matter.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

/**
 * A model shown as a native view. render() makes the view (creatUi) and applies the properties
 * every widget has: size ("360", "100%" fills, "-2" wraps), padding, margin, visibility, display
 * ("none" hides), opacity, minimum size, position, weight, background colour or image, border and
 * corner radius, and the events the script listens to ("onClick", "onLongClick"), which raise
 * MODELIDonClick etc. A property is read from the model's properties, then from its "style".
 */
public class BaseWidgetModel extends WidgetModel implements INativeUIModel {
    private static final long serialVersionUID = 1L;
    /**
     * Null until creatUi sets it; most setters use it without a check, so they must be called only
     * after render has made the view.
     */
    private View nativeWidget;
    /**
     * Kept so that params given before the view exists are applied when render creates it.
     */
    private ViewGroup.LayoutParams layoutParams;
    private String value;
    /**
     * Raw property strings kept so setBackground can rebuild the drawable from all four whenever
     * one of them changes.
     */
    private String borderWidth, borderColor, cornerRadius, backgroundColor;
    /** the padding (px) the properties gave */
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public BaseWidgetModel() {
        properties = new JSONObject();
    }

    public BaseWidgetModel(BaseActivity context) {
        this();
        this.context = context;
    }

    @Override
    public void setProperties(JSONObject properties) {
        // A null map is replaced by an empty one, so later property lookups find nothing instead
        // of failing.
        super.setProperties(properties == null ? new JSONObject() : properties);
    }

    /** makes the native view; subclasses set it with setNativeWidget */
    public void creatUi() {
    }

    @Override
    public void render() {
        creatUi();
        // A model whose creatUi makes no view stops here, and none of the properties are applied.
        if (nativeWidget == null) return;
        // The container's params go on first, because the steps below edit the view's current
        // params in place.
        if (layoutParams != null) nativeWidget.setLayoutParams(layoutParams);
        processWH();
        processPadding();
        processMargin();
        setVisibility(getFinalProperty("visibility"));
        setDisplay(getFinalProperty("display"));
        setOpacity(getFinalProperty("opacity"));
        setEvents(getProperty("events"));
        setMinHeight(getFinalProperty("minHeight"));
        setMinWidth(getFinalProperty("minWidth"));
        setLeft(getFinalProperty("left"));
        setTop(getFinalProperty("top"));
        setWeight(getFinalProperty("weight"));
        // These three only store values; setBackgroundColor then sees them and draws through
        // setBackground, and the setBackground and processBorder calls after it build the same
        // drawable when no colour was given.
        setBorderWidth(getFinalProperty("borderWidth"));
        setBorderColor(getFinalProperty("borderColor"));
        setCornerRadius(getFinalProperty("cornerRadius"));
        setBackgroundColor(getFinalProperty("backgroundColor"));
        setBackground();
        processBorder();
        // The image comes last, so it replaces any colour or border background set above.
        setBackgroundImage(getFinalProperty("backgroundImage"));
    }

    @Override
    public View getNativeWidget() {
        return nativeWidget;
    }

    public void setNativeWidget(View view) {
        nativeWidget = view;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        // Applied at once when the view exists; otherwise render applies the stored params later.
        if (nativeWidget != null) nativeWidget.setLayoutParams(params);
    }

    /** the property, else the same name in the "style" object */
    public String getFinalProperty(String key) {
        // Direct properties win over the style: with width "50" and style {"width":"80"} the
        // result is "50".
        String v = getProperty(key);
        if (v != null) return v;
        Object style = properties == null ? null : properties.get("style");
        // The style may be stored as JSON text or as an object; text that is not valid JSON yields
        // null for every key.
        if (style instanceof String) {
            try {
                style = JSON.parseObject((String) style);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return style instanceof JSONObject ? ((JSONObject) style).getString(key) : null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** the view's width in dp, as text */
    public String getWidth() {
        // Pixels are divided by the screen density and rounded, so 540 px at density 3.0 gives
        // "180"; before a view exists the answer is "0".
        return nativeWidget == null ? "0" : String.valueOf(Math.round(nativeWidget.getWidth() / density()));
    }

    public String getHeight() {
        return nativeWidget == null ? "0" : String.valueOf(Math.round(nativeWidget.getHeight() / density()));
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fill keywords give MATCH_PARENT (-1), wrap keywords give WRAP_CONTENT (-2), and anything
     * else is taken as dp: "360" at density 2.0 becomes 720 px.
     */
    private int size(String v) {
        String s = v.trim();
        if (s.equals("100%") || s.equals("-1") || s.equalsIgnoreCase("FillParent")) return ViewGroup.LayoutParams.MATCH_PARENT;
        if (s.equals("-2") || s.equalsIgnoreCase("WrapContent") || s.equals("auto")) return ViewGroup.LayoutParams.WRAP_CONTENT;
        return Tools.dip2px(context, s);
    }

    private ViewGroup.LayoutParams params() {
        ViewGroup.LayoutParams lp = nativeWidget.getLayoutParams();
        // A view that has no parent yet has no params, so a plain wrap-content set is made; that
        // set has no margins.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    public void processWH() {
        String w = getFinalProperty("width"), h = getFinalProperty("height");
        // With neither width nor height given, the view keeps its current params untouched.
        if (Tools.isStrEmpty(w) && Tools.isStrEmpty(h)) return;
        ViewGroup.LayoutParams lp = params();
        if (!Tools.isStrEmpty(w)) lp.width = size(w);
        if (!Tools.isStrEmpty(h)) lp.height = size(h);
        nativeWidget.setLayoutParams(lp);
    }

    private int dp(String key, int def) {
        String v = getFinalProperty(key);
        return Tools.isStrEmpty(v) ? def : Tools.dip2px(context, v);
    }

    public void processPadding() {
        // -1 marks that no shorthand padding was given, so each side falls back to the view's own
        // padding; padding "8" with paddingTop "4" at density 2.0 gives 16, 8, 16, 16 px.
        int all = dp("padding", -1);
        View v = nativeWidget;
        paddingLeft = dp("paddingLeft", all < 0 ? v.getPaddingLeft() : all);
        paddingTop = dp("paddingTop", all < 0 ? v.getPaddingTop() : all);
        paddingRight = dp("paddingRight", all < 0 ? v.getPaddingRight() : all);
        paddingBottom = dp("paddingBottom", all < 0 ? v.getPaddingBottom() : all);
        // The resolved pixel values are also kept in the padding fields for subclasses.
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void processMargin() {
        // Margins default to 0, and if all four are zero the params are left as they are.
        int all = dp("margin", 0);
        int l = dp("marginLeft", all), t = dp("marginTop", all), r = dp("marginRight", all), b = dp("marginBottom", all);
        if (l == 0 && t == 0 && r == 0 && b == 0) return;
        ViewGroup.LayoutParams lp = params();
        // Params without margin support, such as the plain set made in params(), cannot take
        // margins, so they are left unchanged.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
        ((ViewGroup.MarginLayoutParams) lp).setMargins(l, t, r, b);
        nativeWidget.setLayoutParams(lp);
    }

    public void setPaddingTop(String v) {
        nativeWidget.setPadding(nativeWidget.getPaddingLeft(), Tools.dip2px(context, v), nativeWidget.getPaddingRight(), nativeWidget.getPaddingBottom());
    }

    public void setPaddingRight(String v) {
        nativeWidget.setPadding(nativeWidget.getPaddingLeft(), nativeWidget.getPaddingTop(), Tools.dip2px(context, v), nativeWidget.getPaddingBottom());
    }

    public void setPaddingLeft(String v) {
        nativeWidget.setPadding(Tools.dip2px(context, v), nativeWidget.getPaddingTop(), nativeWidget.getPaddingRight(), nativeWidget.getPaddingBottom());
    }

    public void setPaddingBottom(String v) {
        nativeWidget.setPadding(nativeWidget.getPaddingLeft(), nativeWidget.getPaddingTop(), nativeWidget.getPaddingRight(), Tools.dip2px(context, v));
    }

    /** "hidden" hides the view but keeps its place, "visible" shows it */
    public void setVisibility(String v) {
        // Any other value leaves the view's visibility alone, but a non-null value is still
        // recorded in the properties, so the script reads back what it set.
        if ("hidden".equals(v)) nativeWidget.setVisibility(View.INVISIBLE);
        else if ("visible".equals(v)) nativeWidget.setVisibility(View.VISIBLE);
        if (v != null) setProperty("visibility", v);
    }

    /** "none" takes the view out of the layout, any other value puts it back */
    public void setDisplay(String v) {
        if (v == null) return;
        // Display and visibility share one view flag, and render calls setDisplay after
        // setVisibility, so a display value overrides visibility.
        nativeWidget.setVisibility("none".equals(v) ? View.GONE : View.VISIBLE);
        setProperty("display", v);
    }

    public void setOpacity(String v) {
        // Opacity is an alpha from 0 to 1, so "0.5" makes the view half transparent.
        if (!Tools.isStrEmpty(v)) nativeWidget.setAlpha(Float.parseFloat(v));
    }

    public void setMinHeight(String v) {
        if (!Tools.isStrEmpty(v)) nativeWidget.setMinimumHeight(Tools.dip2px(context, v));
    }

    public void setMinWidth(String v) {
        if (!Tools.isStrEmpty(v)) nativeWidget.setMinimumWidth(Tools.dip2px(context, v));
    }

    /** the x position inside an absolute layout */
    public void setLeft(String v) {
        ViewGroup.LayoutParams lp = nativeWidget.getLayoutParams();
        // Only a view inside an absolute layout has an x to set; in any other parent the value is
        // ignored.
        if (!Tools.isStrEmpty(v) && lp instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) lp).x = Tools.dip2px(context, v);
            nativeWidget.setLayoutParams(lp);
        }
    }

    public void setTop(String v) {
        ViewGroup.LayoutParams lp = nativeWidget.getLayoutParams();
        if (!Tools.isStrEmpty(v) && lp instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) lp).y = Tools.dip2px(context, v);
            nativeWidget.setLayoutParams(lp);
        }
    }

    /** the share of the free space in a linear layout */
    public void setWeight(String v) {
        ViewGroup.LayoutParams lp = nativeWidget.getLayoutParams();
        if (!Tools.isStrEmpty(v) && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = Float.parseFloat(v);
            nativeWidget.setLayoutParams(lp);
        }
    }

    public void setBorderWidth(String v) {
        if (v != null) borderWidth = v;
    }

    public void setBorderColor(String v) {
        if (v != null) borderColor = v;
    }

    public void setCornerRadius(String v) {
        if (v != null) cornerRadius = v;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String v) {
        if (v == null) return;
        backgroundColor = v;
        // With no corner or border a flat colour is enough; otherwise the GradientDrawable is
        // rebuilt so the colour keeps its rounded shape and stroke.
        if (nativeWidget != null && Tools.isStrEmpty(cornerRadius) && Tools.isStrEmpty(borderWidth)) {
            nativeWidget.setBackgroundColor(Tools.parseColor(v));
        } else if (nativeWidget != null) {
            setBackground();
        }
        setProperty("backgroundColor", v);
    }

    /** the background of colour, corner radius and border, as set */
    public void setBackground() {
        // Without a corner or border nothing is drawn here, which leaves any flat colour already
        // set.
        if (Tools.isStrEmpty(cornerRadius) && Tools.isStrEmpty(borderWidth)) return;
        GradientDrawable d = new GradientDrawable();
        if (!Tools.isStrEmpty(backgroundColor)) d.setColor(Tools.parseColor(backgroundColor));
        if (!Tools.isStrEmpty(cornerRadius)) d.setCornerRadius(Tools.dip2px(context, cornerRadius));
        if (!Tools.isStrEmpty(borderWidth)) {
            // The border colour defaults to opaque black when only a width is given.
            d.setStroke(Tools.dip2px(context, borderWidth), Tools.isStrEmpty(borderColor) ? 0xff000000 : Tools.parseColor(borderColor));
        }
        nativeWidget.setBackground(d);
    }

    public void processBorder() {
        setBackground();
    }

    /** an image of the app (see ResourceManager.getResourcePathFormRes) as the background */
    public void setBackgroundImage(String src) {
        if (Tools.isStrEmpty(src)) return;
        // The resource path is tried on disk first and, when no such file exists, in its asset
        // form.
        String path = ResourceManager.getResourcePathFormRes(src);
        if (!FileUtil.isFileExist(path)) path = ResourceManager.convertToAssetPath(path);
        android.graphics.Bitmap bmp = ImageUtil.getBitmapFromSrc(path);
        if (bmp != null) nativeWidget.setBackground(new BitmapDrawable(context.getResources(), bmp));
    }

    /** events named in the JSON list: onClick and onLongClick raise MODELIDonClick / MODELIDonLongClick */
    public void setEvents(String events) {
        if (Tools.isStrEmpty(events) || nativeWidget == null) return;
        // The value is a JSON array of event names such as ["onClick"]; names other than the two
        // below are ignored.
        JSONArray list = JSON.parseArray(events);
        if (list.contains("onClick")) {
            nativeWidget.setOnClickListener(v -> EventManager.callBack(getContext(), getModelId() + "onClick", ""));
        }
        if (list.contains("onLongClick")) {
            nativeWidget.setOnLongClickListener(v -> {
                EventManager.callBack(getContext(), getModelId() + "onLongClick", "");
                // Returning true consumes the long press, so a click does not also fire after it.
                return true;
            });
        }
    }

    /** raises MODELID + name in the page, with the arguments */
    protected void fire(String name, Object... args) {
        // No arguments sends one empty string, a single argument goes through
        // EventManager.getArgs, and several arguments are passed as given.
        EventManager.callBack(getContext(), getModelId() + name, args.length == 0 ? new Object[]{""}
                : args.length == 1 ? new Object[]{EventManager.getArgs(args[0])} : args);
    }

    /** the "items" property: a JSON array of texts or of {text, value} objects */
    protected JSONArray itemsProperty() {
        JSONArray a = getPropertyJSONArray("items");
        // Items may be stored as an array or as JSON text; the text is parsed as a fallback, and
        // missing items give an empty array.
        if (a == null && getProperty("items") != null) a = JSON.parseArray(getProperty("items"));
        return a == null ? new JSONArray() : a;
    }

    protected static String itemText(Object item) {
        return item instanceof JSONObject ? ((JSONObject) item).getString("text") : String.valueOf(item);
    }

    protected static String itemValue(Object item) {
        if (!(item instanceof JSONObject)) return String.valueOf(item);
        JSONObject o = (JSONObject) item;
        // An item without "value" uses its text as the value, so {"text":"Yes"} has the value
        // "Yes".
        return o.containsKey("value") ? o.getString("value") : o.getString("text");
    }

    public void scrollToY(String value) {
        // The value is JSON such as {"y":100}; only the vertical scroll changes, with the dp value
        // converted to px.
        nativeWidget.scrollTo(nativeWidget.getScrollX(), Tools.dip2px(context, JSON.parseObject(value).getIntValue("y")));
    }
}
