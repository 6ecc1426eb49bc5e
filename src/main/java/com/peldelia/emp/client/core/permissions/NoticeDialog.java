/*
 * Builds a centred, wrap-content notice dialog from layout_notice_dialog with a title, a message
 * and two buttons; the caller supplies their texts and one shared click handler through chainable
 * setters.
 */
package com.peldelia.emp.client.core.permissions;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldelia.emp.client.core.R;

public class NoticeDialog extends Dialog {
    private TextView title;
    private TextView message;
    private Button back;
    private Button confirm;

    public NoticeDialog(Context context) {
        super(context, R.style.dialog);
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses do not close it, so the click handler has to dismiss it through one of the
        // buttons.
        this.setCancelable(false);
        this.setContentView(this.getLayoutInflater()
                .inflate(R.layout.layout_notice_dialog, null));
        this.title = (TextView) this.findViewById(R.id.tv_notice_title);
        this.message = (TextView) this.findViewById(R.id.tv_notice_content);
        this.back = (Button) this.findViewById(R.id.bt_return_home);
        this.confirm = (Button) this.findViewById(R.id.bt_certifit_auth);
    }

    /**
     * 设置参数
     */
    public NoticeDialog setArgs(String... args) {
        // Expects at least four values in the order title, message, back text, confirm text; fewer
        // throw ArrayIndexOutOfBoundsException.
        this.title.setText(args[0]);
        this.message.setText(args[1]);
        this.back.setText(args[2]);
        this.confirm.setText(args[3]);
        return this;
    }

    /**
     * 设置监听器
     */
    public NoticeDialog setOnClickListener(View.OnClickListener listener) {
        // Both buttons share one listener, so the listener must tell them apart itself, for
        // example by view tag.
        this.back.setOnClickListener(listener);
        this.confirm.setOnClickListener(listener);
        return this;
    }
}
