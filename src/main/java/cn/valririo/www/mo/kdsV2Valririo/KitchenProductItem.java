/*
 * Holds one dish line of a kitchen order as shown on the KDS: identifiers, text times, quantities,
 * flags and attached lists, mostly behind plain accessors. A few methods derive display state from
 * stored fields. isUnCompleteProcess reads the parity of v2_state, and getWaitMinute measures
 * whole minutes from datetime to now through DateUtils. The two timeout checks compare that wait
 * with a given limit or with the per-dish limit from KdsSettings. isStoreOrderType and
 * isTakeOutOrderType read isDine, not orderType. Some accessor pairs are second names over one
 * field, and clone copies the row shallowly.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import android.text.TextUtils;

import app.kds.KdsSettings;
import cn.valririo.www.mo.MaterialRecipe;
import cn.valririo.www.util.DecimalFormatUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 厨房菜品（一个订单中的一道菜在 KDS 上的一行）。
 */
public class KitchenProductItem implements Serializable, Cloneable {
    /**
     * uniqueUid and orderUniqueUid are kept apart from uid and orderUid. The full constructor sets
     * all four from distinct parameters, so none is derived from another.
     */
    private long uniqueUid;
    private long orderUniqueUid;
    private long uid;
    private long sortSourceUid;
    private long productUid;
    private long orderUid;
    private long tableUid;
    private long parentProductUniqueUid;
    private long markNo;
    private long categoryUid;
    private int isParent;
    private String name;
    /**
     * Read by getWaitMinute in the DateUtils pattern yyyy-MM-dd HH:mm:ss. A null, empty or
     * unparseable value makes the wait 0 minutes, which a timeout of 0 or below still counts as
     * overdue.
     */
    private String datetime;
    private String remarksAndAttributes;
    private String remarks;
    private String numberName;
    private String mergedNumberNames;
    /**
     * cookStartDatetime and cookFinishTime pass straight through the constructor and accessors. No
     * method here parses them, so their format is whatever the caller supplies.
     */
    private String cookStartDatetime;
    private String cookFinishTime;
    private String orderProductType;
    private String comboName;
    private String CID;
    private String edition;
    private String uniqueAppId;
    private String kdsLocalName;
    private String orderSn;
    private String webOrderNo;
    private String account;
    private String productImgPath;
    private String orderSource;
    /**
     * The pick, make and transfer work start and end times are kept as text. The full constructor
     * fills pick and make, while the transfer pair stays null until its setters run.
     */
    private String pickWorkStartTime;
    private String pickWorkEndTime;
    private String makeWorkStartTime;
    private String makeWorkEndTime;
    private String transferWorkStartTime;
    private String transferWorkEndTime;
    private String kdsProcessProductStr;
    /**
     * Tested by isReservationDeliveryOrder with TextUtils.isEmpty, so a value of only spaces still
     * counts as a reservation here.
     */
    private String reservationTime;
    private String deliveryTime;
    private String deliveryTimeShow;
    private String productUnitName;
    // "中餐" 或 "外卖"
    private String orderType;
    private String restaurantKdsWakeUpTime;
    private String productExtInfo;
    private String orderNo;
    private String daySeq;
    private String extensionCode;
    /**
     * Apart from mergedItemAllQty, every BigDecimal field starts null. Code doing arithmetic on
     * price, qty or the other quantities must handle null, for example on rows made with the
     * no-argument constructor.
     */
    private BigDecimal price;
    private BigDecimal qty;
    private BigDecimal combineQty;
    private BigDecimal scaleQty;
    private BigDecimal receivedSubtotal;
    private BigDecimal measureQty;
    /**
     * Starts at BigDecimal.ZERO, so it is non-null on every new row from either constructor until
     * setMergedItemAllQty is passed null.
     */
    private BigDecimal mergedItemAllQty = BigDecimal.ZERO;
    private long cokingTime;
    private int cookingState;
    private int orderProductState;
    private int adsFinishProductState;
    private int orderId;
    private int orderItemId;
    /**
     * An int, unlike qty and the other quantities, which are BigDecimal, so a fractional amount
     * cannot be held here.
     */
    private int partFinishQty;
    // 5 等叫, 6 叫起
    private int state;
    // 工序状态：偶数为该工序等待中，奇数为该工序已完成，-1 隐藏
    private int v2_state;
    private int takeAwayNum;
    // 1 堂食, 0 外卖
    private int isDine;
    private int deliveryType;
    // 加菜
    private boolean isChaseProduct;
    // 催菜
    private boolean isQuickProduct;
    private boolean isChangeQtyProduct;
    private boolean isOperated;
    private boolean mergedMain;
    private boolean isMeasure;
    private boolean isWarningStatus;
    private boolean isSelfPickOrder;
    /**
     * The list fields hold the very list they are given, with no copy. The constructor and setters
     * store the caller's reference, and clone shares it too, so a later change to that list shows
     * up in every holder.
     */
    private List<MaterialRecipe> materialRecipes;
    private List<KitchenProductAttribute> sdkProductAttributes;
    private List<String> customImages;
    private KitchenProductCategory category;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;
    /**
     * Neither constructor sets it, so it is null until setMergedList is called.
     */
    private List<KitchenProductItem> mergedList;

    /**
     * Leaves every field at its Java default of 0, false or null, except mergedItemAllQty. Because
     * isDine stays 0, isTakeOutOrderType is true on such a row until setIsDine is called.
     */
    public KitchenProductItem() {
    }

    /**
     * Copies each argument into the field of the same name and does nothing else. Fields without a
     * parameter keep their defaults, among them isDine, orderType, categoryUid, tableUid, markNo,
     * reservationTime, productUnitName, kdsProcessProductStr and the transfer work times. Since
     * isDine stays 0, a row built here answers true to isTakeOutOrderType and false to
     * isStoreOrderType until setIsDine(1) is called.
     */
    public KitchenProductItem(
            long uid,
            long productUid,
            long orderUid,
            String name,
            BigDecimal price,
            BigDecimal qty,
            String datetime,
            String remarksAndAttributes,
            List<KitchenProductAttribute> sdkProductAttributes,
            String numberName,
            long cokingTime,
            int cookingState,
            int orderProductState,
            int adsFinishProductState,
            String cookFinishTime,
            String cookStartDatetime,
            String orderProductType,
            long orderUniqueUid,
            long uniqueUid,
            long parentProductUniqueUid,
            int isParent,
            String comboName,
            boolean isChaseProduct,
            boolean isQuickProduct,
            String CID,
            String edition,
            boolean isChangeQtyProduct,
            String uniqueAppId,
            String kdsLocalName,
            boolean isOperated,
            BigDecimal combineQty,
            int orderId,
            int orderItemId,
            String orderSn,
            String webOrderNo,
            String account,
            List<MaterialRecipe> materialRecipes,
            int partFinishQty,
            String remarks,
            int state,
            int v2_state,
            int takeAwayNum,
            String orderSource,
            String pickWorkStartTime,
            String pickWorkEndTime,
            String makeWorkStartTime,
            String makeWorkEndTime) {
        this.uid = uid;
        this.productUid = productUid;
        this.orderUid = orderUid;
        this.name = name;
        this.price = price;
        this.qty = qty;
        this.datetime = datetime;
        this.remarksAndAttributes = remarksAndAttributes;
        this.sdkProductAttributes = sdkProductAttributes;
        this.numberName = numberName;
        this.cokingTime = cokingTime;
        this.cookingState = cookingState;
        this.orderProductState = orderProductState;
        this.adsFinishProductState = adsFinishProductState;
        this.cookFinishTime = cookFinishTime;
        this.cookStartDatetime = cookStartDatetime;
        this.orderProductType = orderProductType;
        this.orderUniqueUid = orderUniqueUid;
        this.uniqueUid = uniqueUid;
        this.parentProductUniqueUid = parentProductUniqueUid;
        this.isParent = isParent;
        this.comboName = comboName;
        this.isChaseProduct = isChaseProduct;
        this.isQuickProduct = isQuickProduct;
        this.CID = CID;
        this.edition = edition;
        this.isChangeQtyProduct = isChangeQtyProduct;
        this.uniqueAppId = uniqueAppId;
        this.kdsLocalName = kdsLocalName;
        this.isOperated = isOperated;
        this.combineQty = combineQty;
        this.orderId = orderId;
        this.orderItemId = orderItemId;
        this.orderSn = orderSn;
        this.webOrderNo = webOrderNo;
        this.account = account;
        this.materialRecipes = materialRecipes;
        this.partFinishQty = partFinishQty;
        this.remarks = remarks;
        this.state = state;
        // Any int is accepted. isUnCompleteProcess treats every negative value like -1 and reads
        // the parity of the rest.
        this.v2_state = v2_state;
        this.takeAwayNum = takeAwayNum;
        this.orderSource = orderSource;
        this.pickWorkStartTime = pickWorkStartTime;
        this.pickWorkEndTime = pickWorkEndTime;
        this.makeWorkStartTime = makeWorkStartTime;
        this.makeWorkEndTime = makeWorkEndTime;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public void setUniqueUid(long uniqueUid) {
        this.uniqueUid = uniqueUid;
    }

    public long getOrderUniqueUid() {
        return orderUniqueUid;
    }

    public void setOrderUniqueUid(long orderUniqueUid) {
        this.orderUniqueUid = orderUniqueUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSortSourceUid() {
        return sortSourceUid;
    }

    public void setSortSourceUid(long sortSourceUid) {
        this.sortSourceUid = sortSourceUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getParentProductUniqueUid() {
        return parentProductUniqueUid;
    }

    public void setParentProductUniqueUid(long parentProductUniqueUid) {
        this.parentProductUniqueUid = parentProductUniqueUid;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getIsParent() {
        return isParent;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemarksAndAttributes() {
        return remarksAndAttributes;
    }

    public void setRemarksAndAttributes(String remarksAndAttributes) {
        this.remarksAndAttributes = remarksAndAttributes;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public String getMergedNumberNames() {
        return mergedNumberNames;
    }

    public void setMergedNumberNames(String mergedNumberNames) {
        this.mergedNumberNames = mergedNumberNames;
    }

    public String getCookStartDatetime() {
        return cookStartDatetime;
    }

    public void setCookStartDatetime(String cookStartDatetime) {
        this.cookStartDatetime = cookStartDatetime;
    }

    public String getCookFinishTime() {
        return cookFinishTime;
    }

    public void setCookFinishTime(String cookFinishTime) {
        this.cookFinishTime = cookFinishTime;
    }

    public String getOrderProductType() {
        return orderProductType;
    }

    public void setOrderProductType(String orderProductType) {
        this.orderProductType = orderProductType;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getUniqueAppId() {
        return uniqueAppId;
    }

    public void setUniqueAppId(String uniqueAppId) {
        this.uniqueAppId = uniqueAppId;
    }

    public String getKdsLocalName() {
        return kdsLocalName;
    }

    public void setKdsLocalName(String kdsLocalName) {
        this.kdsLocalName = kdsLocalName;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getPickWorkStartTime() {
        return pickWorkStartTime;
    }

    public void setPickWorkStartTime(String pickWorkStartTime) {
        this.pickWorkStartTime = pickWorkStartTime;
    }

    public String getPickWorkEndTime() {
        return pickWorkEndTime;
    }

    public void setPickWorkEndTime(String pickWorkEndTime) {
        this.pickWorkEndTime = pickWorkEndTime;
    }

    public String getMakeWorkStartTime() {
        return makeWorkStartTime;
    }

    public void setMakeWorkStartTime(String makeWorkStartTime) {
        this.makeWorkStartTime = makeWorkStartTime;
    }

    public String getMakeWorkEndTime() {
        return makeWorkEndTime;
    }

    public void setMakeWorkEndTime(String makeWorkEndTime) {
        this.makeWorkEndTime = makeWorkEndTime;
    }

    public String getTransferWorkStartTime() {
        return transferWorkStartTime;
    }

    public void setTransferWorkStartTime(String transferWorkStartTime) {
        this.transferWorkStartTime = transferWorkStartTime;
    }

    public String getTransferWorkEndTime() {
        return transferWorkEndTime;
    }

    public void setTransferWorkEndTime(String transferWorkEndTime) {
        this.transferWorkEndTime = transferWorkEndTime;
    }

    public String getKdsProcessProductStr() {
        return kdsProcessProductStr;
    }

    public void setKdsProcessProductStr(String kdsProcessProductStr) {
        this.kdsProcessProductStr = kdsProcessProductStr;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryTimeShow() {
        return deliveryTimeShow;
    }

    public void setDeliveryTimeShow(String deliveryTimeShow) {
        this.deliveryTimeShow = deliveryTimeShow;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRestaurantKdsWakeUpTime() {
        return restaurantKdsWakeUpTime;
    }

    public void setRestaurantKdsWakeUpTime(String restaurantKdsWakeUpTime) {
        this.restaurantKdsWakeUpTime = restaurantKdsWakeUpTime;
    }

    public String getProductExtInfo() {
        return productExtInfo;
    }

    public void setProductExtInfo(String productExtInfo) {
        this.productExtInfo = productExtInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getExtensionCode() {
        return extensionCode;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getCombineQty() {
        return combineQty;
    }

    public void setCombineQty(BigDecimal combineQty) {
        this.combineQty = combineQty;
    }

    public BigDecimal getScaleQty() {
        return scaleQty;
    }

    public void setScaleQty(BigDecimal scaleQty) {
        this.scaleQty = scaleQty;
    }

    public BigDecimal getReceivedSubtotal() {
        return receivedSubtotal;
    }

    public void setReceivedSubtotal(BigDecimal receivedSubtotal) {
        this.receivedSubtotal = receivedSubtotal;
    }

    public BigDecimal getMeasureQty() {
        return measureQty;
    }

    public void setMeasureQty(BigDecimal measureQty) {
        this.measureQty = measureQty;
    }

    public BigDecimal getMergedItemAllQty() {
        return mergedItemAllQty;
    }

    /**
     * Accepts null, after which getMergedItemAllQty no longer returns the initial zero.
     */
    public void setMergedItemAllQty(BigDecimal mergedItemAllQty) {
        this.mergedItemAllQty = mergedItemAllQty;
    }

    public long getCokingTime() {
        return cokingTime;
    }

    public void setCokingTime(long cokingTime) {
        this.cokingTime = cokingTime;
    }

    public int getCookingState() {
        return cookingState;
    }

    public void setCookingState(int cookingState) {
        this.cookingState = cookingState;
    }

    public int getOrderProductState() {
        return orderProductState;
    }

    public void setOrderProductState(int orderProductState) {
        this.orderProductState = orderProductState;
    }

    public int getAdsFinishProductState() {
        return adsFinishProductState;
    }

    public void setAdsFinishProductState(int adsFinishProductState) {
        this.adsFinishProductState = adsFinishProductState;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(int orderItemId) {
        this.orderItemId = orderItemId;
    }

    public int getPartFinishQty() {
        return partFinishQty;
    }

    public void setPartFinishQty(int partFinishQty) {
        this.partFinishQty = partFinishQty;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getV2_state() {
        return v2_state;
    }

    /**
     * Writes the same field as setCompleteV2State, so whichever of the two is called last decides
     * the value.
     */
    public void setV2_state(int v2_state) {
        this.v2_state = v2_state;
    }

    /**
     * Reads the same field as getV2_state, so the two getters always agree.
     */
    public int getCompleteV2State() {
        return v2_state;
    }

    /** The state a completion or revert writes: the stored v2_state. */
    public void setCompleteV2State(int completeV2State) {
        this.v2_state = completeV2State;
    }

    public int getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(int takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    public int getIsDine() {
        return isDine;
    }

    public void setIsDine(int isDine) {
        this.isDine = isDine;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public boolean getIsChaseProduct() {
        return isChaseProduct;
    }

    public void setIsChaseProduct(boolean isChaseProduct) {
        this.isChaseProduct = isChaseProduct;
    }

    public boolean getIsQuickProduct() {
        return isQuickProduct;
    }

    public void setIsQuickProduct(boolean isQuickProduct) {
        this.isQuickProduct = isQuickProduct;
    }

    /**
     * A second name for setIsQuickProduct that writes the same isQuickProduct field.
     */
    public void setQuickProduct(boolean isQuickProduct) {
        setIsQuickProduct(isQuickProduct);
    }

    public boolean getIsChangeQtyProduct() {
        return isChangeQtyProduct;
    }

    public void setIsChangeQtyProduct(boolean isChangeQtyProduct) {
        this.isChangeQtyProduct = isChangeQtyProduct;
    }

    public boolean getIsOperated() {
        return isOperated;
    }

    public void setIsOperated(boolean isOperated) {
        this.isOperated = isOperated;
    }

    public boolean getMergedMain() {
        return mergedMain;
    }

    public void setMergedMain(boolean mergedMain) {
        this.mergedMain = mergedMain;
    }

    /**
     * An isX-style name for getMergedMain; both read mergedMain.
     */
    public boolean isMergedMain() {
        return getMergedMain();
    }

    public boolean getIsMeasure() {
        return isMeasure;
    }

    public void setIsMeasure(boolean isMeasure) {
        this.isMeasure = isMeasure;
    }

    public boolean getIsWarningStatus() {
        return isWarningStatus;
    }

    public void setIsWarningStatus(boolean isWarningStatus) {
        this.isWarningStatus = isWarningStatus;
    }

    public boolean getIsSelfPickOrder() {
        return isSelfPickOrder;
    }

    public void setIsSelfPickOrder(boolean isSelfPickOrder) {
        this.isSelfPickOrder = isSelfPickOrder;
    }

    public List<MaterialRecipe> getMaterialRecipes() {
        return materialRecipes;
    }

    public void setMaterialRecipes(List<MaterialRecipe> materialRecipes) {
        this.materialRecipes = materialRecipes;
    }

    public List<KitchenProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<KitchenProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    /**
     * getProductAttributes and setProductAttributes are second names for the sdkProductAttributes
     * pair. A list set through either setter is returned by both getters.
     */
    public List<KitchenProductAttribute> getProductAttributes() {
        return getSdkProductAttributes();
    }

    public void setProductAttributes(List<KitchenProductAttribute> productAttributes) {
        setSdkProductAttributes(productAttributes);
    }

    public List<String> getCustomImages() {
        return customImages;
    }

    public void setCustomImages(List<String> customImages) {
        this.customImages = customImages;
    }

    public KitchenProductCategory getCategory() {
        return category;
    }

    public void setCategory(KitchenProductCategory category) {
        this.category = category;
    }

    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }

    public List<KitchenProductItem> getMergedList() {
        return mergedList;
    }

    public void setMergedList(List<KitchenProductItem> mergedList) {
        this.mergedList = mergedList;
    }

    /**
     * 浅拷贝；列表与对象字段与原对象共用。
     */
    @Override
    public KitchenProductItem clone() {
        // The class implements Cloneable, so Object.clone copies every field value. Changing
        // v2_state or qty on the copy leaves the source untouched, but adding to the copy's
        // mergedList or materialRecipes changes the source's list as well.
        try {
            return (KitchenProductItem) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * 当前工序未完成：v2_state 为等待中的（偶数）状态。
     */
    public boolean isUnCompleteProcess() {
        // The >= 0 test is needed because Java's % keeps the sign: -2 % 2 is 0, so without it a
        // negative state would pass as waiting. Traced: 0 and 2 give true, 1 and 3 give false, and
        // -1 and -2 give false.
        return v2_state >= 0 && v2_state % 2 == 0;
    }

    /**
     * 自下单时间 datetime 起已等待的分钟数。
     */
    public long getWaitMinute() {
        // getCurrentDateStr formats now to whole seconds, and getDistanceTime divides the
        // millisecond gap by 60000 with truncation. A row made 9 min 59 s ago returns 9. A
        // datetime up to 59 seconds in the future gives 0 and a later one a negative count. A
        // datetime that strToDate cannot parse gives 0.
        return DateUtils.getDistanceTime(datetime, DateUtils.getCurrentDateStr());
    }

    /**
     * 等待时长达到本菜品的超时分钟数（{@link KdsSettings#getDishOverTime}）。
     */
    public boolean isTimeOutWarnV2() {
        // Gets this row's limit from KdsSettings, turns that text into a number with
        // DecimalFormatUtil.parse, takes its long value and hands it to the overload below. With a
        // limit of 15 and a 15-minute wait the row is already overdue, because the test is >=.
        return isTimeOutWarnV2InFood(DecimalFormatUtil.parse(KdsSettings.getDishOverTime(this)).longValue());
    }

    /**
     * 等待时长达到给定的超时分钟数。
     */
    public boolean isTimeOutWarnV2InFood(long timeOutMinute) {
        // Compares with >=, so a limit of 0 or less flags every row, even one whose datetime
        // cannot be parsed and whose wait is therefore 0.
        return getWaitMinute() >= timeOutMinute;
    }

    /** The intake marks each row dine-in (isDine 1) or take-out (0); orderType is the order's. */
    public boolean isStoreOrderType() {
        // Only isDine 1 counts as a store order. isTakeOutOrderType needs exactly 0, so any other
        // value makes both checks false.
        return isDine == 1;
    }

    public boolean isTakeOutOrderType() {
        return isDine == 0;
    }

    /**
     * 预约单：带有预约时间。
     */
    public boolean isReservationDeliveryOrder() {
        // TextUtils.isEmpty is true only for null and zero-length text, so a reservationTime of
        // one space returns true. KitchenOrderMo's check of the same name trims first and returns
        // false for that value.
        return !TextUtils.isEmpty(reservationTime);
    }
}
