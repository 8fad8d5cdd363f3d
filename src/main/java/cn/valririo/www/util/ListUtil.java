/*
 * Emptiness checks for collections where null counts as empty; isNotEmpty and hasItems are both
 * the plain negation of isEmpty.
 */
package cn.valririo.www.util;

import java.util.Collection;

/**
 * 集合判空（null 视为空）。
 */
public class ListUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean hasItems(Collection<?> collection) {
        return isNotEmpty(collection);
    }
}
