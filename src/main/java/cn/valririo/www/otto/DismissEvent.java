package cn.valririo.www.otto;

/**
 * 弹窗已关闭。
 */
public class DismissEvent {
}
