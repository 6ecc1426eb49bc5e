/*
 * Puts its children into a DrawerLayout. The second child gets drawer layout params with the
 * side's gravity, which makes it the sliding menu, while the first child fills the layout. The
 * side is read from "direction" on every call, so open, close, isOpen and the layout params all
 * use the same edge. The drawer listener forwards open and close events to the script.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** A side menu ("emp-sidemenu"): its first child is the content, its second the menu that slides
 *  in from the left ("right" in "direction": from the right), by a swipe or open(); close() hides
 *  it. Opening raises MODELIDonOpen, closing MODELIDonClose. */
public class NativeSideMenu extends BaseContainerUIModel {
    private static final long serialVersionUID = 1L;

    public NativeSideMenu(BaseActivity context) {
        super(context);
        setType("emp-sidemenu");
    }

    private int side() {
        // Any value other than "right", including none, gives the start edge.
        return "right".equals(getFinalProperty("direction")) ? Gravity.END : Gravity.START;
    }

    @Override
    public void creatUi() {
        DrawerLayout drawer = new DrawerLayout(context) {
            /** a drawer takes the room it is offered (it can't wrap its content) */
            @Override
            protected void onMeasure(int w, int h) {
                // DrawerLayout throws unless it is measured with EXACTLY specs, so wrap_content
                // specs are turned into exact ones of the offered size.
                super.onMeasure(exactly(w), exactly(h));
            }

            private int exactly(int spec) {
                return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec), View.MeasureSpec.EXACTLY);
            }
        };
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View v) {
                fire("onOpen");
            }

            @Override
            public void onDrawerClosed(@NonNull View v) {
                fire("onClose");
            }
        });
        setViewGroup(drawer);
        setNativeWidget(drawer);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
        // Only index 1 gets drawer gravity, and children beyond the second are laid out as
        // content. A model not yet in children gives -1 and is also treated as content.
        boolean menu = children.indexOf(model) == 1;
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(menu ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (menu) lp.gravity = side();
        return lp;
    }

    /**
     * The false argument opens or closes the drawer without the slide animation.
     */
    public void open() {
        ((DrawerLayout) getNativeWidget()).openDrawer(side(), false);
    }

    public void close() {
        ((DrawerLayout) getNativeWidget()).closeDrawer(side(), false);
    }

    /**
     * Returns the state as the string "true" or "false".
     */
    public String isOpen() {
        return String.valueOf(((DrawerLayout) getNativeWidget()).isDrawerOpen(side()));
    }
}
