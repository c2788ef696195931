/*
 * The class exposes getters alone, so its values come from the parsed answer; prodNum counts units
 * of the product named by prodId.
 */
package com.common.common.givengift.bean;

/**
 * A gift the pay server granted: its order number, product and quantity.
 */
public class GivenGift {
    private String id;
    private String prodId;
    private int prodNum;

    public String getId() {
        return id;
    }

    public String getProdId() {
        return prodId;
    }

    public int getProdNum() {
        return prodNum;
    }
}
