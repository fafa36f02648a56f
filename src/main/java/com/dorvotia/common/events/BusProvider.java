package com.dorvotia.common.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Events are posted from background threads too (API calls, services),
 * so any thread may post, and handlers run on the posting thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus get() {
        return BUS;
    }

    private BusProvider() {
    }
}
