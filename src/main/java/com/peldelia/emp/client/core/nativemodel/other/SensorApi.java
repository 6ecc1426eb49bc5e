/*
 * Each method's input is either parsed and thrown away or ignored, so no state is kept and the
 * calls may come in any order. Five methods (setUserLoginId, setLoginIdWithKey,
 * bindBusinessIdWithKey, setCustomDistinctId, userEventTrack) call JSON.parseObject on their
 * argument. Their only effect is to turn a JSONException into an unchecked RuntimeException. The
 * remaining void methods have empty bodies, and getCurrentDistinctId returns a constant.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

/**
 * 埋点统计接口，目前仅校验部分方法的参数是否为合法JSON，其余方法为空实现
 */
public class SensorApi extends BaseOtherNative {

	/**
	 * The parsed object is discarded; malformed JSON surfaces to the caller as a RuntimeException
	 * whose cause is the JSONException.
	 */
	public void setUserLoginId(String param){
		try {
			JSON.parseObject(param);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void setLoginIdWithKey(String param){
		try {
			JSON.parseObject(param);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void bindBusinessIdWithKey(String param){
		try {
			JSON.parseObject(param);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void setCustomDistinctId(String param){
		try {
			JSON.parseObject(param);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empty body: the argument is neither parsed nor checked, so even malformed JSON is accepted
	 * silently.
	 */
	public void setUserAttribute(String param){
	}

	public void setOnceUserAttribute(String param){
	}

	public void appendUserAttribute(String param){
	}

	public void unsetUserAttribute(String param){
	}

	public void userEventTrack(String param){
		try {
			JSON.parseObject(param);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void userEventStart(String param){
	}

	public void userEventEnd(String param){
	}

	public void setEventCommonProperties(String param){
	}

	public void setEventDynamicProperties(String param){
	}

	public void getEventPresetProperties(String param){
	}

	public void deleteAll(String param){
	}

	public void flush(String param){
	}

	public void setItemProperties(String param){
	}

	public void deleteItemProperties(String param){
	}

	/**
	 * Always returns the empty string, whatever setCustomDistinctId or the login methods were
	 * given earlier.
	 */
	public String getCurrentDistinctId(){
		return "";
	}
}
