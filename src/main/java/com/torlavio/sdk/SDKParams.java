package com.torlavio.sdk;

import java.util.Map;

/**
 * The settings that the game passes at the start, as text. An absent key reads as null, 0 or
 * false.
 */
public class SDKParams {
    private Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        // A present key must hold a decimal int: " 42 " gives 42, while "abc" throws
        // NumberFormatException.
        return contains(key) ? Integer.parseInt(getString(key).trim()) : 0;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts; null and any other text give false.
        return Boolean.parseBoolean(getString(key));
    }

    public Map<String, String> getConfings() {
        return configs;
    }
}
