/*
 * Pairs a decimal quantity with its unit name, and both start null, so readers must handle null
 * before doing arithmetic. Being Serializable lets it go along inside a Serializable
 * KitchenProductItem, which holds one in its auxiliaryUnitQuantity field.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 辅助单位数量，如 "2箱"（以 Gson 文本保存在菜品行中）。
 */
public class AuxiliaryUnitQuantity implements Serializable {
    private BigDecimal auxiliaryQuantity;
    private String auxiliaryProductUnit;

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }

    public String getAuxiliaryProductUnit() {
        return auxiliaryProductUnit;
    }

    public void setAuxiliaryProductUnit(String auxiliaryProductUnit) {
        this.auxiliaryProductUnit = auxiliaryProductUnit;
    }
}
