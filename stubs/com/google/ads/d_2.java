// Stand-in for the ad SDK, which is not part of this project: an ad request.
package com.google.ads;

public class d_2 {
}
