/*
 * Carries only the gift's id, which a caller sets before reporting.
 */
package com.common.common.givengift.bean;

/**
 * A received gift, told back to the pay server.
 */
public class UpGivenGiftResult {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
