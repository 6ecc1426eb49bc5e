/*
 * Two flags track the engine: start and resume set running only after init. For example, start
 * before init leaves running false until a later start.
 */
package com.evtemex.tordarel.app.map;

/**
 * The map engine's life cycle, shared by the map screens: initialised once before a map view is
 * inflated, then running while a map screen is in front (start/resume) and idle otherwise
 * (stop/pause).
 */
public class MapService {
    private boolean initialized;
    private boolean running;

    public void init() {
        // Nothing here resets initialized.
        initialized = true;
    }

    public void start() {
        running = initialized;
    }

    public void stop() {
        running = false;
    }

    public void resume() {
        start();
    }

    public void pause() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }
}
