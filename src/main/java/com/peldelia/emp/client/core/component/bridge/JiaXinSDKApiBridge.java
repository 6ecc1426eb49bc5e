/*
 * Opens the customer-service chat screen, JXInitActivity, from script calls after configuring the
 * chat SDK singletons. The constructor turns on robot transfer, the message box, end-session and
 * robot support in JXUiHelper. Each request method sets up what its variant needs before starting
 * the activity: customer details from getCustomerInformation, a channel number, a skill-group id
 * with title, or a trader, stored on JXImManager or JXUiHelper or passed as intent extras. logOut
 * ends the SDK session and reports back through EventManager.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jxccp.im.chat.common.entity.JXCustomerConfig;
import com.jxccp.im.chat.common.entity.JXTraderConfig;
import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.ui.JXUiHelper;
import com.jxccp.ui.entities.JXCommodity;
import com.jxccp.ui.view.JXInitActivity;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class JiaXinSDKApiBridge extends BaseBridge {
	public JiaXinSDKApiBridge(BaseActivity context) {
		super(context);
		JXUiHelper.getInstance().setShowRobotTransferEnable(true);
		JXUiHelper.getInstance().setMsgBoxEnable(true);
		JXUiHelper.getInstance().setShowEndSessionEnable(true);
		JXUiHelper.getInstance().setHasRobot(true);
	}
	public void divideMessageByChannelNo(){
		JXImManager.getInstance();
	}
	public void requestCustomerService() {
            // Starts chat with whatever configuration earlier calls left on the SDK singletons,
            // since nothing is set here.
            Intent intent = new Intent(getContext(), JXInitActivity.class);
            getContext().startActivity(intent);
	}

    /**
     *
     * 回拨提交参数
     *
     */
    public void requestCustomerServiceWithCid(JSONObject jsonParams) {
        // The customer config is set on the shared Config instance before the screen starts.
        JXCustomerConfig customerInformation = getCustomerInformation(jsonParams);
        JXImManager.Config.getInstance().setCustomerConfig(customerInformation);
        Intent intent = new Intent(getContext(), JXInitActivity.class);
        getContext().startActivity(intent);
    }
    /**
     *
     * 定向提交参数
     *
     */
    public void requestCustomerServiceWithChannelNo(JSONObject jsonParams) {
        String channelNo = JsonUtil.getJsonString(jsonParams, "channelNo");
        // The channel number goes to both the UI helper and the IM manager before launch; a null
        // channelNo is passed through unchanged.
        JXUiHelper.getInstance().setCurrentChannelNo(channelNo);
        JXImManager.getInstance().setChannelNumber(channelNo);
        Intent intent = new Intent(getContext(), JXInitActivity.class);
        getContext().startActivity(intent);
    }
	/**
	 * 
	 * 技能组提交参数
	 * 
	 */
	public void requestCustomerServiceWithServiceId(JSONObject jsonParams) {
		JXCustomerConfig customerInformation = getCustomerInformation(jsonParams);
		JXImManager.Config.getInstance().setCustomerConfig
		(customerInformation);

        String preInfoTitle = JsonUtil.getJsonString(jsonParams, "preInfoTitle");
        String preInfoContent = JsonUtil.getJsonString(jsonParams, "preInfoContent");
        String preInfoImageUrl = JsonUtil.getJsonString(jsonParams, "preInfoImageUrl");
        String preInfoUrl = JsonUtil.getJsonString(jsonParams, "preInfoUrl");
        // A product card is attached only when a title or content is present; its image and url
        // may still be null.
        if (preInfoTitle != null || preInfoContent != null) {
            JXCommodity jxCommodity = new JXCommodity();
            jxCommodity.setTitle(preInfoTitle);
            jxCommodity.setContent(preInfoContent);
            jxCommodity.setImgUrl(preInfoImageUrl);
            jxCommodity.setUrl(preInfoUrl);
            JXUiHelper.getInstance().setJxCommodity(jxCommodity);
        }
		String serviceId = JsonUtil.getJsonString(jsonParams, "serviceId");
		String serviceTitle = JsonUtil
				.getJsonString(jsonParams, "serviceTitle");
		
		Intent intent = new Intent(getContext(), JXInitActivity.class);
		// serviceId becomes the chat-key extra, and is null if absent; the title extra falls back
		// to the fixed default when serviceTitle is missing.
		intent.putExtra("EXTRA_CHAT_KEY",serviceId);
		
		if(serviceTitle != null) {
        	intent.putExtra("EXTRA_CHAT_TITLE_KEY",serviceTitle);
        }else {
        	intent.putExtra("EXTRA_CHAT_TITLE_KEY","客服咨询");
        }
		getContext().startActivity(intent);
	}

	public void logOut() {
        JXImManager.Login.getInstance().logout();
        // The success event is sent as soon as logout returns, without checking any result from
        // it.
        EventManager.callBack(context, "jiaxin_logOut_suc", "退出成功", "");
	}

    /**
     * Copies each value that getJsonString returns as non-null. cid, name, mobile, phone, email
     * and address map to config fields, while sex, openId, ID_NUMBER and extend1 go into the
     * extend-field map. That map is always set, and is empty when none of those four is given;
     * e.g. {cid:"42", sex:"F"} yields cid 42 and extends {sex=F}.
     */
    private JXCustomerConfig getCustomerInformation(JSONObject jsonParams) {
        String cid = JsonUtil.getJsonString(jsonParams, "cid");
        String name = JsonUtil.getJsonString(jsonParams, "name");
        String sex = JsonUtil.getJsonString(jsonParams, "sex");
        String mobile = JsonUtil.getJsonString(jsonParams, "mobile");
        String phone = JsonUtil.getJsonString(jsonParams, "phone");
        String email = JsonUtil.getJsonString(jsonParams, "email");
        String openId = JsonUtil.getJsonString(jsonParams, "openId");
        String address = JsonUtil.getJsonString(jsonParams, "address");

        String idNumber = JsonUtil.getJsonString(jsonParams, "ID_NUMBER");

        String extend1 = JsonUtil.getJsonString(jsonParams, "extend1");

        JXCustomerConfig customerConfig = new JXCustomerConfig();
        Map<String, String> extraMap = new HashMap<String, String>();
        if (cid != null) {
            customerConfig.setCid(cid);
        }
        if (sex != null) {
            extraMap.put("sex", sex);
        }
        if (name != null) {
            customerConfig.setName(name);
        }
        if (mobile != null) {
            customerConfig.setMobile(mobile);
        }
        if (phone != null) {
            customerConfig.setPhone(phone);
        }
        if (email != null) {
            customerConfig.setEmail(email);
        }
        if (openId != null) {
            extraMap.put("openId", openId);
        }
        if (address != null) {
            customerConfig.setAddress(address);
        }
        if (idNumber != null) {
            extraMap.put("ID_NUMBER", idNumber);
        }
        if (extend1 != null) {
            extraMap.put("extend1", extend1);
        }
        customerConfig.setExtendFields(extraMap);
        return customerConfig;
    }

	public void requestCustomerServiceWithTraderInfo(JSONObject jsonParams) {
        JXCustomerConfig customerInformation = getCustomerInformation(jsonParams);
        JXImManager.Config.getInstance().setCustomerConfig(customerInformation);
        String preInfoTitle = JsonUtil.getJsonString(jsonParams, "preInfoTitle");
        String preInfoContent = JsonUtil.getJsonString(jsonParams, "preInfoContent");
        String preInfoImageUrl = JsonUtil.getJsonString(jsonParams, "preInfoImageUrl");
        String preInfoUrl = JsonUtil.getJsonString(jsonParams, "preInfoUrl");
        if (preInfoTitle != null || preInfoContent != null) {
            JXCommodity jxCommodity = new JXCommodity();
            jxCommodity.setTitle(preInfoTitle);
            jxCommodity.setContent(preInfoContent);
            jxCommodity.setImgUrl(preInfoImageUrl);
            jxCommodity.setUrl(preInfoUrl);
            JXUiHelper.getInstance().setJxCommodity(jxCommodity);
        }
        String traderName = JsonUtil.getJsonString(jsonParams, "traderName");
        String traderPid = JsonUtil.getJsonString(jsonParams, "traderPid");
        String traderSubordId = JsonUtil.getJsonString(jsonParams, "traderSubordId");
        String traderLogoUrl = JsonUtil.getJsonString(jsonParams, "traderLogoUrl");
        // The trader config is set and the screen opened only when traderSubordId is given;
        // otherwise the customer config and card are stored but nothing is shown. The suborg id is
        // also passed as an intent extra.
        if(traderSubordId != null) {
            JXTraderConfig traderConfig = new JXTraderConfig();
            traderConfig.setName(traderName);
            traderConfig.setPid(traderPid);
            traderConfig.setSuborgId(traderSubordId);
            traderConfig.setLogoUrl(traderLogoUrl);
            JXImManager.Config.getInstance().setTraderConfig(traderConfig);

            Intent intent = new Intent(getContext(), JXInitActivity.class).putExtra("EXTRA_SUBORG_ID_KEY",traderSubordId);
            getContext().startActivity(intent);
        }
    }

	public void getCustomerServiceSkillsGroup() {
	}

	public void sendAdvanceMessageBeforChatView() {
	}
}
