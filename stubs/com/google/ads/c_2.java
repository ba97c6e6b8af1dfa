// Stand-in for the ad SDK, which is not part of this project: the listener of an ad.
package com.google.ads;

public interface c_2 {
    // the ad arrived
    void a(a_2 ad);

    // the ad failed to arrive
    void a(a_2 ad, e_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
