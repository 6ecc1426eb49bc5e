package com.peldelia.emp.client.core.MobileLoginMethods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import javax.crypto.Cipher;

/**
 * Asks for a fingerprint with the key's cipher. The answer goes to the listener: 1 on success, 2
 * when the user cancels. (The platform's fingerprint reader is not asked yet, issue 4.)
 */
@SuppressWarnings("deprecation")
public class FingerprintDialogFragment extends DialogFragment {
    public interface OnFingerprintSetting {
        void onFingerprint(int returnType);
    }

    private Cipher cipher;
    private String infoMsg;
    private OnFingerprintSetting listener;

    public void setCipher(Cipher cipher) { this.cipher = cipher; }

    public void setFingerprintDialogInfoMsg(String msg) { infoMsg = msg; }

    public void setOnFingerprintSetting(OnFingerprintSetting l) { listener = l; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(infoMsg)
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onFingerprint(2);
                }).create();
    }
}
