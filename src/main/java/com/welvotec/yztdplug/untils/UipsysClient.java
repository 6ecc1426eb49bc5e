/*
 * Posts one text request over HTTP and turns the reply into a PubData. sendData picks the address
 * by the static mFirstSign flag and builds the head from the code, this client's running number,
 * mSfdm and the body length. It writes head and body as UTF-8, reads the whole reply, and hands it
 * to a PubData keyed by the reply heads read from tab_config.
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;

import com.welvotec.yztdplug.bean.MainDb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The delivery plug-in's link to its server. A request is the message "HEAD=" + the request
 * head of tab_config code 1000001 (HV_JYDM the message code ... HV_BWCD the body's length) +
 * "#|BODYDATA=" + the body, posted to /uips.do; the reply, "HEAD=" + HV_YDM, HV_LSH, HV_ERR,
 * HV_BWCD + "#|BODYDATA=" + the body, is read against the heads of 2000001 and of 2 + code.
 * Until setFirstsgin, requests go to the configuration address; after it, to the address the
 * configuration (610204) stored in tab_diction (uipip, uipport). sendData gives null when the
 * server cannot be reached.
 */
public class UipsysClient {
	private static final String CONFIG_HOST = "uips.yztd.example";
	private static final String CONFIG_PORT = "7200";
	private static UipsysClient mClient;
	/**
	 * These are static, so the address switch and the province code outlive deleteClient; only
	 * mLsh starts again with a new client.
	 */
	private static boolean mFirstSign;
	private static String mSfdm = "";
	private final Context mContext;
	/**
	 * Running number of this client's requests; it is incremented before use, so the first request
	 * carries 1.
	 */
	private int mLsh;

	private UipsysClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized UipsysClient getClient(Context context) {
		if (mClient == null) {
			mClient = new UipsysClient(context);
		}
		return mClient;
	}

	public static synchronized void deleteClient() {
		mClient = null;
	}

	/** The configuration has been fetched: later requests go to the address it gave. */
	public static void setFirstsgin() {
		mFirstSign = true;
	}

	/** The province code of the current mail, sent in HV_JGDM. */
	public static void setSfdm(String sfdm) {
		mSfdm = sfdm == null ? "" : sfdm;
	}

	public PubData sendData(String code, String body) {
		MainDb db = MainDb.getMainDb(mContext);
		String host = CONFIG_HOST;
		String port = CONFIG_PORT;
		if (mFirstSign) {
			host = db.getOneString("select value from tab_diction where name='uipip'");
			port = db.getOneString("select value from tab_diction where name='uipport'");
		}
		// The head has eleven #|-separated fields; e.g. code 610204 on the third request with
		// province code 32 and a 5-character body gives 610204#|#|3#|YZTD#|#|32#|#|#|#|#|5.
		String head = code + "#|#|" + (++mLsh) + "#|YZTD#|#|" + mSfdm + "#|#|#|#|#|" + body.length();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + "/uips.do").openConnection();
			// Connecting waits up to 10 s and each read up to 20 s; a timeout throws and ends in
			// the null return below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("HEAD=" + head + "#|BODYDATA=" + body).getBytes("UTF-8"));
			out.close();
			// For an HTTP error status HttpURLConnection throws here, so a refused request also
			// gives null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			// The body head row is 2 followed by the request code, e.g. 2610204 for 610204; when
			// that row is missing, getOneString gives "" and only the common head of 2000001 is
			// used.
			String bodyHead = db.getOneString("select head from tab_config where code=2" + code);
			PubData data = new PubData();
			data.SetCode(code, db.getOneString("select head from tab_config where code=2000001")
					+ (bodyHead.length() > 0 ? PubData.SPLITSTR + bodyHead : ""));
			data.SetValue(reply.toString("UTF-8"));
			data.DeleteHeads();
			return data;
		} catch (Exception e) {
			MyLog.getMyLog(mContext).d("UipsysClient", code + ": " + e);
			return null;
		}
	}
}
