/*
 * Implementers receive an event id with an arbitrary payload and expose a stored Bundle.
 */
package com.peldelia.emp.client.core;

import android.os.Bundle;

/** A page that is told when an effect it waits for has finished (EffectEventDriver). */
public interface IEventListener {
    void finishEvent(int eventId, Object msg);

    Bundle getStoredBundle();
}
