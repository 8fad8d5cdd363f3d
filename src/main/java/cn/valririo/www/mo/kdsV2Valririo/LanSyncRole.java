/*
 * A plain enum with no fields or methods. Its ordinals are NONE 0, HOST 1 and CLIENT 2.
 */
package cn.valririo.www.mo.kdsV2Valririo;

/**
 * 局域网同步中的角色：未设置、主机、分机。
 */
public enum LanSyncRole {
    NONE,
    HOST,
    CLIENT
}
