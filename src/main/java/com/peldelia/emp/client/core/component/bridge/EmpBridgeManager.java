/*
 * Hands out bridge objects by name and keeps some of them in a shared static cache. getBridge
 * recognises a fixed set of names. A few of these are built once, stored and reused with their
 * context rebound to the caller, while the rest are built fresh on every request. Names it does
 * not recognise go to createBridge, which resolves them through the ExtenedManager registry or by
 * reflection and never caches the result.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;
import com.peldelia.emp.client.core.nativeAbility.TimeZoneBridge;
import com.peldelia.emp.client.core.nfcApi.NFCApiBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;

import java.util.HashMap;

public class EmpBridgeManager {

	/**
	 * Process-wide cache keyed by bridge name; only pageBridge, baseCapacityBridge,
	 * donwFileBridge, globalDataBridge, empFileBridge and PluginBridge are ever put here.
	 */
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	public static BaseBridge getBridge(BaseActivity context, String bridgeName) {
		BaseBridge bridge = bridges.get(bridgeName);
		// broadcastBridge and serverBridge are tested before the cache result is used, so they are
		// always new instances, even if the cache held that name.
		if ("broadcastBridge".equals(bridgeName)) {
			return new BroadcastBridge(context);
		} else if ("serverBridge".equals(bridgeName)) {
			return new ServerBridge(context);
		} else if (bridge == null) {
			if ("pageBridge".equals(bridgeName)) {
				PageBridge pageBridge = new PageBridge(context);
				bridges.put(bridgeName, pageBridge);
				return pageBridge;
			} else if ("baseCapacityBridge".equals(bridgeName)) {
				BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(context);
				baseCapacityBridge.setContext(context);
				bridges.put(bridgeName, baseCapacityBridge);
				return baseCapacityBridge;
			} else if ("donwFileBridge".equals(bridgeName)) {
				DonwFileBridge donwFileBridge = new DonwFileBridge(context);
				bridges.put(bridgeName, donwFileBridge);
				return donwFileBridge;
			} else if ("globalDataBridge".equals(bridgeName)) {
				GlobalDataBridge globalDataBridge = new GlobalDataBridge(context);
				bridges.put(bridgeName, globalDataBridge);
				return globalDataBridge;
			} else if ("empFileBridge".equals(bridgeName)) {
				EmpFileBridge empFileBridge = new EmpFileBridge(context);
				bridges.put(bridgeName, empFileBridge);
				return empFileBridge;
			} else if ("contactsBridge".equals(bridgeName)) {
				return new ContactsBridge(context);
			} else if ("shareBridge".equals(bridgeName)) {
				return new ShareBridge(context);
			} else if ("wxPayshareBridge".equals(bridgeName)) {
				return new WXPayBridge(context);
			} else if ("wxOAuthBridge".equals(bridgeName)) {
				return new WXOAuthBridge(context);
			} else if ("aliPayBridge".equals(bridgeName)) {
				return new ALIPayBridge(context);
			}else if ("timeZoneBridge".equals(bridgeName)) {
				return new TimeZoneBridge(context);
			}else if ("qqOAuthBridge".equals(bridgeName)) {
				return new QQOAuthBridge(context);
			}else if ("sinaOAuthBridge".equals(bridgeName)) {
				return new SinaOAuthBridge(context);
			}else if ("NFCApiBridge".equals(bridgeName)) {
				return new NFCApiBridge(context);
			}else if ("MobileLoginMethods".equals(bridgeName)) {
				return new MobileLoginMethods(context);
			}else if ("PermissionBridge".equals(bridgeName)) {
				return new PermissionBridge(context);
			} else if ("CWFaceSDKApiBridge".equals(bridgeName)) {
				return new CWFaceSDKApiBridge(context);
			} else if("PluginBridge".equals(bridgeName)){
				PluginBridge pluginBridge = new PluginBridge(context);
				bridges.put(bridgeName, pluginBridge);
				return pluginBridge;
			}else{
				// Unrecognised names, such as a fully qualified class name, go through
				// createBridge on each call and may yield null.
				BaseBridge extenedBridge = createBridge(bridgeName,context);
				return extenedBridge;
			}
		} else {
			// A cached bridge is shared across activities, so its context is switched to the
			// current caller before reuse; anyone still holding the same instance now sees the new
			// context.
			bridge.setContext(context);
			return bridge;
		}
	}


	/**
	 * create bridge by class name
	 * @param modelName class name
	 * @param context context
	 * @return bridge
	 */
	public static BaseBridge createBridge(String modelName,BaseActivity context){
		try {
			// Consults the same registry map that ModelFactory.createModel uses, and an entry
			// found there is cast to BaseBridge without the subtype check below.
			Class widgetClass = ExtenedManager.extendWidgetModel.get(modelName);
			if(widgetClass == null){
				widgetClass = Class.forName(modelName, false, EmpBridgeManager.class.getClassLoader());
				if (!BaseBridge.class.isAssignableFrom(widgetClass)) {
					Log.e("create bridge","create model error:"+modelName);
					return null;
				}
			}
			BaseBridge model = (BaseBridge) widgetClass.newInstance();
			// A bridge created by reflection receives its context only here, after its public
			// no-argument constructor has run.
			model.setContext(context);
			return model ;
		} catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        // Reached only after one of the caught reflection exceptions; the stack trace is printed,
        // then this line is logged, then null is returned.
        Log.e("create bridge","create model error:"+modelName);
		return null;

	}

}
