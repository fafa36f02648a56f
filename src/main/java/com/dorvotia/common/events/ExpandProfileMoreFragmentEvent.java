/*
 * Carries the friend whose profile more fragment should be expanded.
 */
package com.dorvotia.common.events;

import com.dorvotia.common.model.Friend;

public class ExpandProfileMoreFragmentEvent {
    public Friend friend;

    public ExpandProfileMoreFragmentEvent(Friend friend) {
        this.friend = friend;
    }
}
