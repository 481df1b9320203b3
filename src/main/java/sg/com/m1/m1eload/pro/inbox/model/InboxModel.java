/*
 * Holds the detail reply for one inbox message. Check meta first, then show content, and open url
 * only when it is non-empty.
 */
package sg.com.m1.m1eload.pro.inbox.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * One message's detail: its text and an optional page address, or only meta on error.
 */
public class InboxModel extends BaseModle {

    private String content;
    /**
     * Page to open for the full message; null or "" when there is none.
     */
    private String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
