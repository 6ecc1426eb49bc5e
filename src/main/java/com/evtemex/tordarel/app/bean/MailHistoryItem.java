/*
 * A plain serializable record. time holds epoch milliseconds, as stamped by
 * db.AppRepository.saveHistory.
 */
package com.evtemex.tordarel.app.bean;

import java.io.Serializable;

/** A tracked mail number of the history. */
public class MailHistoryItem implements Serializable {
    public String number;
    public String type;
    public long time;
}
