package com.evtemex.tordarel.app;

import com.peldelia.emp.client.core.App;

/** The program's Application (named in the manifest): the EMP client's App, which the native host's
 *  screens reach through getApplication(). */
public class POApp extends App {
}
