/*
 * Click handler on the postcode list footer that repeats the query for the next page, by postcode
 * when queryType is "postcode" and by address for any other value, null included.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** "More" loads the next page of postcodes, by code or by address as the query was. */
class PostCodeFooterClickListener implements View.OnClickListener {
    private final QPostCodeResultUI ui;

    PostCodeFooterClickListener(QPostCodeResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        if ("postcode".equals(ui.queryType)) {
            ui.queryByPostcode();
        } else {
            ui.queryByAddress();
        }
    }
}
