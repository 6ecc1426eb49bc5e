/*
 * Binds the identify scan scaffold layout by inflating it or accepting an existing view, then
 * looking up ten required child views by resource id and exposing them as final fields, with the
 * FrameLayout root behind getRoot. Both inflate overloads end in bind, so every instance holds
 * non-null references. A layout lacking any child fails with that id's resource name.
 */
package com.cyvinia.scan.identify.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvinia.scan.identify.ui.R;

public final class IdentifyScanScaffoldViewBinding implements ViewBinding {
    /**
     * This is the root handed to bind and cast there to FrameLayout, so the layout's top view must
     * be a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final ImageView identifyIv;

    @NonNull
    public final TextView identifyMoveTip;

    @NonNull
    public final TextView identifyTv;

    @NonNull
    public final LinearLayout llIdentifyNav;

    @NonNull
    public final LinearLayout llTraceNav;

    @NonNull
    public final RelativeLayout rlIdentifyNav;

    @NonNull
    public final RelativeLayout rlTraceNav;

    @NonNull
    public final ImageView traceIv;

    @NonNull
    public final TextView traceTv;

    /**
     * It is private, so instances come only from bind, after every lookup has succeeded.
     */
    private IdentifyScanScaffoldViewBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomBar,
            @NonNull ImageView identifyIv, @NonNull TextView identifyMoveTip,
            @NonNull TextView identifyTv, @NonNull LinearLayout llIdentifyNav,
            @NonNull LinearLayout llTraceNav, @NonNull RelativeLayout rlIdentifyNav,
            @NonNull RelativeLayout rlTraceNav, @NonNull ImageView traceIv,
            @NonNull TextView traceTv) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.identifyIv = identifyIv;
        this.identifyMoveTip = identifyMoveTip;
        this.identifyTv = identifyTv;
        this.llIdentifyNav = llIdentifyNav;
        this.llTraceNav = llTraceNav;
        this.rlIdentifyNav = rlIdentifyNav;
        this.rlTraceNav = rlTraceNav;
        this.traceIv = traceIv;
        this.traceTv = traceTv;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IdentifyScanScaffoldViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is
        // left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IdentifyScanScaffoldViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent for layout params but never lets the inflater attach; attaching happens
        // below, so bind always receives the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.identify_scan_scaffold_view, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdentifyScanScaffoldViewBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // Each failed lookup breaks out of this block with id holding the failing resource,
        // skipping the constructor; for example, if trace_iv is absent, the eight earlier lookups
        // succeed and id is R.id.trace_iv when control leaves.
        missingId: {
            id = R.id.bottom_bar;
            // findChildViewById searches the views below rootView, not rootView itself, and
            // returns null when none has the id.
            LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.identify_iv;
            ImageView identifyIv = ViewBindings.findChildViewById(rootView, id);
            if (identifyIv == null) {
                break missingId;
            }

            id = R.id.identify_move_tip;
            TextView identifyMoveTip = ViewBindings.findChildViewById(rootView, id);
            if (identifyMoveTip == null) {
                break missingId;
            }

            id = R.id.identify_tv;
            TextView identifyTv = ViewBindings.findChildViewById(rootView, id);
            if (identifyTv == null) {
                break missingId;
            }

            id = R.id.ll_identify_nav;
            LinearLayout llIdentifyNav = ViewBindings.findChildViewById(rootView, id);
            if (llIdentifyNav == null) {
                break missingId;
            }

            id = R.id.ll_trace_nav;
            LinearLayout llTraceNav = ViewBindings.findChildViewById(rootView, id);
            if (llTraceNav == null) {
                break missingId;
            }

            id = R.id.rl_identify_nav;
            RelativeLayout rlIdentifyNav = ViewBindings.findChildViewById(rootView, id);
            if (rlIdentifyNav == null) {
                break missingId;
            }

            id = R.id.rl_trace_nav;
            RelativeLayout rlTraceNav = ViewBindings.findChildViewById(rootView, id);
            if (rlTraceNav == null) {
                break missingId;
            }

            id = R.id.trace_iv;
            ImageView traceIv = ViewBindings.findChildViewById(rootView, id);
            if (traceIv == null) {
                break missingId;
            }

            id = R.id.trace_tv;
            TextView traceTv = ViewBindings.findChildViewById(rootView, id);
            if (traceTv == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a FrameLayout, even after all
            // ten children were found.
            return new IdentifyScanScaffoldViewBinding((FrameLayout) rootView, bottomBar,
                    identifyIv, identifyMoveTip, identifyTv, llIdentifyNav, llTraceNav,
                    rlIdentifyNav, rlTraceNav, traceIv, traceTv);
        }
        // Turns the numeric id into its full resource name, which names the missing view in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException reports the view that the layout failed to provide.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
