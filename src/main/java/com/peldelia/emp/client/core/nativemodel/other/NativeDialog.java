/*
 * Shows a modal dialog that is built afresh on every show(). The container's children live in a
 * vertical LinearLayout made by creatUi(), which the alert takes as its custom view. show() calls
 * hide() first, so only one dialog of this model is open at a time. Button clicks come back
 * through fire() as the model's events.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/** A dialog of the page: it takes no place in the page; show() opens it, hide() closes it.
 *  dialogType "loading" shows a spinning wheel with "message"; any other shows "title" and "message"
 *  (and the children, as its content) with a "confirmText" button raising MODELIDonConfirm and, for
 *  "confirm", a "cancelText" button raising MODELIDonCancel. */
public class NativeDialog extends BaseContainerUIModel {
    private static final long serialVersionUID = 1L;
    private LinearLayout content;
    private Dialog dialog;

    public NativeDialog(BaseActivity context) {
        super(context);
        setType("emp-dialog");
    }

    /**
     * Set this before show(); null or any value other than loading and confirm gives a one-button
     * alert.
     */
    private String dialogType;

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    @Override
    public void creatUi() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setViewGroup(content);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
        // Children keep their own size inside the dialog content.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        hide();
        // Renders the children on the first show, so the content layout exists before its child
        // count is read.
        if (content == null) render();
        String message = getProperty("message");
        if ("loading".equals(dialogType)) {
            ProgressDialog p = new ProgressDialog(context);
            p.setMessage(message);
            p.setCancelable(false);
            dialog = p;
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(getProperty("title")).setMessage(message)
                    .setPositiveButton(text("confirmText", "确定"), (d, w) -> fire("onConfirm"));
            if ("confirm".equals(dialogType)) b.setNegativeButton(text("cancelText", "取消"), (d, w) -> fire("onCancel"));
            // The custom view is set only when there are children, so a plain alert keeps just its
            // title and message.
            if (content.getChildCount() > 0) {
                // A view can have only one parent, so a content layout still held by an earlier
                // dialog is detached first; otherwise attaching it to the new dialog would throw.
                if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
                b.setView(content);
            }
            dialog = b.create();
        }
        dialog.show();
    }

    private String text(String key, String def) {
        // A missing or empty property falls back to the given default label.
        return Tools.isStrEmpty(getProperty(key)) ? def : getProperty(key);
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog was already dismissed, so the next show() starts from null.
        dialog = null;
    }
}
