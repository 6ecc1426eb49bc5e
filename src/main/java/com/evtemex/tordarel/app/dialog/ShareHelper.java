/*
 * Shows a recommendation text and, on OK, sends that same text as plain text through a system
 * share chooser. shareText builds the text from the app name and the configured website.
 * onCreateDialog captures it once, so what is shared matches what was shown.
 */
package com.evtemex.tordarel.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.talvilix.tordarel.android.R;

/**
 * The share dialog of the More tab: it shows the text recommending the app (its name and web
 * site) and, on OK, hands it to the system's share chooser. a shows it.
 */
public class ShareHelper extends DialogFragment {
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * Formats morenav_share_text with the app name and the CONF_URL_SERVICE_WEBSITE value, with an
     * empty string standing in when AppConfig returns null.
     */
    String shareText() {
        String site = AppConfig.getString("CONF_URL_SERVICE_WEBSITE", getActivity());
        return getString(R.string.morenav_share_text, AppUtil.getAppName(getActivity()), site == null ? "" : site);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String text = shareText();
        // OK shares the captured text; Cancel has a null listener, so it only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.morenav_share)
                .setMessage(text)
                .setPositiveButton(R.string.modules_commons_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SEND with EXTRA_TEXT, wrapped in a chooser so the user picks the
                        // target each time.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(send, getString(R.string.morenav_share)));
                    }
                })
                .setNegativeButton(R.string.modules_commons_confirm_cancel, null)
                .create();
    }
}
