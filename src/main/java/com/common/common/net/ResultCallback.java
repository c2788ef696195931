/*
 * Callback interface reporting only whether an operation succeeded, through a single boolean.
 */
package com.common.common.net;

public interface ResultCallback {

    void onResult(boolean success);
}
