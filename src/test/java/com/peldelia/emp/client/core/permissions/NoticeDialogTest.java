/*
 * Checks that NoticeDialog inflates its layout from resources, and that its view and resource ids
 * keep fixed numeric values.
 */
package com.peldelia.emp.client.core.permissions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Button;
import android.widget.TextView;
import com.peldelia.emp.client.core.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resource wiring: a first-commit dialog inflates its layout and finds its views by pinned ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeDialogTest {
    @Test
    public void inflatesLayoutAndFindsViewsByPinnedIds() {
        // setArgs fills the title, the message and the two button labels; the message and the last
        // label, "go", are read back below.
        NoticeDialog dialog = new NoticeDialog(RuntimeEnvironment.getApplication())
                .setArgs("title", "message", "back", "go");
        assertEquals("message", ((TextView) dialog.findViewById(0x7f0b0356)).getText().toString());
        assertEquals("go", ((Button) dialog.findViewById(R.id.bt_certifit_auth)).getText().toString());
        // the first commit's R and the literal ids in the code keep their values
        assertEquals(0x7f0c0082, R.layout.layout_notice_dialog);
        assertEquals(2131427691, com.talvilix.tordarel.android.R.id.discount_title_location);
    }
}
