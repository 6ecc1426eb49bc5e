/*
 * Builds an AlertDialog whose title and message come from the arguments and whose buttons come
 * from listeners set on the instance. onCreateDialog reads both only when the dialog is built, so
 * arguments and listeners must be in place before showing. The confirm and cancel setters just
 * forward to the positive and negative ones.
 */
package com.evtemex.tordarel.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talvilix.tordarel.android.R;

/**
 * A confirmation dialog with the arguments "title" and "message": an OK button, and a Cancel
 * button when a negative listener is set. f and a are setArguments and show under their short
 * names, which some screens use.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Kept in fields rather than in the arguments, so a dialog the system recreates has both
     * listeners null.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void f(Bundle args) {
        setArguments(args);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty Bundle stands in, and both strings are then null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.modules_commons_confirm_ok, positiveListener);
        // OK is always added, and with a null listener it only dismisses; Cancel appears only once
        // a negative listener is set.
        if (negativeListener != null) {
            builder.setNegativeButton(R.string.modules_commons_confirm_cancel, negativeListener);
        }
        return builder.create();
    }
}
