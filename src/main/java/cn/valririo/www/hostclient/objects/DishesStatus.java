package cn.valririo.www.hostclient.objects;

/**
 * Serving status of a pending order item: normal, urged (催), held until called (叫起/等叫), served (上菜).
 */
public enum DishesStatus {
    Normal,
    UrgentProduction,
    DelayedProduction,
    ServeOfFood
}
