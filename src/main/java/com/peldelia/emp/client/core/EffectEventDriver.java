/*
 * Holds registered listeners in a set backed by a WeakHashMap, so a page is held only while
 * something else references it, and registering it twice keeps one entry.
 */
package com.peldelia.emp.client.core;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Keeps the pages that wait to be told when an effect has finished (IEventListener.finishEvent). */
public class EffectEventDriver {
    static final Set<IEventListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    public static synchronized void registListener(IEventListener listener) {
        listeners.add(listener);
    }
}
