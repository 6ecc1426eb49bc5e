/*
 * Shows a bottom-anchored dialog with three rows that all report to one click listener, which
 * tells them apart by the clicked view. The constructor sets the content, so setOnClickListener
 * can find the rows at any time afterwards.
 */
package com.tordarel.slidetablayoutlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tordarel.slidetablayoutlibrary.R;

/** Picker of the H5 file chooser: camera (tag "0"), file (tag "1") or cancel (tag "2"). */
public class OpenFileDialog extends Dialog {
    public OpenFileDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_dialog_file);
        // Anchors the dialog's window at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_capture).setOnClickListener(listener);
        findViewById(R.id.tv_file).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }
}
