/*
 * Pairs a thread's outcome with its item id, for Handler messages.
 */
package net.almeto.vinedir.util;

public class Result {

    public Object value; // String, Boolean or Bitmap
    public int id;

    public Result(Object value, int id) {
        this.value = value;
        this.id = id;
    }

}
