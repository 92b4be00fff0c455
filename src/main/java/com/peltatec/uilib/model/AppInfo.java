/*
 * Plain data holder: all fields are public, set and read directly, with no checks and only Java
 * defaults.
 */
package com.peltatec.uilib.model;

/**
 * An app recommended in the exit dialog. The icon is the bundled drawable named iconName, else
 * the default icon of iconType.
 */
public class AppInfo {
    public String name;
    public String description;
    public String packageName;
    public String iconName;
    public String iconUrl;
    public int iconType;
}
