/*
 * Immutable. type is fixed at construction, and nothing checks it against the listed values.
 */
package cn.valririo.www.otto;

/**
 * 服务初始化状态：0 服务已初始化，6 退出登录。
 */
public class InitEvent {
    private final int type;

    public InitEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
