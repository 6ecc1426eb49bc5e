/*
 * Runs page scripts on a native JavascriptEngine and routes the engine's calls back into an
 * EmpBridge. The constructor creates the engine and registers this object as its callback, so
 * calls made from scripts arrive in callBack. bind must run before those calls do real work, since
 * callBack answers "{}" while no bridge is set. evaluate hands script text to the engine, either
 * as a string or read whole from a stream. dispose releases the engine, after which both evaluate
 * methods do nothing.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.JavascriptEngine;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class V8JavascriptEngine implements IJavascriptEngine, IJavscriptCallBack {
	/**
	 * Created in the constructor and set to null by dispose; both evaluate methods check it for
	 * null before use.
	 */
	JavascriptEngine javascriptEngine;
	BaseActivity context = null;
	/**
	 * Set by bind and cleared by unbind and dispose; callBack treats null here as "no bridge" and
	 * answers "{}".
	 */
	EmpBridge empBridge = null;
	
	static {
		// A failure to load the native library is only logged, so the class still loads and
		// construction goes ahead.
		try {
			System.loadLibrary("v8android");
		} catch (Throwable th) {
			Log.e(V8JavascriptEngine.class.getName(), th.getMessage());
		}
	}
	
	public V8JavascriptEngine() {
		javascriptEngine = new JavascriptEngine();
		// Registers this object with the engine so that calls made from scripts reach callBack
		// below.
		javascriptEngine.setCallBack(this);
	}
	
	public void exit() {
		javascriptEngine.exit();
	}
	
	@Override
	public void bind(Context context) {
		
		// The context must be a BaseActivity, because any other Context fails this cast. Each call
		// creates a new bridge that replaces the earlier one.
		empBridge = new EmpBridge((BaseActivity) context);
	}
	
	@Override
	public void unbind() {
		empBridge = null;
	}
	
	@Override
	public void evaluate(InputStream inFile) {
		if (javascriptEngine == null) {
			return;
		}
		
		try {
			// Start time of the read, logged below as elapsed milliseconds.
			long t = System.currentTimeMillis();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			// Reads the stream to its end in 8192-byte chunks. For example, a 20000-byte file
			// takes reads of 8192, 8192 and 3616 bytes before read returns -1.
			while ((n = inFile.read(chunk)) != -1) {
				bos.write(chunk, 0, n);
			}
			byte[] buf = bos.toByteArray();
			// Decodes the bytes with the platform default charset.
			String script = new String(buf);
			android.util.Log.e("read file:", ""+(System.currentTimeMillis()-t));
			// An empty script runs a built-in page instead. It has a nav bar and a centred 360 by
			// 640 panel holding two labels, and a click on the panel goes back a page.
			if (Tools.isStrEmpty(script)) {
				this.javascriptEngine.runScript("" +
						"Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();");                		
			} else {
				javascriptEngine.runScript(script);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure shows the same built-in page as an empty script.
			this.javascriptEngine.runScript("" +
					"Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();");                		
		} finally {
			try {
				// Closes the stream on every path past the null check, including after an
				// IOException.
				inFile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void evaluate(String scriptStr) {
		if (javascriptEngine == null) {
			return;
		}
		
		javascriptEngine.runScript(scriptStr);
	}
	
	@Override
	public void dispose() {
		// After this, both evaluate methods return at once because the engine reference is null.
		this.javascriptEngine.dispose();
		empBridge = null;
		javascriptEngine = null;
	}
	
	@Override
	public void releaseLocker() {
		
	}
	
	@Override
	public String callBack(String methodName, String parmaStr, String objName) {
		
		// Stays empty for bridge methods that return nothing and for unknown method names, so the
		// script gets an empty string in those cases.
		String result = "";
		if (empBridge == null) {
			return "{}";
		}
		// Dispatches on the method name. parmaStr and objName pass through unchanged, and only the
		// getter, fire* and debug branches set a result.
		if ("createPage".equals(methodName)) {
			empBridge.createPage(parmaStr);
		} else if ("fireModelMethod".equals(methodName)) {
			result = empBridge.fireModelMethod(parmaStr, objName); 
		} else if ("fireMsgMethod".equals(methodName)) {
			result = empBridge.fireMsgMethod(parmaStr, objName);
		} else if ("fireBridgeMethod".equals(methodName)) {
			result = empBridge.fireBridgeMethod(parmaStr, objName);
		} else if ("goTo".equals(methodName)) {
			empBridge.goTo(parmaStr);
		} else if ("getAllApps".equals(methodName)) {
			result = empBridge.getAllApps();
			Log.d("return value", result);
		} else if ("log".equals(methodName)) {
			empBridge.log(parmaStr, objName);
		} else if ("log2".equals(methodName)) {
			empBridge.log(parmaStr, objName);
		} else if ("openInstalledApp".equals(methodName)) {
			empBridge.openInstalledApp(parmaStr, objName);
		} else if ("setCurrentAppId".equals(methodName)) {
			empBridge.setCurrentAppId(parmaStr);
		} else if ("goBack".equals(methodName)) {
			empBridge.goBack(parmaStr);
		} else if ("createUIModel".equals(methodName)) {
			empBridge.createUIModel(parmaStr);
		} else if ("fireStaticMethod".equals(methodName)) {
			result = empBridge.fireStaticMethod(parmaStr, objName);
		} else if ("alert".equals(methodName)) {
			empBridge.alert(parmaStr);
		} else if ("toast".equals(methodName)) {
			empBridge.toast(parmaStr);
		} else if ("includeFile".equals(methodName)) {
			empBridge.includeFile(parmaStr);
		} else if ("getContextValue".equals(methodName)) {
			result = empBridge.getContextValue(parmaStr);
		} else if ("setContextValue".equals(methodName)) {
			empBridge.setContextValue(parmaStr, objName);
		} else if ("setInterval".equals(methodName)) {
			empBridge.setInterval(parmaStr, objName);
		} else if ("clearInterval".equals(methodName)) {
			empBridge.clearInterval(parmaStr);
		} else if ("clearAllInterval".equals(methodName)) {
			empBridge.clearAllInterval();
		} else if ("saveClientConfig".equals(methodName)) {
			empBridge.saveClientConfig(parmaStr);
		} else if ("setCurrentSkinId".equals(methodName)) {
			empBridge.setCurrentSkinId(parmaStr);
		} else if ("getClientConfig".equals(methodName)) {
			result = empBridge.getClientConfig();
		} else if ("getCurrentAppConfig".equals(methodName)) {
			result = empBridge.getCurrentAppConfig();
		} else if ("getCurrentAppId".equals(methodName)) {
			result = empBridge.getCurrentAppId();
		} else if ("pauseDownFile".equals(methodName)) {
			empBridge.pauseDownFile(parmaStr);
		} else if("deleteDownFile".equals(methodName)) {
			empBridge.deleteDownFile(parmaStr);
		} else if("pauseDownFile".equals(methodName)) {
			empBridge.pauseDownFile(parmaStr);
		} else if("reStartDownFile".equals(methodName)) {
			empBridge.reStartDownFile(parmaStr, objName);
		} else if ("debug".equals(methodName)) {
			// The debug result is converted with toString before it is returned.
			result = empBridge.debug(parmaStr).toString();
		} else if ("pause".equals(methodName)) {
			empBridge.pause(parmaStr);
		} else if ("createNativeObject".equals(methodName)) {
	       	empBridge.createNativeObject(parmaStr);
		} else if ("clearTimeout".equals(methodName)) {
	       empBridge.clearTimeout(parmaStr);
		}
		return result;
	}
}
