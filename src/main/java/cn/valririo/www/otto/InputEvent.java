/*
 * Mutable holder filled through setters. A new instance reads type 0, which the listed codes do
 * not cover, and data null.
 */
package cn.valririo.www.otto;

/**
 * 外部输入：type 1 读卡器，data 读到的内容。
 */
public class InputEvent {
    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
