/*
 * Result of the storage check: external storage, internal storage, or none.
 */
package net.almeto.vinedir.util;

/**
 * storage mode
 */
public enum StorageMode {
    MODE01_EXTERNAL,
    MODE02_INTERNAL,
    MODE03_NONE
}
