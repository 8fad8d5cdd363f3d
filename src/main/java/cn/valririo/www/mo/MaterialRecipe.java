package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * 菜品的配料配方（以 Gson 列表文本保存在菜品行中）。
 */
public class MaterialRecipe implements Serializable {
}
