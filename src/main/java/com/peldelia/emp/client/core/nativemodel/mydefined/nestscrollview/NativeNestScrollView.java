/*
 * Widget model of type "emp-nestedScroll" that assembles an EmpNestedScrollContainer. creatUi
 * installs the container and reports its nested-scroll gesture values as the event named model id
 * plus "onTrickyScroll". render parses the head, body, nav and footer properties as JSON UI
 * models, renders each one, and places head and body in a new EmpNestedScrollView and the others
 * in the container. The resize methods rely on render having run first, because they use
 * nestedScrollView, headView and bodyView.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeNestScrollView extends BaseWidgetModel{

	private static final long serialVersionUID = -7349626959563241132L;
	/**
	 * Created in the constructor, so it exists before creatUi registers its listener.
	 */
	private EmpNestedScrollContainer container;
	EmpNestedScrollView nestedScrollView;
	View headView,bodyView;
	
	public NativeNestScrollView(BaseActivity context) {
		super(context);
		container=new EmpNestedScrollContainer(context);
		setType("emp-nestedScroll");
	}

	@Override
	public void creatUi() {
		container.setOnNestedScrollChangeListener(new EmpNestedScrollContainer.OnNestedScrollChangeListener() {
			
			@Override
			public void nestedScrollChanged(float gesture) {
				EventManager.callBack(getContext(), getModelId()+"onTrickyScroll", gesture);
			}
		});
		setNativeWidget(container);
	}

	
	@Override
	public void render() {
		setScrollArea(getFinalProperty("head"),getFinalProperty("body"),getFinalProperty("maxScrollY"));
		setNav(getFinalProperty("nav"),getFinalProperty("navBackgroundColor"));
		setFooter(getFinalProperty("footer"));
		super.render();
	}


	private void setScrollArea(String headModelStr,String bodyModelStr,String maxScrollY) {
		// A new scroll view on each render; the head is added before the body, so it sits above it
		// in the vertical layout.
		nestedScrollView=new EmpNestedScrollView(context);
		headView=getNativeView(getUIModel(headModelStr));
		bodyView=getNativeView(getUIModel(bodyModelStr));
		if (headView!=null) {
			nestedScrollView.addView(headView);
		}
		if (bodyView!=null) {
			nestedScrollView.addView(bodyView);
		}
		nestedScrollView.setMaxScrollY(maxScrollY);
		container.setScrollArea(nestedScrollView);
	}
	
	private void setNav(String nav,String navBackgroundColor) {
		View navView=getNativeView(getUIModel(nav));
		if (navView!=null) {
			container.setNav(navView, navBackgroundColor);
		}
	}
	
	private void setFooter(String footer) {
		View footerView=getNativeView(getUIModel(footer));
		if (footerView!=null) {
			container.setFooter(footerView);
		}
		
	}

	private BaseWidgetModel getUIModel(String model) {
		// An empty string returns null, so that part is left out.
		if (Tools.isStrEmpty(model)) {
			return null;
		}
		BaseWidgetModel uiModel=null;
		try {
			
			JSONObject jsonObject=JSONObject.parseObject(model);
			uiModel=(BaseWidgetModel) context.createUIModel(jsonObject);
		} catch (JSONException e) {
			// Malformed JSON also returns null, so that part is dropped silently.
			return null;
		}
		return uiModel;
	}
	
	
	private View getNativeView(BaseWidgetModel uiModel) {
		View nativeView=null;
		if(uiModel!=null){
			// Each part gets full width and wrapping height, and is rendered before its native
			// widget is taken.
			uiModel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			uiModel.render();
			nativeView=uiModel.getNativeWidget();
		}
		return nativeView;
	}

	public void resetMidContentHeight(String height) {
		ViewGroup.LayoutParams m_layout=bodyView.getLayoutParams();
		String hetho=getHeight();
		int maxscrlly=nestedScrollView.getMaxScollY();
		int headhei=headView.getLayoutParams().height;
		// Example: getHeight "800", maxScrollY 200 and head height 300 give a body height of 690.
		// getHeight must be an integer string or parseInt throws.
		m_layout.height=Integer.parseInt(hetho)+maxscrlly-headhei-10;
		bodyView.setLayoutParams(m_layout);
	}
	
	public void setMaxScrollY(String value) {
		nestedScrollView.setMaxScrollY(value);
		// The body height depends on the maximum scroll, so it is recomputed.
		resetMidContentHeight("");
	}
	
	public void refreshNestedHead(String height) {
		ViewGroup.LayoutParams m_layout=headView.getLayoutParams();
		// Height is given in dp and converted to pixels.
		int heiho=Tools.dip2px(getContext(), height);
		m_layout.height=heiho;
		headView.setLayoutParams(m_layout);
	}
}
