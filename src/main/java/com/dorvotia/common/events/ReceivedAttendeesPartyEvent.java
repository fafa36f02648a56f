package com.dorvotia.common.events;

import com.dorvotia.common.model.AttendeesFriends;

/**
 * Sent on Event Bus when the list of party attendees is received
 */
public class ReceivedAttendeesPartyEvent {

    private AttendeesFriends mAttendees = null;

    /**
     * This form leaves the attendees null, so getAttendeesFriends can return null.
     */
    public ReceivedAttendeesPartyEvent() {
    }

    public ReceivedAttendeesPartyEvent(AttendeesFriends attendees) {

        mAttendees = attendees;
    }

    public AttendeesFriends getAttendeesFriends() {
        return mAttendees;
    }
}
