package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment plug-in's activity: it takes the order's transaction number
 * (extra "paydata") and answers at once with extra "pay_result". Nothing is paid here, so the
 * answer is "fail", unless a test's own call to setResultForTest asks for another one; that answer
 * is for the next payment only, so none is left for a later test.
 */
public class PayActivity extends Activity {
	private static String answer = "fail";

	public static void setResultForTest(String payResult) {
		answer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer)
				.putExtra("paydata", getIntent().getStringExtra("paydata")));
		answer = "fail";
		finish();
	}
}
