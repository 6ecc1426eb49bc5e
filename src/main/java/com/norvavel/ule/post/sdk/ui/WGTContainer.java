/*
 * Hosts one widget view at a time inside a RelativeLayout and keeps a raw stack of earlier views
 * to return to. The Add overloads create or accept a view, turn it into a login event when the
 * factory says it needs authentication, log the move, then swap it in through removeSubView and
 * addSubView. Back pops the stack and swaps the popped view in. dispatchUleEvent routes events by
 * code to stack pruning, to cached widgets by reflection, or to the outside listener, the shown
 * view, the stacked views and the factory cache, in that order. currentView, wgtstack and the
 * static flags in sdkcontext are shared by all these paths.
 */
package com.norvavel.ule.post.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.service.android.AsyncShoppingUpLogService;
import com.norvavel.ule.post.sdk.database.UleDataBaseHelper;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.wgt.UleEvent;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventByAction;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventLogin;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventWGT;
import com.norvavel.ule.post.sdk.ui.wgt.WGTFactory;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

public class WGTContainer extends RelativeLayout {
	private OnHeadFootVisibilityChangeLinstener _barLinstener;
	/**
	 * Holds views that left the front while their factory lifestyle had bit 4 set; Back pops from
	 * its top, and the shown view is not pushed until it leaves.
	 */
	private Stack wgtstack = new Stack();
	/**
	 * The view attached as this container's child; null before the first Add and during a swap.
	 */
	private View currentView = null;
	protected WGTFactory wgtfactory = new WGTFactory();
	private WGTContaineStackEvenlistener _l = null;
	/**
	 * With no listener set, events that would stop after the listener go on to the views instead.
	 */
	private onUleEventListener _uel = null;

	public WGTContainer(Context context) {
		super(context);
		// Each constructor makes the container focusable, also in touch mode, so it can hold focus
		// itself.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public WGTContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public WGTContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Delivers an event to a widget the factory cache holds: the class named by e.wgtclass is
	 * loaded, its cached instance fetched, and the public method named by its UleEventEntry
	 * annotation, taking (WGTContainer, UleEvent), is invoked on it. With no cached instance or no
	 * annotation nothing happens; reflection failures are printed and swallowed.
	 */
	private void WgtCacheDoUleEvent(UleEvent e) {
		try {
			Class NewWgt = Class.forName(e.wgtclass);
			if (NewWgt != null) {
				View v = (View) this.wgtfactory.GetFromCache(NewWgt);
				if (v != null) {
					UleEventEntry UleEntry = (UleEventEntry) NewWgt
							.getAnnotation(UleEventEntry.class);
					if (UleEntry != null) {
						Method dealUleeventMethod = NewWgt.getMethod(
								UleEntry.methodName(), WGTContainer.class,
								UleEvent.class);
						dealUleeventMethod.invoke(v, this, e);
					}
				}
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Makes v the front view: the bars are set from the factory's code for it, its tree is marked
	 * for layout, it is attached, and the stack listener is told.
	 */
	private void addSubView(View v) {
		this.currentView = v;
		if (_barLinstener != null) {
			// Code 0 shows both bars, 1 hides the header, 2 hides the footer, 3 hides both; any
			// other value leaves the bars as they were.
			switch (wgtfactory.getHeadFootVisibility(currentView)) {
			case 0: {
				_barLinstener.onHeadVisibilityChange(View.VISIBLE);
				_barLinstener.onFootVisibilityChange(View.VISIBLE);
				break;
			}
			case 1: {
				_barLinstener.onHeadVisibilityChange(View.GONE);
				_barLinstener.onFootVisibilityChange(View.VISIBLE);
				break;
			}
			case 2: {
				_barLinstener.onHeadVisibilityChange(View.VISIBLE);
				_barLinstener.onFootVisibilityChange(View.GONE);
				break;
			}
			case 3: {
				_barLinstener.onHeadVisibilityChange(View.GONE);
				_barLinstener.onFootVisibilityChange(View.GONE);
				break;
			}
			}
		}
		// A widget coming back is measured and laid out again, so that its lists show what changed
		// while it was away, as the platforms it was written for did.
		forceLayout(currentView);
		addView(currentView);
		// Clears the flag checkAuth sets when a login event carries isSave.
		sdkcontext.isLoginSelf = false;
		wgtfactory.bring2front(v);
		if (_l != null) {
			_l.onBring2Front(currentView);
		}
	}

	/**
	 * Returns true when v must not be shown: the factory says it needs authentication and no load
	 * is running, so login event 8192 is dispatched instead. When the class's authenticate
	 * annotation has save set, the event carries the class name with isSave, and isLoginSelf stays
	 * true until the next addSubView.
	 */
	private boolean checkAuth(View v) {
		boolean auth = false;
		if (wgtfactory.authenticate(v) && !sdkcontext.ISLOADING) {
			UleEventLogin event = new UleEventLogin(8192);
			if (checkSave(v.getClass().getName())) {
				event.wgtclass = v.getClass().getName();
				event.isSave = true;
				sdkcontext.isLoginSelf = true;
			}
			dispatchUleEvent(event);
			auth = true;
		}
		return auth;
	}

	/**
	 * Same check by class name, for callers that have not built the view yet.
	 */
	private boolean checkAuth(String wgtclass) {
		boolean auth = false;
		if (wgtfactory.authenticate(wgtclass) && !sdkcontext.ISLOADING) {
			UleEventLogin event = new UleEventLogin(8192);
			if (checkSave(wgtclass)) {
				event.wgtclass = wgtclass;
				event.isSave = true;
				sdkcontext.isLoginSelf = true;
			}
			dispatchUleEvent(event);
			auth = true;
		}
		return auth;
	}

	/**
	 * False when the annotation is absent or the class cannot be loaded.
	 */
	private boolean checkSave(String wgtclass) {
		boolean isSave = false;
		try {
			authenticate save = (authenticate) (Class
					.forName(wgtclass)
					.getAnnotation(authenticate.class));
			if (save != null) {
				isSave = save.save();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * Marks v and each descendant, depth first; View.forceLayout alone marks only v.
	 */
	private static void forceLayout(View v) {
		v.forceLayout();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				forceLayout(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Handles event 3074: removes only the top entry, and only if its class name equals e.WGTName;
	 * no release event is sent.
	 */
	private void cleanTopExpiredWgt(UleEventWGT e) {
		int j = wgtstack.size();
		if (j == 0) {
			return;
		}
		View v = (View) wgtstack.get(j - 1);

		if (v.getClass().getName().equals(e.WGTName)) {
			wgtstack.remove(j - 1);
		}
	}

	/**
	 * Handles event 3073: walks the stack from top to bottom removing every view whose class name
	 * equals e.WGTName; going downwards keeps the indexes still to visit valid. Example: [A, B, A]
	 * with WGTName A removes index 2, keeps B, removes index 0, leaving [B]. Removed views whose
	 * lifestyle annotation gives 4 also get release event 3585.
	 */
	private void cleanexpiredwgt(UleEventWGT e) {
		for (int j = wgtstack.size(); j > 0; --j) {
			View v = (View) wgtstack.get(j - 1);
			Log.i(this.toString(), "expired instanse:" + v.toString());
			if (v.getClass().getName().equals(e.WGTName)) {
				wgtstack.remove(j - 1);
				if (getLifeAnn(v) == 4) {
					wgtfactory.dispatchEvent(this,
							new UleEvent(3585), v);
				}
			}
		}
	}

	private void doDispatchUleEvent(UleEvent e) {
		// dispatched starts with currentView, which has already had the event from dispatchUleEvent,
		// so it is skipped here; a view stacked twice still gets the event once.
		Stack dispatched = new Stack();
		// The copy lets handlers change wgtstack during delivery without shifting this loop.
		Stack cloneWgtStack = new Stack();
		for (int i = 0; i < wgtstack.size(); ++i) {
			View v0 = (View) wgtstack.get(i);
			cloneWgtStack.push(v0);
		}
		dispatched.add(currentView);
		// Top of the stack first; afterwards dispatched, holding every view reached, is handed to
		// the factory cache.
		for (int j = cloneWgtStack.size(); j > 0; --j) {
			View v = (View) cloneWgtStack.get(j - 1);
			Log.i(this.toString(), "instanse:" + v.toString());
			Log.d("WGTCONTAINER_STACK", "cloneWgtStack.size: "
					+ cloneWgtStack.size());
			Log.d("WGTCONTAINER_STACK", "K-1: " + (j - 1));
			if (!dispatched.contains(v)) {
				Log.d("WGTCONTAINER_DISPACH_ULEEVENT", v.toString());
				wgtfactory.dispatchEvent(this, e, v);
				dispatched.add(v);
			}
		}
		cloneWgtStack.clear();
		if (wgtfactory != null)
			wgtfactory.dispatch2Cache(this, e,dispatched);
	}

	/**
	 * Combines the Lifestyle annotation as trace | life, e.g. trace 4 and life 0 give 4; 0 when
	 * the class has none. removeSubView and Back compare this with 0 and 4, while the stacking
	 * decision uses the factory's getLifstyle.
	 */
	private int getLifeAnn(View v) {
		int ret = 0;
		Lifestyle anno = (Lifestyle) v.getClass().getAnnotation(
				Lifestyle.class);
		if (anno != null) {
			ret = anno.trace() | anno.life();
		}
		return ret;
	}

	/**
	 * Reads the declared orderID field of the view by reflection.
	 * 
	 * @param v
	 *            View
	 * @return orderid, or "" if it cannot be read
	 */
	private String getOrderID(View v) {
		if (v == null)
			return "";
		Class<?> clzz = v.getClass();
		String orderID = "";
		try {
			// getDeclaredField sees only fields declared by the view's own class, not inherited
			// ones; a field holding null yields null, not "".
			Field dp = clzz.getDeclaredField("orderID");
			dp.setAccessible(true);
			orderID = (String) dp.get(v);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return orderID;
	}

	/**
	 * Builds the log id of the view from its class name and its static DES
	 * field, separated by #.
	 * 
	 * @param v
	 *            View
	 * @return 类名（从 ui.wgt 起）#DES
	 */
	private String getWGTIDDes(View v) {
		if (v == null)
			return "";
		Class<?> clzz = v.getClass();
		// With "ui.wgt" missing (-1) or at the start, the whole class name is kept; e.g.
		// a.b.ui.wgt.Home becomes ui.wgt.Home.
		int index = clzz.getName().indexOf("ui.wgt");
		index = index > 0 ? index : 0;
		String id = clzz.getName().substring(index);

		String des = null;
		try {
			// getField finds only public fields, inherited ones included, and the value is read
			// with a null receiver as a static field.
			Field dd = clzz.getField("DES");
			des = (String) dd.get(null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (des == null) {
			des = "";
		}
		String returnStr = id + "#" + des;
		Log.v("returnStr", String.valueOf(returnStr));
		return returnStr;
	}

	private boolean isAlreadyAtFront(String wgtclass) {
		return currentView != null
				&& currentView.getClass().getName().equals(wgtclass);
	}

	/**
	 * Detaches the front view, stacking it only when the factory lifestyle has bit 4: 5 & 4 == 4
	 * keeps it, 2 & 4 == 0 drops it. A view whose annotation gives 0 gets release event 3585 while
	 * still currentView, so it reaches the listener and that view; currentView is cleared only
	 * after the stack listener is told.
	 */
	private void removeSubView() {
		if (currentView != null) {
			if ((wgtfactory.getLifstyle(currentView.getClass()) & 4) == 4) {
				wgtstack.push(currentView);
			}
			wgtfactory.sent2Back(currentView);
			removeView(currentView);
			if (getLifeAnn(currentView) == 0) {
				this.dispatchUleEvent(new UleEvent(3585));
			}
			if (_l != null) {
				_l.onSend2Back(currentView);
			}
			currentView = null;
		}
	}

	/**
	 * Runs before removeSubView in Add, so currentView is still the view being left ("" when
	 * none). Exceptions from the log service are printed and swallowed, so logging never stops the
	 * switch.
	 */
	private void submitLog(View targetView) {
		String vname = getWGTIDDes(currentView);
		String tname = getWGTIDDes(targetView);

		String paramID = "&srcID=" + sdkcontext.SRC;
		paramID += "&paramaID=" + sdkcontext.PARAMA;
		AsyncShoppingUpLogService logservice = new AsyncShoppingUpLogService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, paramID,
				sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), vname,
				sdkcontext.getcachedUUID(), tname, sdkcontext.PUSH_TYPE);
		try {
			logservice.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A view needing login is not shown and null is returned; the instance already in front is
	 * returned unchanged; any other is logged, the old view removed and v made current.
	 */
	public View Add(View v) {
		String classname = v.getClass().getName();
		if (checkAuth(v)) {
			v = null;
		} else if (v != null && currentView != null && v.equals(currentView)) {
			v = currentView;
		} else {
			submitLog(v);
			removeSubView();
			addSubView(v);
		}
		return v;
	}

	public View Add(Action action) {
		View ret = null;
		// A view already at the front skips the auth check and still gets the action as event 3846.
		// A new view is checked in Add(View); a refused one gets no event and null is returned.
		if (isAlreadyAtFront(action.wgtclass)) {
			this.wgtfactory.dispatchEvent(this, new UleEventByAction(
					3846, action), currentView);
			ret = currentView;
		} else {
			ret = wgtfactory.CreateWGT(getContext(), action, action.wgtclass);
			if (ret != null) {
				ret = Add(ret);
				if (ret != null)
					this.wgtfactory.dispatchEvent(this, new UleEventByAction(
						3846, action), currentView);
			}
		}
		return ret;
	}

	/**
	 * Auth is checked by class name before anything is built, and the front check compares class
	 * names, so no second instance of the shown class is created. The value returned is the view
	 * the factory built, not the result of Add(ret).
	 */
	public View Add(Class wgtclass) {
		View ret = null;
		if (checkAuth(wgtclass.getName())) {
			ret = null;
		} else if (isAlreadyAtFront(wgtclass.getName())) {
			ret = currentView;
		} else {
			ret = wgtfactory.CreateWGT(getContext(), wgtclass);
			if (ret != null) {
				Add(ret);
			}
		}
		return ret;
	}

	/**
	 * As Add(Class), with the class given by name.
	 */
	public View Add(String wgtclass) {
		View ret = null;
		if (checkAuth(wgtclass)) {
			ret = null;
		} else if (isAlreadyAtFront(wgtclass)) {
			ret = currentView;
		} else {
			ret = wgtfactory.CreateWGT(getContext(), wgtclass);
			if (ret != null) {
				Add(ret);
			}
		}
		return ret;
	}

	/**
	 * As Add(String), with inparams passed to the factory when the view is built.
	 */
	public View Add(String wgtclass, String inparams) {
		View ret = null;
		if (checkAuth(wgtclass)) {
			ret = null;
		} else if (isAlreadyAtFront(wgtclass)) {
			ret = currentView;
		} else {
			ret = wgtfactory.CreateWGT(getContext(), wgtclass, inparams);
			if (ret != null) {
				Add(ret);
			}
		}
		return ret;
	}

	/**
	 * pop on an empty stack throws, which is caught and leaves top null. When top and currentView
	 * both exist, the current view is sent back and removed without being stacked, gets release
	 * event 3585 when its annotation gives 4 or 0, and top becomes current. The result comes from
	 * the stack listener: onBack after a pop, onBack2End on an empty stack; false with no
	 * listener.
	 */
	public boolean Back() {
		if (wgtstack != null) {
			Log.e(this.toString(), wgtstack.size() + "");
		}

		View top = null;
		try {
			top = (View) wgtstack.pop();
		} catch (Exception e) {

		}
		if (top != null && currentView != null) {
			wgtfactory.sent2Back(currentView);
			if (_l != null) {
				_l.onSend2Back(currentView);
			}
			removeView(currentView);

			int flag = this.getLifeAnn(currentView);
			if (flag == 4 || flag == 0) {
				this.dispatchUleEvent(new UleEvent(3585));
			}
			currentView = null;
			addSubView(top);
		}
		boolean ret = false;
		if (_l != null) {
			if (top != null) {
				ret = _l.onBack(currentView);
			} else {
				ret = _l.onBack2End(currentView);
			}
		}
		return ret;
	}

	public void SetWGTContaineStackEventener(WGTContaineStackEvenlistener l) {
		_l = l;
	}

	public void SetonUleEventListener(onUleEventListener l) {
		_uel = l;
	}

	/**
	 * 清除堆栈内的视图，并向每个被清除的视图发送释放事件
	 * 
	 * @param clearForkStart
	 *            为 true 时保留最底部（开始）的一个视图
	 */
	public void clearStack(boolean clearForkStart) {
		UleEvent e = new UleEvent(3585);
		while (!wgtstack.isEmpty()) {
			// With clearForkStart true the loop stops at one view, e.g. three stacked views lose
			// the top two; with false all are popped. The same event object goes to each popped
			// view.
			if (!clearForkStart || wgtstack.size() != 1) {
				View t = (View) wgtstack.pop();
				wgtfactory.dispatchEvent(this, e, t);

			} else {
				break;
			}
		}
	}

	public boolean currentWgtBackKeyDown() {
		// True only when the shown view implements BackKeyHandler and consumed the key.
		if (currentView instanceof BackKeyHandler) {
			if (((BackKeyHandler) currentView).onBackKeyDown()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 3073 and 3074 only prune the stack. A code with both 0x1200 bits set, e.g. 4608 or 4609,
	 * goes only to cached widgets. Any other code goes to the listener, where 2306, 3848, 8192 and
	 * 12288 stop if a listener is set; then to the shown view, where 3585 and 513 stop if a view
	 * is shown; then to the stack and the cache.
	 */
	public void dispatchUleEvent(UleEvent e) {
		if (e.Event == 3073) {
			// Events 3073 and 3074 must be UleEventWGT instances, or this cast throws.
			cleanexpiredwgt((UleEventWGT) e);

		} else if (e.Event == 3074) {
			cleanTopExpiredWgt((UleEventWGT) e);

		} else if ((e.Event & 0x1200) == 4608) {
			// Wgt Cache Uleevent Mask
			WgtCacheDoUleEvent(e);

		} else {
			if (_uel != null) {
				_uel.OnUleEvent(this, e);
				if (e.Event == 2306 || e.Event == 3848
						|| e.Event == 8192
						|| e.Event == 12288) {
					return;
				}
			}
			if (currentView != null && wgtfactory != null) {
				wgtfactory.dispatchEvent(this, e, currentView);
				if (e.Event == 3585 || e.Event == 513) {
					return;
				}
			}
			if (wgtstack != null) {
				doDispatchUleEvent(e);
				// 3587 tears the container down after delivery: the database helper and factory
				// are released, the stack emptied and wgtfactory set to null.
				if (e.Event == 3587) {
					UleDataBaseHelper.release();
					wgtstack.clear();
					wgtfactory.release();
					wgtfactory = null;
				}
			}
		}
	}

	public View getCurrentView() {
		return currentView;
	}

	/**
	 * Size of the back stack; the shown view counts only if it also sits on the stack.
	 */
	public int getCurrentViewTotal() {
		int total = 0;
		if (wgtstack != null) {
			total = wgtstack.size();
		}
		return total;
	}

	/**
	 * v is not used; onBring2Front is called again for currentView.
	 */
	public void refreshHead(View v) {
		if (_l != null) {
			_l.onBring2Front(currentView);
		}
	}

	public void setOnHeadFootVisibilityChangeLinstener(
			OnHeadFootVisibilityChangeLinstener l) {
		_barLinstener = l;
	}

	/**
	 * Receives View.VISIBLE or View.GONE for each bar whenever a view with a known code is brought
	 * in.
	 */
	public interface OnHeadFootVisibilityChangeLinstener {
		public void onHeadVisibilityChange(int visibility);
		public void onFootVisibilityChange(int visibility);
	}

	/**
	 * onSend2Back and onBring2Front follow each swap; onBack and onBack2End supply Back's return
	 * value.
	 */
	public interface WGTContaineStackEvenlistener {
		public void onSend2Back(View v);
		public boolean onBack2End(View v);
		public boolean onBack(View v);
		public void onBring2Front(View v);
	}

	/**
	 * Sees every event taking the general path, before the views do.
	 */
	public interface onUleEventListener {
		public void OnUleEvent(WGTContainer wgt,UleEvent e);
	}
}
