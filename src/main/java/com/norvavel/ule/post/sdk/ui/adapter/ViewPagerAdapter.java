/*
 * Pages through a fixed list of views, using each view itself as the page key.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

//ViewPaer适配器 
public class ViewPagerAdapter extends PagerAdapter{

	/**
	 * Held by reference; instantiateItem and destroyItem both index it by position, so a view's
	 * position must not change while it is shown.
	 */
	private List<View> pageViews;

    //构造函数 
    public ViewPagerAdapter(List<View> aViews){
    	pageViews=aViews; 
    } 

    //销毁某条目对应的界面 
    public void destroyItem(View container, int position, Object object) { 
    	((ViewPager)container).removeView((View)pageViews.get(position)); 
    } 

    @Override 
    public void finishUpdate(View view) { 
    } 
    
    //判断视图中有多少条目 
    public int getCount() { 
    	return pageViews.size(); 
    } 

    @Override
    public int getItemPosition(Object object) {
    	// The default keeps every existing page where it is, so notifyDataSetChanged does not drop
    	// or move pages already shown.
    	return super.getItemPosition(object);
    }
    
    //通过对象位置instantiateItem返回后对其进行初始化 
    public Object instantiateItem(View view, int position){ 
    	ViewPager.LayoutParams params=new ViewPager.LayoutParams();
    	params.width=ViewPager.LayoutParams.MATCH_PARENT;
    	params.height=ViewPager.LayoutParams.MATCH_PARENT;
    	((ViewPager) view).addView(pageViews.get(position),params);
    	// Returning the view itself as the key is what lets isViewFromObject match by identity.
    	return pageViews.get(position); 
    } 

    //判断视图中的条目是否来自于对象 
    public boolean isViewFromObject(View view, Object object){ 
    	return view==object; 
    } 

    @Override 
    public void restoreState(Parcelable state, ClassLoader loader) { 
    } 

    @Override 
    public Parcelable saveState() { 
    	// No state is saved, and restoreState ignores what it receives, so pages come back from
    	// the list.
    	return null; 
    } 

    @Override 
    public void startUpdate(View view) { 
    } 
}
