/*
 * Turns a JSON component description into a native widget model bound to the calling activity.
 * createObject reads the "model" key and, for each built-in name, constructs the matching class
 * directly, copying a few extra keys (widgetType, dialogType, barType) into the new object. Any
 * name it does not know falls through to createModel. createModel first consults the extension
 * registry in ExtenedManager and otherwise loads the name as a class by reflection. Both methods
 * report failure by returning null rather than rethrowing the exceptions they catch, so callers
 * must check the result.
 */
package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.pupppay.NativeZXPayView;
import com.peldelia.emp.client.core.cameraview.NativeCameraView;
import com.peldelia.emp.client.core.component.seekbar.NativeSeekBar;
import com.peldelia.emp.client.core.datepicker.NativeDateView;
import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.core.nativemodel.WidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeCheckBox;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImageGraffiti;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeProgress;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeRadioGroup;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSpinner;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSwitchButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeVIPNativeVideo;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWBView;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;
import com.peldelia.emp.client.core.nativemodel.mydefined.draggridview.NativeDragGridView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview.NativeNestScrollView;
import com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu.NativeSideMenu;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.NativeTabHost;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.NativeViewPager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.nativemodel.other.NativeDialog;
import com.peldelia.emp.client.core.nativemodel.other.NativeDownFile;
import com.peldelia.emp.client.core.nativemodel.other.NativeEmail;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.core.nativemodel.other.NativeSensor;
import com.peldelia.emp.client.core.slider.NativeSideBar;
import com.peldelia.emp.client.core.yearcalendar.NativeYearCalendar;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.uitl.Tools;

import org.NativeCordovaWebView;

/**
 * Holds no state; both entry points are static and every call builds a fresh object, so two
 * descriptions with the same name yield two separate models.
 */
public class ModelFactory {

	/**
	 * Dispatches on the exact, case-sensitive value of "model"; the first matching branch wins and
	 * returns at once. Built-in names never reach the extension registry, so registering an
	 * extension under a name such as "NativeLabel" has no effect here. Returns null when a
	 * JSONException is caught or when createModel fails.
	 */
	public static IModel createObject(BaseActivity context, JSONObject obj) {
		try {
			// A value like "NativeButton" selects one of the built-in branches below, while a
			// fully qualified class name matches none of them and ends up in createModel.
			String modelName = obj.getString("model");
			if ("NativePanel".equals(modelName)) {
				return new NativePanel(context);
			} else if ("NativeLabel".equals(modelName)) {
				return new NativeLabel(context);
			} else if ("NativeButton".equals(modelName)) {
				return new NativeButton(context);
			} else if ("NativeImage".equals(modelName)) {
				return new NativeImage(context);
			} else if ("NativeInputText".equals(modelName)) {
				NativeInputText model = new NativeInputText(context);
				// The optional widgetType is forwarded only when Tools.isStrEmpty reports it as
				// not empty; otherwise the model keeps whatever type it was constructed with.
				if(!Tools.isStrEmpty(obj.getString("widgetType"))){
					model.setWidgetType(obj.getString("widgetType"));
				}
				return model;
			} else if ("NativeSpinner".equals(modelName)) {
				return new NativeSpinner(context);
			} else if ("NativeDate".equals(modelName)) {
				return new NativeDate(context);
			} else if ("NativeRadioGroup".equals(modelName)) {
				return new NativeRadioGroup(context);
			} else if ("NativeCheckBox".equals(modelName)) {
				return new NativeCheckBox(context);
			} else if ("NativeTabHost".equals(modelName)) {
				return new NativeTabHost(context);
			} else if ("NativeAjax".equals(modelName)) {
				return new NativeAjax(context);
			} else if ("NativeDialog".equals(modelName)) {
				NativeDialog model = new NativeDialog(context);
				// Same optional pattern as widgetType: dialogType reaches the dialog only when it
				// is not empty.
				if(!Tools.isStrEmpty(obj.getString("dialogType"))){
					model.setDialogType(obj.getString("dialogType"));
				}
				return model;
			}else if ("NativeWebView".equals(modelName)) {
				NativeWebView webView = new NativeWebView(context);
				return webView;
			} else if ("NativeCordovaWebView".equals(modelName)) {
				NativeCordovaWebView webView = new NativeCordovaWebView(context);
				return webView;
			} else if ("NativeZXPayView".equals(modelName)) {
				NativeZXPayView webView = new NativeZXPayView(context);
				return webView;
			} else if ("NativeWBView".equals(modelName)) {
				NativeWBView webView = new NativeWBView(context);
				return webView;
			} else if("NativeProgress".equals(modelName)){
				NativeProgress nativeprogress = new NativeProgress(context);
				// Unlike widgetType and dialogType, barType is passed on without an emptiness
				// check, so a description lacking it hands setProgressBarType whatever getString
				// returns for a missing key.
				nativeprogress.setProgressBarType(obj.getString("barType"));
				return nativeprogress;
			} else if ("NativeListView".equals(modelName)) {
				NativeListView listview = new NativeListView(context);
				return listview;
			} else if("NativeDragGridView".equals(modelName)){
				NativeDragGridView dragGridView = new NativeDragGridView(context);
				return dragGridView;
			} else if("DownLoadTask".equals(modelName)){
				NativeDownFile donwFile = new NativeDownFile(context);
				return donwFile;
			} else if("NativeExpandListView".equals(modelName)){
				NativeExpandListView nativeExpandListView = new NativeExpandListView(context);
				return nativeExpandListView;
			} else if("NativeEmail".equals(modelName)){
				NativeEmail model = new NativeEmail(context);
				return model;
			}else if ("NativeInit".equals(modelName)) {
				NativeInit model = new NativeInit(context);
				return model;
			} else if ("NativeViewPager".equals(modelName)) {
				NativeViewPager model = new NativeViewPager(context);
				return model;
			} else if ("NativeTab".equals(modelName)) {
				NativeTab model = new NativeTab(context);
				return model;
			} else if("NativeMap".equals(modelName)){
				NativeMap model = new NativeMap(context);
				return model;
			} else if("NativeCamera".equals(modelName)){
				NativeCamera model = new NativeCamera(context);
				return model;
			} else if("NativeVideo".equals(modelName)){
				NativeVIPNativeVideo model = new NativeVIPNativeVideo(context);
				return model;
			} else if("NativeGesturePassword".equals(modelName)){
				NativeGesturePassword model = new NativeGesturePassword(context);
				return model;
			} else if("NativeSwitchButton".equals(modelName)){
				NativeSwitchButton model = new NativeSwitchButton(context);
				return model;
			}else if("NativeSeekBar".equals(modelName)){
				NativeSeekBar model = new NativeSeekBar(context);
				return model;
			}else if("NativeSideMenu".equals(modelName)){
				NativeSideMenu model = new NativeSideMenu(context);
				return model;
			}else if("NativeSideBar".equals(modelName)){
				NativeSideBar model = new NativeSideBar(context);
				return model;
			}else if("NativeDateView".equals(modelName)){
				NativeDateView model = new NativeDateView(context);
				return model;
			}else if("NativeYearCalendar".equals(modelName)){
				NativeYearCalendar model = new NativeYearCalendar(context);
				return model;
			} else if ("NativeSignature".equals(modelName)) {
				NativeSignature model = new NativeSignature(context);
				return model;
			} else if ("NativeSensor".equals(modelName)) {
				NativeSensor model = new NativeSensor(context);
				return model;
			} else if("NativeImageGraffiti".equals(modelName)){
				NativeImageGraffiti model = new NativeImageGraffiti(context);
				return model;
			}else if("NativeCameraView".equals(modelName)){
				NativeCameraView model = new NativeCameraView(context);
				return model;
			}else if("NestScrollView".equals(modelName)){
				NativeNestScrollView model = new NativeNestScrollView(context);
				return model;
			} else {
				// Unknown names, including built-in class names spelled differently from the
				// strings above, are resolved by the extension registry or reflection, and the
				// result may be null.
				IModel model = createModel(modelName,context);
				return model;
			}
		} catch (JSONException e) {
            // A JSON failure is only printed; control then falls through to the final return null.
            e.printStackTrace();

        }
		return null;

	}

	/**
	 * create model by class name
	 * @param modelName class name
	 * @param context context
	 * @return model
	 */
	public static IModel createModel(String modelName,BaseActivity context){
		try {
			// Extension entries are looked up by the same string the JSON used. A hit skips the
			// type check below, so any class registered there must implement IModel and extend
			// WidgetModel, or the casts further down throw ClassCastException, which is not among
			// the caught exceptions.
			Class widgetClass = ExtenedManager.extendWidgetModel.get(modelName);
			if(widgetClass == null){
				// Passing false loads the class without running its static initialisers; they run
				// later, at newInstance. The name must be fully qualified, because Class.forName
				// does no package search.
				widgetClass = Class.forName(modelName, false, ModelFactory.class.getClassLoader());
				// Both checks are needed because the object is returned as an IModel and also cast
				// to WidgetModel to receive the context; a class that implements only IModel is
				// refused and logged.
				if (!IModel.class.isAssignableFrom(widgetClass) || !WidgetModel.class.isAssignableFrom(widgetClass)) {
					Log.e("create model","create model error:"+modelName);
					return null;
				}
			}
			// newInstance calls a public no-argument constructor, so unlike the built-in branches
			// the activity is not passed in. A class without such a constructor raises
			// InstantiationException, and one whose constructor is not accessible raises
			// IllegalAccessException; both end in null.
			IModel model = (IModel) widgetClass.newInstance();
			((WidgetModel)model).setContext(context);
			return model ;
		} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Log.e("create model","create model error:"+modelName);
            return null;
        }

	}

}
