package com.dorvotia.common.interfaces;

import com.dorvotia.common.model.Sender;

/**
 * Accept and decline both receive the crusher, its status and the crush id.
 */
public interface InterfaceNewCrush {

    void acceptCrush(Sender crusher, String crusherStatus2, String idCrus);

    void declineCrush(Sender crusher, String crusherStatus2, String idCrush);
}
