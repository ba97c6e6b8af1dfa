package net.almeto.vinedir.util;

/**
 * App-wide state shared by the activities and VideoCache.
 */
public class Config {

    // clips shown since the last ad request
    public static int clipsSinceAd;
    // how far behind or ahead of the current clip cached files are kept
    public static int cacheRange;
    // a list request is in flight
    public static boolean listRequested;

}
