/*
 * One callback that ends the age prompt with the answer code and the jump-icon flag.
 */
package com.common.route.age;

public interface ShowAgeCallBack {
    /**
     * @param ageValue "1" 13 or older, "2" under 13, else not answered
     * @param showJumpIcon whether the game may show its jump icon
     */
    void ageFinish(String ageValue, boolean showJumpIcon);
}
