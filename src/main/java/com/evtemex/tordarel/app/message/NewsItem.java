/*
 * One article's title and picture address, each null when NewsMessage.parse found none.
 */
package com.evtemex.tordarel.app.message;

/** One article of a news message. */
public class NewsItem {
    public String title;
    public String imageUrl;
}
