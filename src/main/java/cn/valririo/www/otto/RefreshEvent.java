/*
 * Immutable. The type code is fixed at construction and never checked against the listed values.
 */
package cn.valririo.www.otto;

/**
 * 数据已刷新：20 沽清数据，68 档口配置。
 */
public class RefreshEvent {
    private final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
