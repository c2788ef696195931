/*
 * A one-method callback taking whether the jump icon may show.
 */
package com.common.route.age;

public interface AgeOptionListener {
    void onResult(boolean showJumpIcon);
}
