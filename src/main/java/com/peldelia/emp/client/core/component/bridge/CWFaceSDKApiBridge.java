/*
 * Starts face liveness recognition through the AEFacePack singleton and turns its result into page
 * events. startAEYERecognition initialises the SDK, builds a parameter Bundle from two optional
 * JSON values, registers a listener, applies the parameters and then begins recognition, in that
 * order.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Bundle;

import com.syrirex.face.AEFaceInterface;
import com.syrirex.face.AEFacePack;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

public class CWFaceSDKApiBridge extends BaseBridge {

	public CWFaceSDKApiBridge(final BaseActivity context) {
		super(context);

	}

	public void startAEYERecognition(JSONObject arg) {
		// Both values arrive as strings and go through Integer.parseInt, so a non-numeric value
		// throws NumberFormatException out of this method. Absent keys default to 10 and 3.
		int livessTime = arg.containsKey("livessTime") ? Integer.parseInt(arg.getString("livessTime")) : 10;
		int livessNumber = arg.containsKey("livessNumber") ? Integer.parseInt(arg.getString("livessNumber")) : 3;

		AEFacePack.getInstance().AEYE_Init(context);
		Bundle bundle = new Bundle();
		bundle.putInt("AliveSwitch", 1);
		bundle.putInt("VoiceSwitch", 1);
		bundle.putInt("AliveMotionNum", livessNumber); // 动作的个数，默认3个。
		bundle.putInt("QualitySwitch", 1);
		bundle.putInt("SingleAliveMotionTime", livessTime); // 单个检测动作秒数设置
		bundle.putInt("ContinueFailDetectNum", 1); // 动作连续误报次数
		bundle.putInt("ContinueSuccessDetectNum", 1); // 动作连续正确次数
		bundle.putInt("ColorBottomBarBg", 0x0);
		bundle.putInt("ColorTopBarBg", 0xee222222);
		bundle.putInt("ShowBackButton", 1);

		AEFacePack.getInstance().AEYE_SetListener(new AEFaceInterface() {

			@Override
			public void onStart(int arg0, String arg1) {

			}

			@Override
			public void onFinish(int arg0, String arg1) {
				// A code of 0 counts as success and passes the SDK's message string as the event
				// data. Any other code fires the failure event with data built from the code; for
				// example, code 5 gives "faceFail5".
				if (arg0 == 0) {
					EventManager.callBack(context, "onAEYERecognitionSuccess", arg1, "");
				} else {
					EventManager.callBack(context, "onAEYERecognitionFailed", "faceFail" + arg0, "");
				}
			}

			@Override
			public void onProcess(int arg0, String arg1) {
			}

			@Override
			public void onPrompt(int arg0, String arg1) {
			}
		});
		AEFacePack.getInstance().AEYE_SetParameter(bundle);

		AEFacePack.getInstance().AEYE_BeginRecog(context);
	}

}
