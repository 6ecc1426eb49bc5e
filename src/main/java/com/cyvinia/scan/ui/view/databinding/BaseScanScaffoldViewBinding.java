/*
 * Binds the views of the base scan scaffold layout to typed fields, so callers reach the camera
 * preview, finder overlay, snack bar, header buttons and tip texts without looking each one up.
 * Either inflate overload creates the layout and hands its root to bind. bind looks up eighteen
 * child views by id in a fixed order and builds the binding only when all of them are present;
 * otherwise it throws with the name of the first missing id. The object holds no other state: its
 * fields are fixed at construction, and getRoot returns the layout's root FrameLayout.
 */
package com.cyvinia.scan.ui.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvinia.scan.ui.common.ScanFinderView;
import com.cyvinia.scan.ui.common.SnackBarView;
import com.cyvinia.scan.ui.view.R;

/**
 * Every public field is final and is assigned once in the private constructor, which only bind
 * calls after each lookup returned non-null, so a built binding never holds a null view.
 */
public final class BaseScanScaffoldViewBinding implements ViewBinding {
    public final Button btnChangeScanMode;
    public final ImageButton ibBack;
    public final ImageButton ibCubeSwitch;
    public final ImageButton ibScanTorch;
    public final LinearLayout llHeadContainer;
    public final LinearLayout llScanInfoContainer;
    public final PreviewView pvScan;
    public final ScanFinderView sfvScanFinder;
    public final SnackBarView snackBarView;
    public final LinearLayout topActionContainer;
    public final LinearLayout topActionContainerLeft;
    /**
     * Kept private and exposed only through getRoot; it is the same view that was passed to bind,
     * cast to FrameLayout.
     */
    private final FrameLayout rootView;
    public final TextView tvScanInfoFocus;
    public final TextView tvScanInfoLight;
    public final TextView tvScanModeTip;
    public final TextView tvScanTip;
    public final TextView tvTitle;
    public final TextView tvUvcName;
    public final FrameLayout uvcPreViewContainer;

    /**
     * Shortcut with no parent: the inflated layout is not attached anywhere, and its root gets no
     * layout parameters from a container.
     */
    public static BaseScanScaffoldViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because it is dereferenced to add the
     * view; with false, parent may be null and is only handed to the inflater.
     */
    public static BaseScanScaffoldViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the inflater return the layout's own root rather
        // than parent, which is what bind casts to FrameLayout; parent still supplies the layout
        // parameters for that root.
        View root = inflater.inflate(R.layout.base_scan_scaffold_view, parent, false);
        // Attaching by hand after inflation keeps the same root-returning result for both values
        // of attachToParent.
        if (attachToParent) {
            parent.addView(root);
        }
        // If the layout lacks a required child, bind throws, so inflate throws too, after the view
        // may already have been added to parent.
        return bind(root);
    }

    /**
     * Each lookup checks one id and moves into the next branch only when that view was found, so
     * the nesting follows the order of the fields. The casts assume the layout declares each id on
     * a view of the matching type, and a mismatch throws ClassCastException.
     */
    public static BaseScanScaffoldViewBinding bind(View rootView) {
        // id starts as the first required id and is reassigned in the else branches to the id that
        // was not found, so it names the first missing view whenever control reaches the throw.
        int id = R.id.btn_change_scan_mode;
        // ViewBindings.findChildViewById returns null rather than throwing when no view has the
        // id, and that null is what each check below tests.
        Button btnChangeScanMode = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnChangeScanMode != null) {
            int id2 = R.id.ib_back;
            ImageButton ibBack = (ImageButton) ViewBindings.findChildViewById(rootView, id2);
            if (ibBack != null) {
                int id3 = R.id.ib_cube_switch;
                ImageButton ibCubeSwitch = (ImageButton) ViewBindings.findChildViewById(rootView, id3);
                if (ibCubeSwitch != null) {
                    int id4 = R.id.ib_scan_torch;
                    ImageButton ibScanTorch = (ImageButton) ViewBindings.findChildViewById(rootView, id4);
                    if (ibScanTorch != null) {
                        int id5 = R.id.ll_head_container;
                        LinearLayout llHeadContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id5);
                        if (llHeadContainer != null) {
                            int id6 = R.id.ll_scan_info_container;
                            LinearLayout llScanInfoContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id6);
                            if (llScanInfoContainer != null) {
                                int id7 = R.id.pv_scan;
                                PreviewView pvScan = (PreviewView) ViewBindings.findChildViewById(rootView, id7);
                                if (pvScan != null) {
                                    int id8 = R.id.sfv_scan_finder;
                                    ScanFinderView sfvScanFinder = (ScanFinderView) ViewBindings.findChildViewById(rootView, id8);
                                    if (sfvScanFinder != null) {
                                        int id9 = R.id.snack_bar_view;
                                        SnackBarView snackBarView = (SnackBarView) ViewBindings.findChildViewById(rootView, id9);
                                        if (snackBarView != null) {
                                            int id10 = R.id.topActionContainer;
                                            LinearLayout topActionContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id10);
                                            if (topActionContainer != null) {
                                                int id11 = R.id.topActionContainerLeft;
                                                LinearLayout topActionContainerLeft = (LinearLayout) ViewBindings.findChildViewById(rootView, id11);
                                                if (topActionContainerLeft != null) {
                                                    int id12 = R.id.tv_scan_info_focus;
                                                    TextView tvScanInfoFocus = (TextView) ViewBindings.findChildViewById(rootView, id12);
                                                    if (tvScanInfoFocus != null) {
                                                        int id13 = R.id.tv_scan_info_light;
                                                        TextView tvScanInfoLight = (TextView) ViewBindings.findChildViewById(rootView, id13);
                                                        if (tvScanInfoLight != null) {
                                                            int id14 = R.id.tv_scan_mode_tip;
                                                            TextView tvScanModeTip = (TextView) ViewBindings.findChildViewById(rootView, id14);
                                                            if (tvScanModeTip != null) {
                                                                int id15 = R.id.tv_scan_tip;
                                                                TextView tvScanTip = (TextView) ViewBindings.findChildViewById(rootView, id15);
                                                                if (tvScanTip != null) {
                                                                    int id16 = R.id.tv_title;
                                                                    TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id16);
                                                                    if (tvTitle != null) {
                                                                        int id17 = R.id.tv_uvc_name;
                                                                        TextView tvUvcName = (TextView) ViewBindings.findChildViewById(rootView, id17);
                                                                        if (tvUvcName != null) {
                                                                            int id18 = R.id.uvc_pre_view_container;
                                                                            FrameLayout uvcPreViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id18);
                                                                            if (uvcPreViewContainer != null) {
                                                                                // rootView is cast only here, after all children are
                                                                                // found, so a root that is not a FrameLayout throws
                                                                                // ClassCastException rather than the missing-view
                                                                                // exception.
                                                                                return new BaseScanScaffoldViewBinding((FrameLayout) rootView, btnChangeScanMode, ibBack, ibCubeSwitch, ibScanTorch, llHeadContainer, llScanInfoContainer, pvScan, sfvScanFinder, snackBarView, topActionContainer, topActionContainerLeft, tvScanInfoFocus, tvScanInfoLight, tvScanModeTip, tvScanTip, tvTitle, tvUvcName, uvcPreViewContainer);
                                                                            }
                                                                            // Only uvc_pre_view_container was missing; every
                                                                            // earlier lookup succeeded.
                                                                            id = id18;
                                                                        } else {
                                                                            id = id17;
                                                                        }
                                                                    } else {
                                                                        id = id16;
                                                                    }
                                                                } else {
                                                                    id = id15;
                                                                }
                                                            } else {
                                                                id = id14;
                                                            }
                                                        } else {
                                                            id = id13;
                                                        }
                                                    } else {
                                                        id = id12;
                                                    }
                                                } else {
                                                    id = id11;
                                                }
                                            } else {
                                                id = id10;
                                            }
                                        } else {
                                            id = id9;
                                        }
                                    } else {
                                        id = id8;
                                    }
                                } else {
                                    id = id7;
                                }
                            } else {
                                id = id6;
                            }
                        } else {
                            id = id5;
                        }
                    } else {
                        id = id4;
                    }
                } else {
                    // Worked case: if ib_back is found but ib_cube_switch is not, this branch sets
                    // id to id3, the lookups after it never run, and the exception names
                    // ib_cube_switch.
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        // getResourceName turns the numeric id into its package:type/name form for the message; if
        // the id is not a known resource, it throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces as a NullPointerException whose message ends with the resource name
        // of the absent view, which identifies the broken layout from the stack trace.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        // Returns the root passed to bind, which is the view a caller adds to a container when
        // inflate was called without attaching.
        return this.rootView;
    }

    /**
     * Private, so bind is the only way to build a binding, and every argument has been checked for
     * null before it arrives here.
     */
    private BaseScanScaffoldViewBinding(FrameLayout rootView, Button btnChangeScanMode, ImageButton ibBack, ImageButton ibCubeSwitch, ImageButton ibScanTorch, LinearLayout llHeadContainer, LinearLayout llScanInfoContainer, PreviewView pvScan, ScanFinderView sfvScanFinder, SnackBarView snackBarView, LinearLayout topActionContainer, LinearLayout topActionContainerLeft, TextView tvScanInfoFocus, TextView tvScanInfoLight, TextView tvScanModeTip, TextView tvScanTip, TextView tvTitle, TextView tvUvcName, FrameLayout uvcPreViewContainer) {
        this.rootView = rootView;
        this.btnChangeScanMode = btnChangeScanMode;
        this.ibBack = ibBack;
        this.ibCubeSwitch = ibCubeSwitch;
        this.ibScanTorch = ibScanTorch;
        this.llHeadContainer = llHeadContainer;
        this.llScanInfoContainer = llScanInfoContainer;
        this.pvScan = pvScan;
        this.sfvScanFinder = sfvScanFinder;
        this.snackBarView = snackBarView;
        this.topActionContainer = topActionContainer;
        this.topActionContainerLeft = topActionContainerLeft;
        this.tvScanInfoFocus = tvScanInfoFocus;
        this.tvScanInfoLight = tvScanInfoLight;
        this.tvScanModeTip = tvScanModeTip;
        this.tvScanTip = tvScanTip;
        this.tvTitle = tvTitle;
        this.tvUvcName = tvUvcName;
        this.uvcPreViewContainer = uvcPreViewContainer;
    }
}
