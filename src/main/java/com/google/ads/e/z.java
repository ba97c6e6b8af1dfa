/*
 * Gives every instance a sequential id shared across all subclasses and keeps a per-subclass count
 * of live instances in a static map. A single static lock guards the id counter and the map.
 * finalize lowers the count again.
 */
package com.google.ads.e;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class z {
  private static final Object a = new Object();
  private static int b = 0;
  private static HashMap<Class<? extends z>, Integer> c = new HashMap();
  private final ArrayList<ab> d = new ArrayList();
  public final int u;

  public z()
  {
    synchronized (a) {
      // Ids start at 0 and are never reused, even after an instance is finalized.
      this.u = (b++);
      Integer instanceCount = c.get(getClass());
      if (instanceCount == null)
        c.put(getClass(), Integer.valueOf(1));
      else {
        c.put(getClass(), Integer.valueOf(1 + instanceCount.intValue()));
      }
    }
    i.d("State created: " + toString());
  }

  protected void finalize()
    throws Throwable
  {
    synchronized (a) {
      // This relies on the constructor having already put an entry for this class.
      c.put(getClass(), Integer.valueOf(-1 + c.get(getClass()).intValue()));
    }
    super.finalize();
  }

  public String toString() {
    return getClass().getSimpleName() + "[" + this.u + "]";
  }

  final void a(ab child) {
    this.d.add(child);
  }
}
