/*
 * Container model that renders its children into a native view group. Subclasses decide in
 * createLayoutParams both each child's params and which view group receives it. The first render
 * walks the child list once; after that, add() renders and attaches new children straight away, so
 * the same show path serves both the first children and any added later.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.ViewGroup;

import com.peldelia.emp.client.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A model that holds other models. Rendering it renders each child, with the layout parameters
 * this container gives it, into the view group the container chose for that child.
 */
public abstract class BaseContainerUIModel extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    protected final List<BaseWidgetModel> children = new ArrayList<>();
    private ViewGroup viewGroup;
    /**
     * False until the first render; before that, add() only records the child.
     */
    private boolean rendered;

    public BaseContainerUIModel(BaseActivity context) {
        super(context);
    }

    /** adds a child; once the container is shown, the child is shown at once */
    public void add(BaseWidgetModel child) {
        children.add(child);
        if (rendered) show(child);
    }

    public List<BaseWidgetModel> getChildren() {
        return children;
    }

    public void setViewGroup(ViewGroup group) {
        viewGroup = group;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    /** the layout parameters of a child; also chooses the view group it goes to (setViewGroup) */
    public abstract ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model);

    @Override
    public void render() {
        super.render();
        // Children are shown in list order, so their views reach the group in the order they were
        // added to the model.
        for (BaseWidgetModel child : children) show(child);
        rendered = true;
    }

    private void show(BaseWidgetModel child) {
        // Params are set before render so that BaseWidgetModel.render can apply them to the
        // child's view as soon as it is created.
        child.setLayoutParams(createLayoutParams(child));
        child.render();
        // A child without a view, or a container that chose no group, leaves the child unattached
        // without an error.
        if (child.getNativeWidget() != null && viewGroup != null) viewGroup.addView(child.getNativeWidget());
    }
}
