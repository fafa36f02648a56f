package com.dorvotia.common.interfaces;

import com.dorvotia.common.model.Sender;

/**
 * Accept and decline both receive the crusher and the ids of its bang and hang conversations.
 */
public interface InterfaceNewCrush {

    void acceptCrush(Sender crusher, String bangId, String hangId);

    void declineCrush(Sender crusher, String bangId, String hangId);
}
