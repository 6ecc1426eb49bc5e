/*
 * CountDownTimer for PasswdSetUI's resend wait. Construction hides the resend button, each tick
 * writes the seconds left into the tip, and the finish hides the tip and shows the button again.
 */
package com.evtemex.tordarel.app.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.talvilix.tordarel.android.R;

/** Counts down the wait before a code may be sent again, then offers the resend button. */
class CountdownTimer extends CountDownTimer {
    private final PasswdSetUI ui;
    private final String tipFormat;

    /**
     * total and interval are in milliseconds, as CountDownTimer takes them; tipFormat needs one
     * integer placeholder such as %d for the seconds.
     */
    CountdownTimer(PasswdSetUI ui, long total, long interval, String tipFormat) {
        super(total, interval);
        this.ui = ui;
        this.tipFormat = tipFormat;
        ui.findViewById(R.id.modules_login_register_reg_verifCode_resend).setVisibility(View.GONE);
    }

    /**
     * Seconds round up: 59001 ms gives (59001 + 999) / 1000 = 60, 59000 ms gives 59, and 1 ms
     * gives 1, so the tip shows no 0 while time is left.
     */
    @Override
    public void onTick(long millisLeft) {
        ((TextView) ui.findViewById(R.id.modules_login_register_reg_verifCode_resend_time_tip))
                .setText(String.format(tipFormat, (millisLeft + 999) / 1000));
    }

    @Override
    public void onFinish() {
        ui.findViewById(R.id.modules_login_register_reg_verifCode_resend_time_tip).setVisibility(View.GONE);
        ui.findViewById(R.id.modules_login_register_reg_verifCode_resend).setVisibility(View.VISIBLE);
    }
}
