/*
 * Pairs a key with its value; both are set by the constructor and only read afterwards.
 */
package com.ixvoro.fileexplorer.data;

/**
 * One key/value row of the settings table.
 */
public class SettingItem {
    private String key;
    private String value;

    public SettingItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
