// Stand-in for the ad SDK, which is not part of this project: an ad.
package com.google.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares loading and listener methods.
 */
public interface Ad {
}
