/*
 * Lets a map travel as one Serializable extra; its keys and values must be Serializable too, or
 * writing it fails.
 */
package com.elneto.mibaby.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 把一个 Map 包成 Serializable，放进 Intent 传给下一个页面
 */
public class MapWrapper<K, V> implements Serializable {
    private final HashMap<K, V> map;

    public MapWrapper(Map<K, V> map) {
        // Copied on construction, so later changes to the caller's map don't show; getMap returns
        // this copy itself.
        this.map = new HashMap<K, V>(map);
    }

    public Map<K, V> getMap() {
        return map;
    }
}
