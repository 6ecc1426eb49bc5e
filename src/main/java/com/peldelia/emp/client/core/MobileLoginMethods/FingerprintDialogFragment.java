/*
 * Lets a page confirm an action with a fingerprint through the platform's FingerprintManager, tied
 * to a cipher the caller prepares. The caller must call setCipher, setFingerprintDialogInfoMsg and
 * setOnFingerprintSetting before the dialog is shown, because onCreateDialog reads those fields
 * then. onCreateDialog starts listening for a finger and builds the message dialog at the same
 * time. Every way the dialog can close (success, the cancel button, any dismiss) ends with the
 * shared CancellationSignal cancelled, so the reader stops listening once the dialog is gone.
 */
package com.peldelia.emp.client.core.MobileLoginMethods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import javax.crypto.Cipher;

/**
 * Asks the platform's fingerprint reader for a finger, with the key's cipher. The answer goes to the
 * listener: 1 on success, 2 when the user cancels, 3 when the finger is not recognised.
 */
@SuppressWarnings("deprecation")
public class FingerprintDialogFragment extends DialogFragment {
    public interface OnFingerprintSetting {
        void onFingerprint(int returnType);
    }

    private Cipher cipher;
    private String infoMsg;
    private OnFingerprintSetting listener;
    /**
     * Kept in a field so onDismiss can stop the reader that onCreateDialog started.
     */
    private CancellationSignal cancelSignal;

    public void setCipher(Cipher cipher) { this.cipher = cipher; }

    public void setFingerprintDialogInfoMsg(String msg) { infoMsg = msg; }

    public void setOnFingerprintSetting(OnFingerprintSetting l) { listener = l; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CancellationSignal signal = new CancellationSignal();
        cancelSignal = signal;
        // Listening begins before the dialog is built, so a finger touched while it is still
        // appearing already counts.
        getActivity().getSystemService(FingerprintManager.class).authenticate(new FingerprintManager.CryptoObject(cipher), signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The dialog is dismissed before the listener runs; onDismiss then cancels
                        // the signal, which stops the reader.
                        dismiss();
                        if (listener != null) listener.onFingerprint(1);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // The dialog stays open after an unrecognised finger, so 3 can arrive
                        // several times before a 1 or a 2.
                        if (listener != null) listener.onFingerprint(3);
                    }
                }, null);
        return new AlertDialog.Builder(getActivity()).setMessage(infoMsg)
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    // The button also dismisses the dialog, so onDismiss cancels the signal a
                    // second time; a second cancel on a CancellationSignal does nothing.
                    signal.cancel();
                    if (listener != null) listener.onFingerprint(2);
                }).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (cancelSignal != null) cancelSignal.cancel();
        super.onDismiss(dialog);
    }
}
