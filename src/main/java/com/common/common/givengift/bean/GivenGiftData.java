/*
 * Holds the parsed gift list, which is null when the answer carries none.
 */
package com.common.common.givengift.bean;

import java.util.List;

public class GivenGiftData {
    private List<GivenGift> giftList;

    public List<GivenGift> getGiftList() {
        return giftList;
    }
}
