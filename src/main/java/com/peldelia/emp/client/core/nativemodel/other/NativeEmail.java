/*
 * Builds a mail intent from the model's properties and hands it to an app that handles it. The
 * outcome is turned into a ResultUtil JSON string for the page.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.result.ResultUtil;

/** Writes an e-mail ("emp-email"): send() opens the device's mail app with "to" (addresses split by
 *  ","), "cc", "subject" and "content"; it answers a failure when the device has no mail app. */
public class NativeEmail extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeEmail(BaseActivity context) {
        super(context);
        setType("emp-email");
    }

    public String send() {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Addresses are split on commas without trimming, so a space after a comma stays part of
        // the next address; a missing to or cc is left out of the intent.
        if (getProperty("to") != null) mail.putExtra(Intent.EXTRA_EMAIL, getProperty("to").split(","));
        if (getProperty("cc") != null) mail.putExtra(Intent.EXTRA_CC, getProperty("cc").split(","));
        mail.putExtra(Intent.EXTRA_SUBJECT, getProperty("subject"));
        mail.putExtra(Intent.EXTRA_TEXT, getProperty("content"));
        try {
            context.startActivity(mail);
            // Success means only that a mail app opened, not that the mail was sent.
            return ResultUtil.getSuccessResult().toJSONString();
        } catch (ActivityNotFoundException e) {
            return ResultUtil.getFailureResult("no mail app").toJSONString();
        }
    }
}
