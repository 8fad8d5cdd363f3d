/*
 * Serializable label printer record with plain accessors and no validation of address or size.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A label printer set up by the user.
 */
public class SdkUserLabelPrinter implements Serializable {
    private long uid;
    private String name;
    /**
     * Address kept as text; no format check is done.
     */
    private String ip;
    /**
     * Width and height are ints that read 0 until set; this class does not fix their unit.
     */
    private int width;
    private int height;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
