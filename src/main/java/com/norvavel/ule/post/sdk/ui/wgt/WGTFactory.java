/*
 * Builds widget views by reflection. Widgets whose Lifestyle life is 1 are cached per class, so
 * later requests for that class return the same instance whatever the arguments. It also reads
 * each widget's annotations: authenticate for the login need, HeadFootVisibility and Lifestyle as
 * packed integers, and Bring2front, Sent2Back and UleEventEntry for the names of methods it
 * invokes. Every failure, from a missing class to a throwing constructor or method, is logged and
 * becomes null or a skipped call, never an exception. release empties the cache, so the next
 * request builds fresh widgets.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Makes the screen widgets and reads their annotations for WGTContainer: a widget whose Lifestyle
 * life is 1 is made once and kept; the methods the annotations name are called by reflection.
 */
public class WGTFactory {
	private static final String TAG = "WGTFactory";
	/**
	 * Insertion order is kept, so dispatch2Cache reaches the kept widgets in the order they were
	 * first made.
	 */
	private final Map<Class, View> cache = new LinkedHashMap<Class, View>();

	public View CreateWGT(Context context, Class wgtclass) {
		return create(context, wgtclass, null, null);
	}

	public View CreateWGT(Context context, String wgtclass) {
		Class cls = forName(wgtclass);
		// An unknown class name is logged by forName and gives null.
		return cls == null ? null : create(context, cls, null, null);
	}

	/** Prefers a constructor (Context, String) that takes inparams. */
	public View CreateWGT(Context context, String wgtclass, String inparams) {
		Class cls = forName(wgtclass);
		return cls == null ? null : create(context, cls, String.class, inparams);
	}

	/** Prefers a constructor (Context, Action). */
	public View CreateWGT(Context context, Action action, String wgtclass) {
		Class cls = forName(wgtclass);
		return cls == null ? null : create(context, cls, Action.class, action);
	}

	private static Class forName(String wgtclass) {
		try {
			return Class.forName(wgtclass);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "no widget " + wgtclass);
			return null;
		}
	}

	private View create(Context context, Class cls, Class argType, Object arg) {
		// A kept widget is returned before any constructor runs, so later inparams or Action
		// values never reach it.
		View view = cache.get(cls);
		if (view != null) {
			return view;
		}
		try {
			try {
				// With no argument type, the (Context, argument) constructor is skipped. When that
				// constructor does not exist, the (Context) one below is used instead.
				view = argType == null ? null
						: (View) cls.getConstructor(Context.class, argType).newInstance(context, arg);
			} catch (NoSuchMethodException e) {
				view = null;
			}
			if (view == null) {
				view = (View) cls.getConstructor(Context.class).newInstance(context);
			}
		} catch (InvocationTargetException e) {
			// Logs the constructor's own exception rather than the reflective wrapper.
			Log.e(TAG, "cannot make " + cls.getName(), e.getCause());
			return null;
		} catch (Exception e) {
			Log.e(TAG, "cannot make " + cls.getName(), e);
			return null;
		}
		Lifestyle life = (Lifestyle) cls.getAnnotation(Lifestyle.class);
		// Only life 1 is kept, so Index is cached while InnerMail, with life 0, is built anew on
		// every request.
		if (life != null && life.life() == 1) {
			cache.put(cls, view);
		}
		return view;
	}

	public View GetFromCache(Class wgtclass) {
		// Null for a class that was never made or is not kept.
		return cache.get(wgtclass);
	}

	public boolean authenticate(View view) {
		return authenticate(view.getClass());
	}

	public boolean authenticate(String wgtclass) {
		Class cls = forName(wgtclass);
		return cls != null && authenticate(cls);
	}

	private static boolean authenticate(Class cls) {
		authenticate a = (authenticate) cls.getAnnotation(authenticate.class);
		// A class without the annotation needs no login.
		return a != null && a.aut();
	}

	/** head + foot of the widget's HeadFootVisibility; 0 (both shown) without one. */
	public int getHeadFootVisibility(View view) {
		HeadFootVisibility v = view.getClass().getAnnotation(HeadFootVisibility.class);
		// InnerMail's head 0 and foot 2 give 2; head 1 with foot 2 gives 3, so each part stays
		// readable as its own value.
		return v == null ? 0 : v.head() + v.foot();
	}

	public int getLifstyle(Class wgtclass) {
		Lifestyle l = (Lifestyle) wgtclass.getAnnotation(Lifestyle.class);
		// Combines the three values with bitwise OR: Index's 1, 2 and 4 give 7, InnerMail's 0, 2
		// and 0 give 2, and no annotation gives 0.
		return l == null ? 0 : l.life() | l.refresh() | l.trace();
	}

	public void bring2front(View view) {
		Bring2front a = view.getClass().getAnnotation(Bring2front.class);
		if (a != null) {
			invoke(view, a.methodName());
		}
	}

	public void sent2Back(View view) {
		Sent2Back a = view.getClass().getAnnotation(Sent2Back.class);
		if (a != null) {
			invoke(view, a.methodName());
		}
	}

	/** Hands the event to the widget's UleEventEntry method, if it has one. */
	public void dispatchEvent(WGTContainer container, UleEvent e, View view) {
		UleEventEntry a = view.getClass().getAnnotation(UleEventEntry.class);
		if (a != null) {
			invoke(view, a.methodName(), container, e);
		}
	}

	/** Hands the event to the kept widgets that the container has not reached already. */
	public void dispatch2Cache(WGTContainer container, UleEvent e, Stack alreadyDispatched) {
		// Loops over a copy, so a handler that changes the cache does not break the loop.
		List<View> kept = new ArrayList<View>(cache.values());
		for (View v : kept) {
			// Stack.contains uses equals, which for views compares identity, so a kept view is
			// skipped only if that very instance was already reached.
			if (!alreadyDispatched.contains(v)) {
				dispatchEvent(container, e, v);
			}
		}
	}

	public void release() {
		// Only forgets the views; the next create for a kept class builds a new one.
		cache.clear();
	}

	private static void invoke(View view, String name, Object... args) {
		try {
			// getMethod finds only public methods, either with no parameters or with exactly
			// (WGTContainer, UleEvent); any other signature is logged and skipped.
			Method m = args.length == 0 ? view.getClass().getMethod(name)
					: view.getClass().getMethod(name, WGTContainer.class, UleEvent.class);
			m.invoke(view, args);
		} catch (InvocationTargetException e) {
			// Errors thrown inside the widget method are logged with their own cause and never
			// reach the caller.
			Log.e(TAG, view.getClass().getName() + "." + name, e.getCause());
		} catch (Exception e) {
			Log.e(TAG, view.getClass().getName() + "." + name, e);
		}
	}
}
