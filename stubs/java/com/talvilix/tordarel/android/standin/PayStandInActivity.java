package com.talvilix.tordarel.android.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's payment screen (action com.talvilix.tordarel.android.action.PAY), a
 * billing service: it takes the order (extras "orderNo", "amount") and answers at once with
 * RESULT_OK and extra "PAY_RESULT", a JSON {"ResultCode","ResultDesc"} ("000000" is paid). Nothing
 * is paid here, so the answer is unpaid ("000001", "未支付"), unless a test's own call to
 * setResultForTest asks for another one.
 */
public class PayStandInActivity extends Activity {
	private static String resultCode = "000001";
	private static String resultDesc = "未支付";

	public static void setResultForTest(String code, String desc) {
		resultCode = code;
		resultDesc = desc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject answer = new JSONObject().put("ResultCode", resultCode).put("ResultDesc", resultDesc);
			setResult(RESULT_OK, new Intent().putExtra("PAY_RESULT", answer.toString()));
		} catch (JSONException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
