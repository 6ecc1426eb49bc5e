/*
 * Shows the children's views as ViewPager pages through an adapter over the pages list. render
 * fills that list from the children. The adapter attaches a page's view when the pager asks for it
 * and detaches it when the pager drops it, so a child view sits in the pager only while it is near
 * the shown page. Page changes are forwarded to the script as onPageChange.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/** Pages swiped sideways ("emp-viewpager"), one child a page. Its value is the shown page's index
 *  ("currentIndex", 0); turning to another page raises MODELIDonPageChange(index). */
public class NativeViewPager extends BaseContainerUIModel {
    private static final long serialVersionUID = 1L;
    private final List<View> pages = new ArrayList<>();

    public NativeViewPager(BaseActivity context) {
        super(context);
        setType("emp-viewpager");
    }

    @Override
    public void creatUi() {
        ViewPager pager = new ViewPager(context);
        // ViewPager needs an id to save and restore its state, and a generated id keeps several
        // pagers apart.
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page view is its own key object, so a view matches only itself.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                // A view that is still attached is not added again, because adding a view that has
                // a parent throws.
                if (page.getParent() == null) container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
                container.removeView((View) o);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fire("onPageChange", position);
            }
        });
        setNativeWidget(pager);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
        return new ViewPager.LayoutParams();
    }

    @Override
    public void render() {
        super.render();
        // The order of children becomes the order of the pages.
        for (BaseWidgetModel child : children) pages.add(child.getNativeWidget());
        ViewPager pager = (ViewPager) getNativeWidget();
        // The adapter must be told that its count changed, or ViewPager throws when it finds a
        // page count different from the one it last knew.
        pager.getAdapter().notifyDataSetChanged();
        // The initial page is set without animation, while a later setValue animates the turn.
        if (!Tools.isStrEmpty(getProperty("currentIndex"))) pager.setCurrentItem(Integer.parseInt(getProperty("currentIndex")), false);
    }

    @Override
    public String getValue() {
        return String.valueOf(((ViewPager) getNativeWidget()).getCurrentItem());
    }

    @Override
    public void setValue(String index) {
        if (!Tools.isStrEmpty(index)) ((ViewPager) getNativeWidget()).setCurrentItem(Integer.parseInt(index));
    }
}
