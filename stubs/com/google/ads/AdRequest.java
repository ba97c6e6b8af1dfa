// Stand-in for the ad SDK, which is not part of this project: an ad request.
package com.google.ads;

public class AdRequest {

    // why an ad did not arrive
    public enum ErrorCode {
        /**
         * Only NO_FILL here; the SDK also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR.
         */
        NO_FILL
    }
}
