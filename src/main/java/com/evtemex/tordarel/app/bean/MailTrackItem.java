/*
 * A plain serializable holder. time is a string here, unlike the millisecond long of
 * MailHistoryItem.
 */
package com.evtemex.tordarel.app.bean;

import java.io.Serializable;

/** One event of a mail item's track. */
public class MailTrackItem implements Serializable {
    public String time;
    public String address;
    public String status;
}
