/*
 * Callback base that VideoPlayer calls on play, pause and completion; subclasses override only the
 * hooks they need.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

/** What a video page wants told about the player: start, pause and end (nothing by default). */
public abstract class IPlayerImpl {
    public void onPlay() {
    }

    public void onPause() {
    }

    public void onComplete() {
    }
}
