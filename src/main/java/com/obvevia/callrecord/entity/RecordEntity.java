/*
 * Holds the data for one recording, set through setters and read through getters, with no checks
 * or derived values.
 */
package com.obvevia.callrecord.entity;

/**
 * One recording file: its path, name, size in bytes, modification time (epoch ms) and duration
 * (ms).
 */
public class RecordEntity {
    private String path;
    private String name;
    private long length;
    /**
     * This holds 0 until setCreateTime is called.
     */
    private long createTime;
    /**
     * This holds 0 until setDuration is called.
     */
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
