/*
 * Has getters only, so both timeout texts stay null until filled from JSON, and readers must parse
 * them as numbers themselves.
 */
package cn.valririo.www.mo.kdsV2Valririo;

/**
 * 菜品的工序设置（菜品行的 kdsProcessProductStr JSON）：各工序的超时分钟数（文本）。
 */
public class KdsProcessProduct {
    // 配菜超时分钟
    private String plateDishOverTime;
    // 制作超时分钟
    private String cookDishOverTime;

    public String getPlateDishOverTime() {
        return plateDishOverTime;
    }

    public String getCookDishOverTime() {
        return cookDishOverTime;
    }
}
