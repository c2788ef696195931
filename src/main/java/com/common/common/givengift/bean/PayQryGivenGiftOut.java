/*
 * Adds a data holder to ResponseResult's fields; getData returns null if the answer had no data.
 */
package com.common.common.givengift.bean;

import net.elrarix.ResponseResult;

/**
 * The pay server's answer to the gift query.
 */
public class PayQryGivenGiftOut extends ResponseResult {
    private GivenGiftData data;

    public GivenGiftData getData() {
        return data;
    }
}
