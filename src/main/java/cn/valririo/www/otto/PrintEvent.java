package cn.valririo.www.otto;

/**
 * 打印请求。
 */
public class PrintEvent {
}
