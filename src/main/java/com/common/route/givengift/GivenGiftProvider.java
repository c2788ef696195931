/*
 * Route interface with a query answered through GetGivenGiftCallback and a call that reports order
 * numbers back as one string.
 */
package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

/**
 * Gifts granted to this app and device by the pay server.
 */
public interface GivenGiftProvider {
    void getQryGivenGift(GetGivenGiftCallback givenGiftCallback);

    void upSendGivenGiftResult(String orderNos);
}
