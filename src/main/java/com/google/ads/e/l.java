/*
 * Holds a board, device and brand string triple: the no-argument constructor reads them from
 * android.os.Build, and the second builds fixed generic triples. equals and hashCode compare all
 * three fields by value, with null fields allowed.
 */
package com.google.ads.e;

import android.os.Build;

class l {
  static final l d = new l();
  static final l e = new l("unknown", "generic", "generic");
  static final l f = new l("unknown", "generic_x86", "Android");
  public final String a;
  public final String b;
  public final String c;

  l() {
    this.a = Build.BOARD;
    this.b = Build.DEVICE;
    this.c = Build.BRAND;
  }

  l(String board, String device, String brand) {
    this.a = board;
    this.b = device;
    this.c = brand;
  }

  public boolean equals(Object that) {
    boolean retval = false;
    if ((that instanceof l)) {
      l other = (l)that;
      retval = (a(this.a, other.a)) && (a(this.b, other.b)) && (a(this.c, other.c));
    }

    return retval;
  }

  private static boolean a(String a, String b) {
    // Two nulls count as equal; a null against a non-null string does not.
    return a != null ? a.equals(b) : a == b;
  }
  public int hashCode() {
    // The hash sums the field hashes, with null fields adding zero, so equal triples always hash
    // alike.
    int retval = 0;
    if (this.a != null) {
      retval += this.a.hashCode();
    }
    if (this.b != null) {
      retval += this.b.hashCode();
    }
    if (this.c != null) {
      retval += this.c.hashCode();
    }
    return retval;
  }
}
