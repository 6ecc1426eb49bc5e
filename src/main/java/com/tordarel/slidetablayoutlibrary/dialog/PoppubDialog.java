/*
 * Builds a top-anchored notice dialog through its Builder: the caller sets the text and whether
 * the dialog can be cancelled, then create inflates the layout and applies them. Title and content
 * default to empty text, and the dialog defaults to cancelable.
 */
package com.tordarel.slidetablayoutlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tordarel.slidetablayoutlibrary.R;

/** The note at the top of the H5 container that tells why a permission is asked. */
public class PoppubDialog extends Dialog {
    /**
     * The constructor only applies the style, so a dialog made directly has no content until
     * setContentView is called.
     */
    public PoppubDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String content = "";
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleContent(String title, String content) {
            this.title = title;
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog, so one Builder can produce several dialogs with the same
         * text.
         */
        public PoppubDialog create() {
            PoppubDialog dialog = new PoppubDialog(context);
            // The content must be set before the findViewById calls below, which would otherwise
            // return null.
            dialog.setContentView(R.layout.layout_permission_dialog);
            ((TextView) dialog.findViewById(R.id.tv_notice_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_notice_content)).setText(content);
            dialog.setCancelable(cancelable);
            // Anchors the dialog's window at the top of the screen.
            dialog.getWindow().setGravity(Gravity.TOP);
            return dialog;
        }
    }
}
