/*
 * Static helpers that register a device for a user id against the remote service. registerYzxb
 * first sets the shared mMainDb and mMyLog, then calls IntConfig. IntConfig fetches configuration
 * with request 610204 and saves the SJYJSERIP and SJYJSERPORT values into tab_diction as uipip and
 * uipport. Only when that succeeds does it send the binding request 620002. All state lives in
 * static fields shared by both methods.
 */
package com.welvotec.yztdplug;

import android.content.Context;
import android.database.DatabaseUtils;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.untils.MyLog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

public class YzxbBase {
	/**
	 * Static and shared: each call overwrites rest, so concurrent callers would see each other's
	 * replies.
	 */
	private static PubData rest = null;
	private static MyLog mMyLog = null;
	private static MainDb mMainDb = null;

	/**
	 * Wraps the value in single quotes with embedded quotes doubled; null becomes 'null'.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * @param mContext
	 * @return true/false
	 * @Description 初始化网络配置
	 */
	
	public static boolean IntConfig(Context mContext) {
		// Uses mMyLog and mMainDb without setting them, so registerYzxb or other code must have
		// assigned them first.
		boolean blDescision = false;
		mMyLog.d("Yztdplug", "初始化网络配置");
		// Request 610204 is sent with an empty body.
		rest = UipsysClient.getClient(mContext).sendData("610204", "");
		if (rest == null)
		{
			mMyLog.d("Yztdplug","网络配置发送失败.");
		}
		else {
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			mMyLog.d("Yztdplug","网络配置:ydm=[" + ydm + "]fhm=" + fhm);
			// Only "0000" leads to saving settings and returning true; other codes log HV_ERR and
			// return false.
			if (ydm.equals("0000")) {
				// A zero count picks insert, otherwise update; the scan below runs once per COLL
				// row, so several SJYJSERIP rows mean several inserts, or the last value wins on
				// update.
				if (mMainDb.getOneInt("select count(*) from tab_diction where name='uipip'") == 0) {
					for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
						String canshu = rest.GetValue("COLL", i, 0);
						if (canshu.equals("SJYJSERIP")) {
							mMainDb.insert("insert into tab_diction(name, value) values('uipip'," + sqlString(rest.GetValue("COLL", i, 1)) + ")");
							mMainDb.commit();
						}
					}
				}
				else {
					for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
						String canshu = rest.GetValue("COLL", i, 0);
						if (canshu.equals("SJYJSERIP")) {
							mMainDb.update("update tab_diction set value=" + sqlString(rest.GetValue("COLL", i, 1)) + " where name='uipip'");
							mMainDb.commit();
						}
					}
				}
				// Same insert-or-update choice for the port, keyed by uipport and SJYJSERPORT.
				if (mMainDb.getOneInt("select count(*) from tab_diction where name='uipport'") == 0) {
					for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
						String canshu = rest.GetValue("COLL", i, 0);
						if (canshu.equals("SJYJSERPORT")) {
							mMainDb.insert("insert into tab_diction(name, value) values('uipport'," + sqlString(rest.GetValue("COLL", i, 1)) + ")");
							mMainDb.commit();
						}
					}
				}
				else {
					for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
						String canshu = rest.GetValue("COLL", i, 0);
						if (canshu.equals("SJYJSERPORT")) {
							mMainDb.update("update tab_diction set value=" + sqlString(rest.GetValue("COLL", i, 1)) + " where name='uipport'");
							mMainDb.commit();
						}
					}
				}
				// Runs after both keys are written; true is returned even if neither parameter
				// appeared in COLL.
				UipsysClient.setFirstsgin();
				blDescision = true;
			} else {
				String sErr = rest.GetValue("HV_ERR");
				mMyLog.d("Yztdplug","网络配置:" + sErr);
			}
		}
		return blDescision;
	}
	
	/**
	 * @param mContext
	 * @param uid
	 *            用户id
	 * @param deviceId
	 * @return true/false
	 * @Description 绑定手机号码接口
	 */
	public static boolean registerYzxb(Context mContext, String uid, String deviceId) {
		boolean blDescision = false;
		// These must be assigned before IntConfig, which uses both.
		mMainDb = MainDb.getMainDb(mContext);
		mMyLog = MyLog.getMyLog(mContext);
		// The binding request is skipped entirely when configuration fails.
		if (!YzxbBase.IntConfig(mContext))
		{
			mMyLog.d("Yztdplug", "初始化网络配置失败");
			blDescision = false;
		}
		else
		{
			// With uid "U1" and deviceId "D9" the body is "U1#|#*1#|#|D9#*".
			String reqStr = uid + "#|" + "#" + "*1" + "#|" + "#|" + deviceId + "#"
					+ "*";
			rest = UipsysClient.getClient(mContext).sendData("620002", reqStr);
			// A null reply gives a null ydm, and "0000".equals(null) is false, so a failed send
			// counts as a binding failure.
			String ydm = rest == null ? null : rest.GetValue("HV_YDM");
			if ("0000".equals(ydm))
			{
				mMyLog.d("Yztdplug", "手机号码绑定成功.");
				blDescision = true;
			}
			else
			{
				mMyLog.d("Yztdplug", "手机号码绑定失败.");
			}
		}
		return blDescision;
	}

}
