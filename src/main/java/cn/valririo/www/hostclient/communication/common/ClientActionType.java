package cn.valririo.www.hostclient.communication.common;

/**
 * What a client action did to the pending order items.
 */
public enum ClientActionType {
    Add,
    Remove,
    PartRemove
}
