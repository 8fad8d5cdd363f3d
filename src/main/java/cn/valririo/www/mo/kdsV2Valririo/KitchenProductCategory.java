package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;

/**
 * 菜品所属分类（以 Gson 文本保存在菜品行中）。
 */
public class KitchenProductCategory implements Serializable {
}
