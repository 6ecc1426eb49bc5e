/*
 * Creates one MapService together with the application object and returns that same instance on
 * every getMapService call.
 */
package com.evtemex.tordarel.app;

import com.evtemex.tordarel.app.map.MapService;
import com.peldelia.emp.client.core.App;

/** The Application: the EMP client's App, plus the map service the host's map screens share. */
public class POApp extends App {
    private final MapService mapService = new MapService();

    public MapService getMapService() {
        return mapService;
    }
}
