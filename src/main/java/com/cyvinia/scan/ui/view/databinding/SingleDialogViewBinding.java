/*
 * Binds the single-button dialog layout: a title, a body text and an OK button inside a
 * RelativeLayout root. inflate produces the root and passes it to bind, which finds the three
 * children in order and, if any is missing, throws naming the first absent id.
 */
package com.cyvinia.scan.ui.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvinia.scan.ui.view.R;

public final class SingleDialogViewBinding implements ViewBinding {
    public final Button btnOk;
    private final RelativeLayout rootView;
    public final TextView tvText;
    public final TextView tvTitle;

    public static SingleDialogViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is added to parent before bind runs, so a failed bind still leaves the inflated
     * view in parent; parent must be non-null when attachToParent is true.
     */
    public static SingleDialogViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.single_dialog_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id tracks the current lookup: if tv_text is found but tv_title is not, id becomes id3 and
     * the message names tv_title.
     */
    public static SingleDialogViewBinding bind(View rootView) {
        int id = R.id.btn_ok;
        Button btnOk = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnOk != null) {
            int id2 = R.id.tv_text;
            TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id2);
            if (tvText != null) {
                int id3 = R.id.tv_title;
                TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id3);
                if (tvTitle != null) {
                    // rootView is cast to RelativeLayout only after all three children are found,
                    // so a wrong root type surfaces as ClassCastException rather than the
                    // missing-view error.
                    return new SingleDialogViewBinding((RelativeLayout) rootView, btnOk, tvText, tvTitle);
                }
                id = id3;
            } else {
                id = id2;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private SingleDialogViewBinding(RelativeLayout rootView, Button btnOk, TextView tvText, TextView tvTitle) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }
}
