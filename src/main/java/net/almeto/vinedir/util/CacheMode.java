/*
 * Selects which VideoCache list a call works on: normal or favorites.
 */
package net.almeto.vinedir.util;

/**
 * cache mode
 */
public enum CacheMode {
    MODE01_NORMAL,
    MODE02_FAV
}
