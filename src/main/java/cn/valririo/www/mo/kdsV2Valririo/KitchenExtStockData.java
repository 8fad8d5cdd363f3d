/*
 * Bundles three lists of sync rows into one object for transfer between peers. All three lists
 * start null, and the setters store the given list as is. A receiver therefore has to treat any of
 * them as possibly null or empty rather than assume the sender filled each one. Instances hold no
 * other state.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.util.List;

/**
 * 局域网主分机互传的状态数据（JSON，无 type）：订单、菜品与拆分的同步状态行。
 */
public class KitchenExtStockData {
    private List<KitchenOrderMoExt> kitchenOrderMoExtList;
    private List<KitchenProductItemExt> kitchenProductItemExtList;
    private List<KitchenProductSplitExt> kitchenProductSplitExtList;

    public List<KitchenOrderMoExt> getKitchenOrderMoExtList() {
        return kitchenOrderMoExtList;
    }

    public void setKitchenOrderMoExtList(List<KitchenOrderMoExt> kitchenOrderMoExtList) {
        this.kitchenOrderMoExtList = kitchenOrderMoExtList;
    }

    public List<KitchenProductItemExt> getKitchenProductItemExtList() {
        return kitchenProductItemExtList;
    }

    public void setKitchenProductItemExtList(List<KitchenProductItemExt> kitchenProductItemExtList) {
        this.kitchenProductItemExtList = kitchenProductItemExtList;
    }

    public List<KitchenProductSplitExt> getKitchenProductSplitExtList() {
        return kitchenProductSplitExtList;
    }

    public void setKitchenProductSplitExtList(List<KitchenProductSplitExt> kitchenProductSplitExtList) {
        this.kitchenProductSplitExtList = kitchenProductSplitExtList;
    }
}
