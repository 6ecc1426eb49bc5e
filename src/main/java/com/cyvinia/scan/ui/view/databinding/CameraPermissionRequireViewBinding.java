/*
 * Binds the camera permission layout, whose single required child is the confirm button, and
 * exposes the layout's FrameLayout root through getRoot. inflate creates the layout and passes its
 * root to bind, which builds the binding or throws with the missing id's resource name.
 */
package com.cyvinia.scan.ui.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvinia.scan.ui.view.R;

public final class CameraPermissionRequireViewBinding implements ViewBinding {
    public final Button btnPermissionOk;
    private final FrameLayout rootView;

    public static CameraPermissionRequireViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true; inflating with attachToRoot false
     * returns the layout root, not parent.
     */
    public static CameraPermissionRequireViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.camera_permission_require_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CameraPermissionRequireViewBinding bind(View rootView) {
        int id = R.id.btn_permission_ok;
        Button btnPermissionOk = (Button) ViewBindings.findChildViewById(rootView, id);
        // There is only one lookup, so the id reported on failure is always btn_permission_ok.
        if (btnPermissionOk == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new CameraPermissionRequireViewBinding((FrameLayout) rootView, btnPermissionOk);
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private CameraPermissionRequireViewBinding(FrameLayout rootView, Button btnPermissionOk) {
        this.rootView = rootView;
        this.btnPermissionOk = btnPermissionOk;
    }
}
