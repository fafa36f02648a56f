package com.dorvotia.common.events;

/**
 * Sent to tell Main Activity to switch to the given page
 */
public class GoToPageEvent {
    private int mPage;

    /**
     * The page number is not range-checked here, so the receiver must validate it.
     */
    public GoToPageEvent(int page) {
        mPage = page;
    }

    public int getPage() {
        return mPage;
    }
}
