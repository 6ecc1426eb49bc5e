/*
 * Shows the stored messages of one app, chosen by the APP_ID intent extra, as a scrolling list of
 * text, news and image entries. initApp looks up the app and sets the title, then loadMessages
 * reads the messages and passes each to dispatchMessage. dispatchMessage parses the JSON content
 * and picks a builder by its MsgType. Each builder inflates a view and inserts it at the top of
 * the container. Image entries show a placeholder and ask DownloadService for the picture, tagged
 * with their position in imageViews; loadImage later fills that position from a cached file.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.ViewText;
import com.evtemex.android.common.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.model.AppInfo;
import com.evtemex.tordarel.app.model.ChatMessage;
import com.evtemex.tordarel.app.message.ImageMessage;
import com.evtemex.tordarel.app.message.NewsItem;
import com.evtemex.tordarel.app.message.NewsMessage;
import com.evtemex.tordarel.app.message.TextMessage;
import com.evtemex.tordarel.app.services.DownloadService;
import com.talvilix.tordarel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Name: ChatUI
 * @Description: 消息会话界面
 */
public class ChatUI extends BaseActivity
{
	/**
	 * 当前登录用户的id
	 */
	private String appId;
	/**
	 * 所有消息
	 */
	private List messages;

	/**
	 * 消息列表容器
	 */
	private LinearLayout messageContainer;

	/**
	 * 转换XML布局文件
	 */
	private LayoutInflater inflater;

	/**
	 * Action name for local broadcasts about downloaded images; it is built from the class name
	 * plus a suffix. It is sent with each download request and matched by the filter registered in
	 * onCreate.
	 */
	private static final String imageCallbackAction = ChatUI.class.getName() + "_IMAGE_CALLBACK";

	/**
	 * Image views waiting for downloaded pictures, in creation order. A view's position here is
	 * the index sent with its download request and the position loadImage reads back, so entries
	 * are only appended.
	 */
	private List imageViews = new ArrayList();

	private ScrollView scrollView;

	/**
	 * Registered with LocalBroadcastManager in onCreate and unregistered with the same manager in
	 * onDestroy.
	 */
	private BroadcastReceiver callbackReceiver = new ChatReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		ViewInjector.inject(this);
		scrollView = (ScrollView) findViewById(R.id.message_chat_container);
		initApp();
		// Only broadcasts with the image callback action and the default category reach the
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(imageCallbackAction);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callbackReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callbackReceiver);
		super.onDestroy();
	}

	/**
	 * 点击左上角退出消息会话界面时
	 * 
	 * @param view
	 */
	@OnClick(R.id.modules_titlebar_button_back)
	public void onClickGoback(View view)
	{
		this.finish();
		AppLog.e(TAG, "退出消息界面.");
	}

	/**
	 * 当前app信息
	 */
	private AppInfo appInfo;

	/**
	 * 初始化app
	 */
	private void initApp()
	{
		// 显示左上返回按钮
		ViewVisibility.show(this, R.id.modules_titlebar_button_left);

		// Without an APP_ID extra, or for an unknown app, appInfo stays null and the screen keeps
		// its empty layout, with no title and no messages.
		String appid = getIntent().getStringExtra("APP_ID");
		AppLog.e(TAG, "APP_ID = " + appid);
		appInfo = AppRepository.getAppInfo(appid, getApplicationContext());
		if (appInfo != null)
		{
			ViewText.setText(this, R.id.modules_titlebar_title, appInfo.name);
			loadMessages();
		}
	}

	/**
	 * 获取所有消息
	 * 
	 */
	private void loadMessages()
	{
		// appId is set only when a user is logged in; otherwise it stays null and is passed as
		// null to the message query.
		if (AppUtil.isUserLoggedIn(getApplicationContext()))
		{
			appId = AppUtil.getCurrentUser(getApplicationContext()).userId;
		}
		AppLog.e(TAG, "AppTitle = " + appInfo.code);
		messages = AppRepository.getMessages(appInfo.code, appId, getApplicationContext());
		AppLog.e(TAG, "消息个数:" + messages.size());
		// The container and inflater must be set before the loop, because every add method uses
		// both of them.
		messageContainer = (LinearLayout) findViewById(R.id.message_chat_list);
		inflater = LayoutInflater.from(getApplicationContext());
		// Messages are dispatched in list order and each view is inserted at index 0, so the
		// screen shows them reversed: for stored messages A, B, C it shows C, B, A from the top.
		for (Object obj : messages)
		{
			ChatMessage msg = (ChatMessage) obj;
			this.dispatchMessage(msg);
			AppLog.e(TAG, "msgId = "+msg.id + ", msgTitle = "+ msg.title + ", appName = "+msg.appName + ", msgContent = "+msg.content);
		}
	}

	/**
	 * 分发消息
	 * 
	 * @param msg
	 */
	private void dispatchMessage(ChatMessage msg)
	{
		try
		{
			String msgContent = msg.content;
			AppLog.d(TAG, "msgcontent = " + msgContent);
			// Content that is not a JSON object throws JSONException, which is caught below, so
			// only this message is skipped.
			JSONObject jo = new JSONObject(msgContent);
			String msgType = null;
			if (jo.has("MsgType"))
			{
				msgType = jo.getString("MsgType");
			}
			// TextUtils.equals accepts null, so content without MsgType, or with an unknown type,
			// matches no branch and adds nothing. A parse method that returns null also skips the
			// message.
			if (TextUtils.equals(msgType, "TEXT"))
			{ // 文字消息
				TextMessage message = TextMessage.parse(msgContent);
				if (message != null)
				{
					addTextMessage(message);
				}
			}
			else if (TextUtils.equals(msgType, "NEWS"))
			{ // 图文消息
				NewsMessage message = NewsMessage.parse(msgContent);
				if (message != null)
				{
					addNewsMessage(message);
				}
			}
			else if (TextUtils.equals(msgType, "IMAGE"))
			{ // 图片消息
				ImageMessage message = ImageMessage.parse(msgContent);
				if (message != null)
				{
					addImageMessage(message);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void addImageMessage(ImageMessage message)
	{
		// Image messages reuse the single-news layout. Without a url the image keeps its layout
		// default and only the text is set.
		View view = inflater.inflate(R.layout.chat_item_singlenews, null);
		String url = message.url;
		if (!TextUtils.isEmpty(url))
		{
			Bitmap defaultpic = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
			ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_singlenews_image);
			imageView.setImageBitmap(defaultpic);
			imageViews.add(imageView);
			// The view was just appended and is a new object, so indexOf returns the last
			// position: with two images already waiting, this one gets index 2.
			int i = imageViews.indexOf(imageView);
			// The service request carries the url, the list index and the callback action that the
			// receiver filters on.
			Intent in = new Intent(this, DownloadService.class);
			in.setAction("com.talvilix.tordarel.android.action.ACTION_MSG_MEDIA_REQUEST");
			in.putExtra("url", url);
			in.putExtra("index", i);
			in.putExtra(
					"EXTRA_CALLBACK_ACTION",
					imageCallbackAction);
			startService(in);
		}
		TextView textView = (TextView) view.findViewById(R.id.chat_item_singlenews_text);
		textView.setText(message.text);
		messageContainer.addView(view, 0);
	}

	private void addNewsMessage(NewsMessage message)
	{
		AppLog.e(TAG, "添加一个图文消息.");
		View baseView = inflater.inflate(R.layout.chat_item_news, null);
		LinearLayout itemList = (LinearLayout) baseView.findViewById(R.id.chat_item_news_list);
		List<NewsItem> msgItems = message.items;

		for (NewsItem item : msgItems)
		{
			String text = item.title;
			String url = item.imageUrl;
			View view = inflater.inflate(R.layout.chat_item_news_item, null);

			// A row is forced visible when it has an image URL or a title; a row with neither
			// keeps the visibility set in its layout.
			if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(text)){
				view.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(url))
			{ // 图片URL不为空
				Bitmap defaultpic = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
				ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_news_item_image);
				imageView.setImageBitmap(defaultpic);
				// Uses the same indexing as image messages, so the images of all message types
				// share one numbering in imageViews.
				imageViews.add(imageView);
				int i = imageViews.indexOf(imageView);
				Intent in = new Intent(this, DownloadService.class);
				in.setAction("com.talvilix.tordarel.android.action.ACTION_MSG_MEDIA_REQUEST");
				in.putExtra("url", url);
				in.putExtra("index", i);
				in.putExtra("EXTRA_CALLBACK_ACTION", imageCallbackAction);
				startService(in);
			}

			// The text view is made visible only when the item has a title.
			if (!TextUtils.isEmpty(text))
			{
				TextView textView = (TextView) view.findViewById(R.id.chat_item_news_item_text);
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			}
			itemList.addView(view);
		}
		// The whole news block is prepended, like the other message types.
		messageContainer.addView(baseView, 0);

	}

	private void addTextMessage(TextMessage message)
	{
		View view = inflater.inflate(R.layout.chat_item_text, null);
		TextView textView = (TextView) view.findViewById(R.id.chat_item_text);
		textView.setText(message.text);
		messageContainer.addView(view, 0);
	}

	/**
	 * Takes the index from a download request and a file name in the image directory. If the file
	 * is missing nothing changes, and the placeholder stays.
	 */
	final void loadImage(int position, String imageFilename)
	{
		File cache = AppUtil.getImageDir();
		File file = new File(cache, imageFilename);
		if (file.exists())
		{
			ImageView imageView = (ImageView) imageViews.get(position);
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

			// Scrolls to the bottom after the picture changes height: content 1200 px tall in an
			// 800 px viewport gives y = 400, and content shorter than the viewport gives a
			// negative value that is clamped to 0.
			int y = messageContainer.getMeasuredHeight() - scrollView.getHeight();
			y = y < 0 ? 0 : y;
			scrollView.scrollTo(0, y);
		}
	}
}
