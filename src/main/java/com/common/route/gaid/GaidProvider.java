/*
 * Route interface with an init call and a String getter for the GAID.
 */
package com.common.route.gaid;

/**
 * Route to the GaidProvider.
 */
public interface GaidProvider {
    String getGAID();

    void initGaid();
}
