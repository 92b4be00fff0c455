/*
 * Holds one item's title, subtitle, links, kind, level, duration and timestamp, filled through
 * setters; only title, duration and imageUrl have getters. The fields are package-private, so code
 * in the same package can read them directly.
 */
package com.peltatec.playcommon.model;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so adding or changing fields alters the computed stream
 * id.
 */
public class ItemInfo implements Serializable {
    String title;
    long duration;
    long timestamp;
    int kind;
    String url;
    String imageUrl;
    int level;
    String subtitle;

    public String getTitle() {
        return title;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
