/*
 * Handles a push-message launch: it clears the unread count, reads msgType and extra from the
 * intent and looks up that type's MsgConfig in the local database. The target URLs come from the
 * config, or from the intent's "url" extra when there is none, and are split on "|". If the app is
 * initialised and the config exists, it opens the first page, or returns to a listed page already
 * on top of the stack, under the config's app id. Otherwise it initialises ConfigManager and
 * starts StartUpActivity with the parameters as JSON. It finishes itself in both branches.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

public class MessageActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重置消息未读取条数
		PushService.UNREAD_MSG_NUMBER = 0;
		// 获取传递过来的消息类型
		String msgType = getIntent().getStringExtra("msgType");
		String extra = "";
		// Extra defaults to "" when absent or empty, so every parameter object carries a string.
		if (getIntent() != null && getIntent().getExtras().containsKey("extra")) {
			extra = getIntent().getExtras().getString("extra");
		}
		if (TextUtils.isEmpty(extra)) {
			extra = "";
		}
		Log.d("PELDELIA_PUSH_SERVICE",
				"处理的消息类型为:" + msgType);
		// 到数据库中去读取对应的信息
		DBAdapter dbAdapter = new DBAdapter(MessageActivity.this);
		// The database is open only around the single lookup.
		dbAdapter.open();
		MsgConfig msgConfig = dbAdapter.getOneConfig(msgType);
		dbAdapter.close();
		// 跳转到指定页面去
		String urls = null;
		if (msgConfig != null) {
			urls = msgConfig.getUrl();
		} else {
			urls = getIntent().getStringExtra("url");
		}

		Log.d("PELDELIA_PUSH_SERVICE",
				"要跳转的url列表为:" + urls);
		String[] jsurl = null;
		if (!Tools.isStrEmpty(urls)) {
			// The pipe is escaped because split takes a regex; "a.html|b.html" gives two entries.
			jsurl = urls.split("\\|");
		}

		// 如果是已经启动了的，则判断当前栈顶页面是否属于即将跳转的页面，如果在栈中，则回退到栈顶，如果不在，则直接跳转
		// 如果没有启动，或没有该类消息的配置（不知道它属于哪个应用），则先初始化，然后再跳转到入口页
		App app = (App) this.getApplication();
		// Both conditions are needed; without a config it is unknown which app owns the message.
		if (app.isInit() && msgConfig != null) {
			AppManager.setCurrentAppId(msgConfig.getAppId());
			if (app.getTop() == null) {
				// 没有已打开的页面，直接打开列表中的第一个页面
				String firstUrl = ResourceManager.getInstAppDir()
						+ msgConfig.getAppId() + File.separator + "src"
						+ ResourceManager.convertHtmlFileName(jsurl[0]);
				JSONObject paramObject = new JSONObject();
				paramObject.put("appId", msgConfig.getAppId());
				paramObject.put("msgType", msgType);
				paramObject.put("url", urls);
				paramObject.put("extra", extra);
				AppManager.setCurrentAppId(msgConfig.getAppId());
				AppManager.adapte(msgConfig.getAppId());
				this.gotoPage(firstUrl, paramObject.toJSONString());
			} else {
				// An already-set current app id is kept; it is only filled in when empty.
				if (Tools.isStrEmpty(AppManager.getCurrentAppId())) {
					Log.d(
							"PELDELIA_PUSH_SERVICE",
							"设置当前appId为:" + msgConfig.getAppId());
					AppManager.setCurrentAppId(msgConfig.getAppId());
					AppManager.adapte(msgConfig.getAppId());
				}
				String pageUrl = app.getTop().getPageUrl();
				Log.d("msginfo", "栈顶url:" + pageUrl);
				String backUrl = "";
				// The first listed URL that equals the top page's URL is the one to return to.
				for (int i = 0; i < jsurl.length; i++) {
					String url = ResourceManager.getInstAppDir()
							+ msgConfig.getAppId() + File.separator + "src"
							+ ResourceManager.convertHtmlFileName(jsurl[i]);
					if (url.equals(pageUrl)) {
						backUrl = url;
						Log.d("msginfo", "相同url");
						break;
					}
				}
				JSONObject paramObject = new JSONObject();
				// With no match the first listed page is opened; the parameters carry the config's
				// msgType and URL, not the intent's.
				if (Tools.isStrEmpty(backUrl)) {
					// 如果没找到，则跳转到列表中的第一个页面
					String msgUrl = ResourceManager.getInstAppDir()
							+ msgConfig.getAppId() + File.separator + "src"
							+ ResourceManager.convertHtmlFileName(jsurl[0]);
					Log.d("PELDELIA_PUSH_SERVICE", "跳到:"+msgUrl);
					paramObject.put("appId",
							msgConfig.getAppId());
					paramObject.put("msgType",
							msgConfig.getMsgType());
					paramObject.put("url", msgConfig.getUrl());
					paramObject.put("extra", extra);
					//跳转到指定页面
					this.goTo(msgUrl, paramObject.toString(), true,"","",true,false);
				} else {
					// 如果url为空
					if (Tools.isStrEmpty(jsurl[0])) {
						Log.d(
								"PELDELIA_PUSH_SERVICE", "url:" + urls);
						backUrl = ResourceManager.getInstAppDir()
								+ msgConfig.getAppId() + File.separator
								+ "src"
								+ ResourceManager.convertHtmlFileName(urls);
					}
					Log.d("PELDELIA_PUSH_SERVICE", "回跳到:"+backUrl);
					paramObject.put("appId",
							msgConfig.getAppId());
					paramObject.put("msgType",
							msgConfig.getMsgType());
					paramObject.put("url", msgConfig.getUrl());
					paramObject.put("extra", extra);
					// goBack returns to the existing page instead of opening a new one.
					this.goBack(backUrl, paramObject.toString(), "",true);
				}
			}
			//执行完就finish
			finish();
		} else {
			Log.d("PELDELIA_PUSH_SERVICE", "客户端未启动，先初始化配置信息");
			// Configuration must be loaded before getClientConfig is read.
			ConfigManager.init();
			Log.d("PELDELIA_PUSH_SERVICE", "初始化完成");
			ClientConfig clientConfig = ConfigManager.getClientConfig();
			String entryPage = clientConfig.getEntryPage();
			Log.d("PELDELIA_PUSH_SERVICE", "将要跳转到的应用首页："+entryPage);
			String url = ResourceManager.getInstAppDir()
					+ clientConfig.getEntryAppId() + "/src"
					+ ResourceManager.convertHtmlFileName(entryPage);
			AppManager.setCurrentAppId(clientConfig.getEntryAppId());
			AppManager.adapte(clientConfig.getEntryAppId());
			Log.d("PELDELIA_PUSH_SERVICE", "转换成js页面："+url);
			JSONObject paramObject = new JSONObject();
			// appId is null when no config was found for this msgType.
			paramObject.put("appId", msgConfig != null ? msgConfig.getAppId() : null);
			paramObject.put("msgType", msgType);
			paramObject.put("url", urls);
			paramObject.put("extra", extra);
			// 设置参数
			Intent intent = new Intent();
			// StartUpActivity receives the parameters as a JSON string, flagged by paramIsObject.
			intent.putExtra("jsonData", paramObject.toJSONString());
			intent.putExtra("paramIsObject", true);
			intent.setClass(this, StartUpActivity.class);
			startActivity(intent);
			finish();
		}
	}


}
