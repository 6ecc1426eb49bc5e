/*
 * Adds what a visible model needs: layout params from its parent, a render step, and access to its
 * view.
 */
package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup;


/** A model that shows as a native view. */
public interface INativeUIModel extends IModel {
    void setLayoutParams(ViewGroup.LayoutParams params);

    void render();

    View getNativeWidget();
}
