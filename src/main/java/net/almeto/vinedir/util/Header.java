/*
 * One request header name and value, applied in order by HttpRequester.
 */
package net.almeto.vinedir.util;

public class Header {

    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
