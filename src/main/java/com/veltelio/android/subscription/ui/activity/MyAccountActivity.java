/*
 * Shows a login button when the session has no uid and a logout button otherwise, and clears the
 * local cart table on logout. After a successful login result, it saves the login through
 * UserSession, hands the cart over to the new uid, and redraws the buttons through setupButtons.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;

/**
 * 我的帐户（分登录、和注销两种状态来显示）
 */
public class MyAccountActivity extends Activity {
	/** Log 标签 */
	private final String logTag = "MyAccountActivity TAG";
	/** LogoutButton */
	Button logoutButton;
	/** LoginButton */
	private Button loginButton;
	/** 用户编号*/
	private String uid = "";

	/**
	 * 按登录状态显示登录或注销按钮
	 */
	public void setupButtons() {
		logoutButton = (Button) findViewById(Id.my_account_logout);
		loginButton = (Button) findViewById(Id.my_account_login);

		uid = UserSession.getInstance(MyAccountActivity.this).getUid();
		System.out.println("uid is " + uid);

		// Only the empty string counts as logged out; both buttons get the same kind of listener,
		// built with this activity.
		if ("".equals(uid)) {
			loginButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.GONE);
		} else {
			loginButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);
		}

		// setupButtons runs again after each login, so new listeners replace the earlier ones.
		logoutButton.setOnClickListener(new AccountClickListener(this));
		loginButton.setOnClickListener(new AccountClickListener(this));
	}

	/**
	 * 注销，清空local数据库中的购物车数据表信息
	 */
	public void logout() {
		
		try {
			 // 连接数据库
			final String DATABASE_NAME = "cpst.db";
			SQLiteDatabase  db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(getApplicationContext()) + "/" + DATABASE_NAME, null);
			// Deletes every row, not only those of uid; an exception is only logged, so callers
			// get no sign of failure.
			db.execSQL("DELETE FROM user_cart ;");
			
			Log.d(logTag, "uid = " + uid + "退出登录，删除usercart成功!");
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(logTag, "uid = " + uid + "退出登录，删除usercart失败!");
		}
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.my_account);
		setupButtons();
	}

	/**
	 * 登录返回：保存用户登录信息，购物车归该用户，显示注销按钮
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// Any request code is accepted as long as the result is RESULT_OK; the login is saved
		// first, so getUid returns the new uid for assignUidToCart and for setupButtons.
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			UserSession.handleLoginResult(this, resultIntent);
			CartActivity.assignUidToCart(UserSession.getInstance(this).getUid(), getApplicationContext());
			setupButtons();
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
