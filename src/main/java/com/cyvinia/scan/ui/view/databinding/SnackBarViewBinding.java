/*
 * Binds the snack bar layout: a LinearLayout holding a tip image, a message text and a TextView
 * used as the action button. inflate creates the layout and passes its root to bind, which checks
 * the three children in order and throws with the resource name of the first one missing.
 * llContainer and the private root are the same LinearLayout object.
 */
package com.cyvinia.scan.ui.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvinia.scan.ui.view.R;

public final class SnackBarViewBinding implements ViewBinding {
    /**
     * Typed as TextView, so the view with id btn only has to be a TextView or a subclass of it for
     * the cast in bind to succeed.
     */
    public final TextView btn;
    /**
     * Refers to the same object that getRoot returns, so changes made through either apply to
     * both.
     */
    public final LinearLayout llContainer;
    public final TextView messageTv;
    private final LinearLayout rootView;
    public final ImageView tipImage;

    public static SnackBarViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SnackBarViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.snack_bar_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SnackBarViewBinding bind(View rootView) {
        int id = R.id.btn;
        TextView btn = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (btn != null) {
            // The root view itself serves as the container.
            LinearLayout llContainer = (LinearLayout) rootView;
            int id2 = R.id.message_tv;
            TextView messageTv = (TextView) ViewBindings.findChildViewById(rootView, id2);
            if (messageTv != null) {
                int id3 = R.id.tip_image;
                ImageView tipImage = (ImageView) ViewBindings.findChildViewById(rootView, id3);
                if (tipImage != null) {
                    return new SnackBarViewBinding((LinearLayout) rootView, btn, llContainer, messageTv, tipImage);
                }
                // Reached when btn and message_tv exist but tip_image does not; id becomes id3, so
                // the error names tip_image.
                id = id3;
            } else {
                id = id2;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private SnackBarViewBinding(LinearLayout rootView, TextView btn, LinearLayout llContainer, TextView messageTv, ImageView tipImage) {
        this.rootView = rootView;
        this.btn = btn;
        this.llContainer = llContainer;
        this.messageTv = messageTv;
        this.tipImage = tipImage;
    }
}
