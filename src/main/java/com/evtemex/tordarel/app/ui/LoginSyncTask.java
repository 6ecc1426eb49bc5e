/*
 * Runnable that builds a new MessageFetcher for the login screen and starts a fetch each time it
 * is run.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.tasks.MessageFetcher;

/** For a user already logged in: fetches the user's messages in the background. */
class LoginSyncTask implements Runnable {
    private final LoginUI ui;

    LoginSyncTask(LoginUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        new MessageFetcher(ui).fetch();
    }
}
