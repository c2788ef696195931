/*
 * Receives the gifts as a list with one map of string fields per gift.
 */
package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

public interface GetGivenGiftCallback {
    /**
     * @param gifts each with orderNo, prodId and quantity; empty when there are none
     */
    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
