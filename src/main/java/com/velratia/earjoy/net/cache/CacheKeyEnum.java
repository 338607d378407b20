/*
 * Each constant holds one fixed text key, set once in the constructor and returned by getKey.
 */
package com.velratia.earjoy.net.cache;

/** Keys of the pages' cached server answers. */
public enum CacheKeyEnum {
    SLEEP_BANNER_CACHE_KEY("sleep_banner"),
    SLEEP_TAB_CACHE_KEY("sleep_tab"),
    SLEEP_LIST_CACHE_KEY("sleep_list_");

    private final String key;

    CacheKeyEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
