/* Stand-in for AppLovin MAX's MaxReward: the reward of a watched rewarded ad (the project reads
   nothing from it). */
package com.applovin.mediation;

public interface MaxReward {
}
