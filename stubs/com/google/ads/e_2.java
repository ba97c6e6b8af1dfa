// Stand-in for the ad SDK, which is not part of this project: why an ad did not arrive.
package com.google.ads;

public enum e_2 {
    NO_FILL
}
