// Stand-in for the ad SDK, which is not part of this project: a child state of z.
package com.google.ads.e;

public class ab {
}
