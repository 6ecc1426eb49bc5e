/*
 * A LinearLayout used by a panel model. addEvents() installs one click listener that checks the
 * held event list on each click. The IMoveable methods animate the layout's position in px over
 * the given duration.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;

import java.util.ArrayList;
import java.util.List;

/** A panel's linear layout: a click raises MODELIDonClick when the panel listens to onClick. */
public class EmpLinerLayout extends LinearLayout implements IMoveable {
    private final NativePanel panel;
    /**
     * Empty until addEvents, which puts the panel's own list in its place.
     */
    private List<String> events = new ArrayList<>();
    private String modelId;

    public EmpLinerLayout(Context context, NativePanel panel) {
        super(context);
        this.panel = panel;
    }

    /** the panel's event list, read when an event happens */
    public void addEvents(List<String> list) {
        events = list;
        // Registering the listener makes the layout clickable even when onClick is not listed; the
        // event name is built from modelId at click time, so setModelId must come first.
        setOnClickListener(v -> {
            if (events.contains("onClick")) EventManager.callBack((BaseActivity) getContext(), modelId + "onClick", "");
        });
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public void moveTo(int x, int y, int during) {
        // The animator sets the view's x and y within its parent; moveToX and moveToY move one
        // axis the same way.
        animate().x(x).y(y).setDuration(during).start();
    }

    @Override
    public void moveToX(int x, int during) {
        animate().x(x).setDuration(during).start();
    }

    @Override
    public void moveToY(int y, int during) {
        animate().y(y).setDuration(during).start();
    }
}
