/*
 * Stores kitchen order lines in the kitchenProductItem table of the local database and reads them
 * back as KitchenProductItem objects, through one lazily created shared instance. Rows are written
 * through fillValues or a compiled insert, and every read goes through queryItemsCursor, which
 * rebuilds items from fixed column positions that follow the createTable column order and then
 * moves chase and quick items to the front. When openHostClient is off, an item with quantity
 * above one is kept as a parent row plus one child row of quantity one per unit, linked by
 * parentProductUniqueUid, and insertItem, updateItemAndChildren and deleteItem keep that split in
 * step. The remaining methods select rows by state, scan code or uid and sort or merge them for
 * display.
 */
package kitchen;

import android.content.ContentValues;
import android.database.Cursor;

import app.kds.KdsRuntimeState;
import app.kds.KdsSettings;

import cn.valririo.www.mo.MaterialRecipe;
import cn.valririo.www.mo.kdsV2Valririo.AuxiliaryUnitQuantity;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductAttribute;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductCategory;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt;
import cn.valririo.www.mo.kdsV2Valririo.ProductCompleteScanCode;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ObjectCopyUtil;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Call getInstance before any other method: the private constructor is the only place that assigns
 * the static database handle that every method here uses.
 */
public class KitchenItemManager {
  /**
   * Shared database handle, assigned once when the single instance is built and read by every
   * query, insert, update and delete below.
   */
  private static SQLiteDatabase database;
  private static KitchenItemManager instance;

  private KitchenItemManager() {
    database = LocalDatabase.getDatabase();
  }

  /**
   * Copies every stored field of the item into values under its column name, using uniqueUid from
   * the argument rather than from the item, so insertItem can pass a newly generated id while
   * updates pass the item's own.
   */
  private void fillValues(ContentValues values, KitchenProductItem item, long uniqueUid) {
    values.put("uniqueUid", uniqueUid);
    values.put("orderUniqueUid", item.getOrderUniqueUid());
    values.put("uid", item.getUid());
    values.put("productUid", item.getProductUid());
    values.put("orderUid", item.getOrderUid());
    values.put("name", item.getName());
    // Numbers are stored by string concatenation, so a BigDecimal quantity of 3 is written as the
    // text "3"; queryItemsCursor reads qty back with getInt.
    values.put("price", item.getPrice() + "");
    values.put("qty", item.getQty() + "");
    values.put("datetime", item.getDatetime());
    values.put("remarksAndAttributes", item.getRemarksAndAttributes());
    values.put("numberName", item.getNumberName());
    values.put("cokingTime", item.getCokingTime() + "");
    values.put("cookingState", item.getCookingState() + "");
    values.put("orderProductState", item.getOrderProductState() + "");
    values.put("adsFinishProductState", item.getAdsFinishProductState() + "");
    values.put("cookStartDatetime", item.getCookStartDatetime());
    values.put("cookFinishTime", item.getCookFinishTime());
    values.put("orderProductType", item.getOrderProductType());
    values.put("parentProductUniqueUid", item.getParentProductUniqueUid());
    values.put("isParent", item.getIsParent());
    values.put("comboName", item.getComboName());
    values.put("isChaseProduct", item.getIsChaseProduct());
    values.put("isQuickProduct", item.getIsQuickProduct());
    values.put("CID", item.getCID());
    values.put("edition", item.getEdition());
    values.put("isChangeQtyProduct", item.getIsChangeQtyProduct());
    values.put("uniqueAppId", item.getUniqueAppId());
    values.put("kdsLocalName", item.getKdsLocalName());
    values.put("isOperated", item.getIsOperated());
    values.put("combineQty", item.getCombineQty() + "");
    values.put("orderId", item.getOrderId());
    values.put("orderItemId", item.getOrderItemId());
    values.put("orderSn", item.getOrderSn());
    values.put("webOrderNo", item.getWebOrderNo());
    values.put("account", item.getAccount());
    // List fields are saved as JSON text with an explicit element type, and queryItemsCursor
    // parses them back with the same TypeToken types.
    values.put(
        "materialRecipes",
        GsonUtils.getGson().toJson(item.getMaterialRecipes(), new TypeToken<List<MaterialRecipe>>() { }.getType()));
    values.put("partFinishQty", item.getPartFinishQty());
    values.put(
        "productAttributes",
        GsonUtils.getGson()
            .toJson(
                item.getSdkProductAttributes(),
                new TypeToken<List<KitchenProductAttribute>>() { }.getType()));
    values.put("itemRemarks", item.getRemarks());
    values.put("productImgPath", item.getProductImgPath());
    values.put("state", item.getState());
    values.put("customImages", GsonUtils.getGson().toJson(item.getCustomImages(), new TypeToken<List<String>>() { }.getType()));
    values.put("v2_state", item.getV2_state());
    values.put("takeAwayNum", item.getTakeAwayNum());
    values.put("orderSource", item.getOrderSource());
    values.put("pickWorkStartTime", item.getPickWorkStartTime());
    values.put("pickWorkEndTime", item.getPickWorkEndTime());
    values.put("makeWorkStartTime", item.getMakeWorkStartTime());
    values.put("makeWorkEndTime", item.getMakeWorkEndTime());
    values.put("IsDine", item.getIsDine());
    values.put("kdsProcessProductStr", item.getKdsProcessProductStr());
    values.put("categoryStr", GsonUtils.getGson().toJson(item.getCategory()));
    values.put("markNo", item.getMarkNo());
    values.put("transferWorkStartTime", item.getTransferWorkStartTime());
    values.put("transferWorkEndTime", item.getTransferWorkEndTime());
    values.put("scaleQty", DecimalFormatUtil.formatDecimal(item.getScaleQty()));
    values.put("reservationTime", item.getReservationTime());
    values.put("deliveryTime", item.getDeliveryTime());
    values.put("deliveryType", item.getDeliveryType());
    values.put("productUnitName", item.getProductUnitName());
    values.put("auxiliaryUnitQuantity", GsonUtils.getGson().toJson(item.getAuxiliaryUnitQuantity()));
    values.put("tableUid", item.getTableUid());
    values.put("orderType", item.getOrderType());
    values.put("sortSourceUid", item.getSortSourceUid());
    // A null subtotal stays a SQL NULL; otherwise toPlainString writes the number without exponent
    // notation, so 1E+2 is stored as "100".
    values.put("ReceivedSubtotal", item.getReceivedSubtotal() == null ? null : item.getReceivedSubtotal().toPlainString());
    values.put("restaurantKdsWakeUpTime", item.getRestaurantKdsWakeUpTime());
  }

  /**
   * Sorts items in place by datetime, then by sort key, then by uniqueUid; lists with zero or one
   * element are left untouched.
   */
  private void sortItems(List<KitchenProductItem> items) {
    if (items == null || items.size() <= 1) {
      return;
    }

    // Null entries sort after all real items, and identical references compare equal before any
    // getter is called on them.
    Collections.sort(items, new Comparator<KitchenProductItem>() {
      @Override
      public int compare(KitchenProductItem left, KitchenProductItem right) {
        if (left == right) {
          return 0;
        }
        if (left == null) {
          return 1;
        }
        if (right == null) {
          return -1;
        }

        int datetimeResult = compareDatetime(left.getDatetime(), right.getDatetime());
        if (datetimeResult != 0) {
          return datetimeResult;
        }

        int sortKeyResult = compareSortKey(left, right);
        if (sortKeyResult != 0) {
          return sortKeyResult;
        }

        // Final tie-break on uniqueUid gives two distinct rows a fixed order even when datetime
        // and sort key match.
        long leftUnique = left.getUniqueUid();
        long rightUnique = right.getUniqueUid();
        if (leftUnique == rightUnique) {
          return 0;
        }
        return leftUnique < rightUnique ? -1 : 1;
      }
    });
  }

  /**
   * Builds the grouping key used by mergeItems, for example "uid:12|name:Tea|dine:1|remark:less
   * ice" when neither flag is set; each ignore flag drops its part, so more items share a key.
   */
  private String buildMergeKey(KitchenProductItem item, boolean ignoreRemarks, boolean ignoreDine) {
    StringBuilder builder = new StringBuilder();

    // Without a product uid or a non-empty name the key falls back to uniqueUid, so such an item
    // only groups with rows carrying that same uniqueUid.
    if (item.getProductUid() != 0 && item.getName() != null && item.getName().length() > 0) {
      builder.append("uid:").append(item.getProductUid());
      builder.append("|name:").append(item.getName());
    } else {
      builder.append("unique:").append(item.getUniqueUid());
    }

    if (!ignoreDine) {
      builder.append("|dine:").append(item.getIsDine());
    }

    if (!ignoreRemarks) {
      builder.append("|remark:").append(safeRemarks(item.getRemarksAndAttributes()));
    }

    return builder.toString();
  }

  /**
   * Orders datetimes ascending, with null or blank values after every present value, and two
   * missing values counted as equal.
   */
  private int compareDatetime(String left, String right) {
    boolean leftMissing = left == null || left.trim().length() == 0;
    boolean rightMissing = right == null || right.trim().length() == 0;

    if (leftMissing && rightMissing) {
      return 0;
    }
    if (leftMissing) {
      return 1;
    }
    if (rightMissing) {
      return -1;
    }

    // Present values are compared as plain strings with String.compareTo, not parsed as times.
    return left.compareTo(right);
  }

  /**
   * Orders by getSortKey ascending, using explicit comparisons instead of subtraction so large
   * long keys cannot overflow the result.
   */
  private int compareSortKey(KitchenProductItem left, KitchenProductItem right) {
    long leftSortKey = getSortKey(left);
    long rightSortKey = getSortKey(right);
    if (leftSortKey == rightSortKey) {
      return 0;
    }
    return leftSortKey < rightSortKey ? -1 : 1;
  }

  /**
   * Lazily creates the single instance; synchronized so two threads calling at once cannot build
   * two instances or reassign the database handle twice.
   */
  public static synchronized KitchenItemManager getInstance() {
    if (instance == null) {
      instance = new KitchenItemManager();
    }
    return instance;
  }

  /**
   * Uses sortSourceUid when it is positive and uniqueUid otherwise; for example, sortSourceUid 0
   * with uniqueUid 900 gives key 900, while sortSourceUid 50 gives 50. A null item gets key 0.
   */
  private long getSortKey(KitchenProductItem item) {
    if (item == null) {
      return 0L;
    }
    long sortSourceUid = item.getSortSourceUid();
    return sortSourceUid > 0L ? sortSourceUid : item.getUniqueUid();
  }

  /**
   * Checks for a row with the item's uniqueUid through queryItems, which drops operated rows, so a
   * row whose isOperated flag is set counts as absent here.
   */
  private boolean exists(KitchenProductItem item) {
    String selection = "uniqueUid=?";
    String[] selectionArgs = new String[] {item.getUniqueUid() + ""};
    return queryItems(selection, selectionArgs).size() > 0;
  }

  /**
   * Groups items by buildMergeKey, keeping the first item of each key as the representative that
   * carries the summed quantity and the list of group members. The input items themselves are
   * modified.
   */
  private ArrayList<KitchenProductItem> mergeItems(
      List<KitchenProductItem> sourceItems, boolean ignoreRemarks, boolean ignoreDine) {
    Map<String, KitchenProductItem> mergedMap = new LinkedHashMap<String, KitchenProductItem>();

    for (KitchenProductItem sourceItem : sourceItems) {
      if (sourceItem == null) {
        continue;
      }

      String key = buildMergeKey(sourceItem, ignoreRemarks, ignoreDine);
      KitchenProductItem mergedItem = mergedMap.get(key);
      if (mergedItem == null) {
        mergedMap.put(key, sourceItem);

        // The clone is taken before mergedItemAllQty is changed, so the copy put first in
        // mergedList holds the representative's earlier total. getMergedItemAllQty must not return
        // null on any input item.
        KitchenProductItem clone = sourceItem.clone();
        sourceItem.setMergedItemAllQty(sourceItem.getMergedItemAllQty().add(sourceItem.getQty()));
        sourceItem.setMergedList(new ArrayList<KitchenProductItem>());
        sourceItem.getMergedList().add(clone);
      } else {
        // A later item with the same key adds its qty to the representative's total and joins its
        // mergedList as the item itself, not as a copy.
        mergedItem.setMergedItemAllQty(mergedItem.getMergedItemAllQty().add(sourceItem.getQty()));
        mergedItem.getMergedList().add(sourceItem);
        // mergedMain is set only once a group holds at least two entries, so single-item groups
        // keep whatever value they had.
        if (mergedItem.getMergedList().size() > 1) {
          mergedItem.setMergedMain(true);
        }
      }
    }

    // Each group's member list is ordered with the same datetime, sort key and uniqueUid chain as
    // sortItems; lists of one member are skipped.
    for (KitchenProductItem mergedItem : mergedMap.values()) {
      if (mergedItem == null) {
        continue;
      }

      List<KitchenProductItem> mergedList = mergedItem.getMergedList();
      if (mergedList == null || mergedList.size() <= 1) {
        continue;
      }

      Collections.sort(mergedList, new Comparator<KitchenProductItem>() {
        @Override
        public int compare(KitchenProductItem leftItem, KitchenProductItem rightItem) {
          if (leftItem == rightItem) {
            return 0;
          }
          if (leftItem == null) {
            return 1;
          }
          if (rightItem == null) {
            return -1;
          }

          int datetimeResult =
              compareDatetime(leftItem.getDatetime(), rightItem.getDatetime());
          if (datetimeResult != 0) {
            return datetimeResult;
          }

          int sortKeyResult = compareSortKey(leftItem, rightItem);
          if (sortKeyResult != 0) {
            return sortKeyResult;
          }

          long leftUnique = leftItem.getUniqueUid();
          long rightUnique = rightItem.getUniqueUid();
          if (leftUnique == rightUnique) {
            return 0;
          }
          return leftUnique < rightUnique ? -1 : 1;
        }
      });
    }

    // LinkedHashMap keeps groups in the order their first member appeared in the input.
    return new ArrayList<KitchenProductItem>(mergedMap.values());
  }

  /**
   * Runs a query on kitchenProductItem ordered by id, turns each row into an item, drops rows with
   * isOperated set unless queryOperated is true, and then reorders chase and quick items. The
   * cursor is closed even when reading throws.
   */
  public ArrayList<KitchenProductItem> queryItemsCursor(String selection, String[] selectionArgs, boolean queryOperated) {
    ArrayList<KitchenProductItem> result = new ArrayList<>();

    Cursor cursor = null;
    boolean hasChaseProduct = false;
    boolean hasQuickProduct = false;

    try {
      // A null column list selects all columns, and ordering by the autoincrement id returns rows
      // in insertion order.
      cursor = database.query(
          "kitchenProductItem",
          null,
          selection,
          selectionArgs,
          null,
          null,
          "id"
      );

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          // Column positions follow the createTable order, with id at position 0, so changing that
          // order or inserting a column mid-table shifts every index read here.
          long uniqueUid = cursor.getLong(1);
          long orderUniqueUid = cursor.getLong(2);
          long uid = cursor.getLong(3);
          long productUid = cursor.getLong(4);
          long orderUid = cursor.getLong(5);
          String name = cursor.getString(6);
          String price = cursor.getString(7);
          int qtyInt = cursor.getInt(8);
          // qty is read as an integer and turned into a BigDecimal, so the returned quantity is
          // always a whole number.
          BigDecimal qty = new BigDecimal(qtyInt);
          String datetime = cursor.getString(9);
          String remarksAndAttributes = cursor.getString(10);
          String numberName = cursor.getString(11);
          long cokingTime = cursor.getInt(12);
          int cookingState = cursor.getInt(13);
          int orderProductState = cursor.getInt(14);
          int adsFinishProductState = cursor.getInt(15);
          String cookStartDatetime = cursor.getString(16);
          String cookFinishTime = cursor.getString(17);
          String orderProductType = cursor.getString(18);
          long parentProductUniqueUid = cursor.getLong(19);
          int isParent = cursor.getInt(20);
          String comboName = cursor.getString(21);
          boolean isChaseProduct = cursor.getInt(22) > 0;
          boolean isQuickProduct = cursor.getInt(23) > 0;
          if (isChaseProduct) {
            hasChaseProduct = true;
          }
          if (isQuickProduct) {
            hasQuickProduct = true;
          }
          String cid = cursor.getString(24);
          String edition = cursor.getString(25);
          boolean isChangeQtyProduct = cursor.getInt(26) > 0;
          String uniqueAppId = cursor.getString(27);
          String kdsLocalName = cursor.getString(28);
          boolean isOperated = cursor.getInt(29) > 0;
          int combineQtyInt = cursor.getInt(30);
          int orderId = cursor.getInt(31);
          int orderItemId = cursor.getInt(32);
          String orderSn = cursor.getString(33);
          String webOrderNo = cursor.getString(34);
          String account = cursor.getString(35);
          String materialRecipesInCursor = cursor.getString(36);
          int partFinishQty = cursor.getInt(37);
          String productAttributesInCursor = cursor.getString(38);
          String itemRemarks = cursor.getString(39);
          String productImgPath = cursor.getString(40);
          int state = cursor.getInt(41);
          // Position 42 is the batchingSteps column, which is not read here.
          String customImagesInCursor = cursor.getString(43);
          int v2State = cursor.getInt(44);
          int takeAwayNum = cursor.getInt(45);
          String orderSource = cursor.getString(46);
          String pickWorkStartTime = cursor.getString(47);
          String pickWorkEndTime = cursor.getString(48);
          String makeWorkStartTime = cursor.getString(49);
          String makeWorkEndTime = cursor.getString(50);
          int isDine = cursor.getInt(51);
          String kdsProcessProductStr = cursor.getString(52);
          String categoryStr = cursor.getString(53);
          long markNo = cursor.getLong(54);
          String transferWorkStartTime = cursor.getString(55);
          String transferWorkEndTime = cursor.getString(56);
          BigDecimal scaleQty = DecimalFormatUtil.parseDecimal(cursor.getString(57));
          String reservationTime = cursor.getString(58);
          String deliveryTime = cursor.getString(59);
          int deliveryType = cursor.getInt(60);
          String productUnitName = cursor.getString(61);
          String auxiliaryUnitQuantity = cursor.getString(62);
          long tableUid = cursor.getLong(63);
          String orderType = cursor.getString(64);

          // These columns may be missing, so they are looked up by name.
          int sortSourceIndex = cursor.getColumnIndex("sortSourceUid");
          long sortSourceUid = sortSourceIndex >= 0 ? cursor.getLong(sortSourceIndex) : 0L;
          int receivedSubtotalIndex = cursor.getColumnIndex("ReceivedSubtotal");
          BigDecimal receivedSubtotal = null;
          if (receivedSubtotalIndex >= 0 && !cursor.isNull(receivedSubtotalIndex)) {
            receivedSubtotal = DecimalFormatUtil.parseDecimal(cursor.getString(receivedSubtotalIndex));
          }
          int restaurantWakeUpTimeIndex = cursor.getColumnIndex("restaurantKdsWakeUpTime");
          // When the column is missing from the cursor, the wake-up time stays an empty string
          // rather than null.
          String restaurantKdsWakeUpTime = "";
          if (restaurantWakeUpTimeIndex >= 0) {
            restaurantKdsWakeUpTime = cursor.getString(restaurantWakeUpTimeIndex);
          }

          // Fields not passed to this constructor are filled by the setters that follow.
          KitchenProductItem item =
              new KitchenProductItem(
                  uid,
                  productUid,
                  orderUid,
                  name,
                  DecimalFormatUtil.parseDecimal(price),
                  qty,
                  datetime,
                  remarksAndAttributes,
                  null,
                  numberName,
                  cokingTime,
                  cookingState,
                  orderProductState,
                  adsFinishProductState,
                  cookFinishTime,
                  cookStartDatetime,
                  orderProductType,
                  orderUniqueUid,
                  uniqueUid,
                  parentProductUniqueUid,
                  isParent,
                  comboName,
                  isChaseProduct,
                  isQuickProduct,
                  cid,
                  edition,
                  isChangeQtyProduct,
                  uniqueAppId,
                  kdsLocalName,
                  isOperated,
                  new BigDecimal(combineQtyInt),
                  orderId,
                  orderItemId,
                  orderSn,
                  webOrderNo,
                  account,
                  null,
                  0,
                  "",
                  0,
                  0,
                  0,
                  "",
                  "",
                  "",
                  "",
                  "");
          item.setSortSourceUid(sortSourceUid);
          item.setReceivedSubtotal(receivedSubtotal);
          item.setRestaurantKdsWakeUpTime(restaurantKdsWakeUpTime);

          // JSON columns are parsed only when StringUtil.isStringNotNull accepts the text;
          // otherwise the item keeps its default value for that field.
          if (StringUtil.isStringNotNull(materialRecipesInCursor)) {
            List<MaterialRecipe> materialRecipes = GsonUtils.getGson().fromJson(
                materialRecipesInCursor,
                new TypeToken<List<MaterialRecipe>>() { }.getType()
            );
            item.setMaterialRecipes(materialRecipes);
          }

          item.setPartFinishQty(partFinishQty);

          if (StringUtil.isStringNotNull(productAttributesInCursor)) {
            List<KitchenProductAttribute> productAttributes = GsonUtils.getGson().fromJson(
                productAttributesInCursor,
                new TypeToken<List<KitchenProductAttribute>>() { }.getType()
            );
            item.setSdkProductAttributes(productAttributes);
          }

          if (StringUtil.isStringNotNull(customImagesInCursor)) {
            List<String> customImages = GsonUtils.getGson().fromJson(
                customImagesInCursor,
                new TypeToken<List<String>>() { }.getType()
            );
            item.setCustomImages(customImages);
          }
          item.setRemarks(itemRemarks);
          item.setProductImgPath(productImgPath);

          // The item is added before its remaining setters run; the list holds the same object, so
          // the later values still show in the result.
          if (queryOperated) {
            result.add(item);
          } else if (!isOperated) {
            result.add(item);
          }

          item.setState(state);
          item.setV2_state(v2State);
          item.setTakeAwayNum(takeAwayNum);
          item.setOrderSource(orderSource);
          item.setPickWorkStartTime(pickWorkStartTime);
          item.setPickWorkEndTime(pickWorkEndTime);
          item.setMakeWorkStartTime(makeWorkStartTime);
          item.setMakeWorkEndTime(makeWorkEndTime);
          item.setIsDine(isDine);
          item.setKdsProcessProductStr(kdsProcessProductStr);

          if (StringUtil.isStringNotNull(categoryStr)) {
            item.setCategory(GsonUtils.getGson().fromJson(categoryStr, KitchenProductCategory.class));
          }

          item.setMarkNo(markNo);
          item.setTransferWorkStartTime(transferWorkStartTime);
          item.setTransferWorkEndTime(transferWorkEndTime);
          item.setScaleQty(scaleQty);
          item.setReservationTime(reservationTime);
          item.setDeliveryTime(deliveryTime);
          item.setDeliveryType(deliveryType);
          item.setProductUnitName(productUnitName);

          if (StringUtil.isStringNotNull(auxiliaryUnitQuantity)) {
            item.setAuxiliaryUnitQuantity(
                GsonUtils.getGson().fromJson(auxiliaryUnitQuantity, AuxiliaryUnitQuantity.class));
          }
          item.setTableUid(tableUid);
          item.setOrderType(orderType);
          cursor.moveToNext();
        }
      }
    } finally {
      // Closing in finally releases the cursor even if a getter or JSON parse throws partway
      // through the rows.
      if (cursor != null) {
        cursor.close();
      }
    }

    // When front display of chase items is on, each chase item is inserted at index 0, which
    // reverses their order: chase items A then B in id order come out as B, A, followed by the
    // others in id order.
    ArrayList<KitchenProductItem> sortedByFrontChase = new ArrayList<>();
    if (KdsSettings.isChaseProductFrontShow() && hasChaseProduct) {
      for (KitchenProductItem item : result) {
        if (item.getIsChaseProduct()) {
          sortedByFrontChase.add(0, item);
        } else {
          sortedByFrontChase.add(item);
        }
      }
    } else {
      sortedByFrontChase.addAll(result);
    }

    // Quick items are moved to the front in the same way after the chase pass, so they end up
    // ahead of chase items; with quick Q, chase C and plain P the result is Q, C, P.
    ArrayList<KitchenProductItem> sortedByFrontQuick = new ArrayList<>();
    if (hasQuickProduct) {
      for (KitchenProductItem item : sortedByFrontChase) {
        if (item.getIsQuickProduct()) {
          sortedByFrontQuick.add(0, item);
        } else {
          sortedByFrontQuick.add(item);
        }
      }
    } else {
      sortedByFrontQuick.addAll(sortedByFrontChase);
    }

    return sortedByFrontQuick;
  }

  /**
   * Writes each item's v2_state inside a single transaction, matching rows by uid, so every row
   * sharing that uid is updated; if any update throws, endTransaction runs without
   * setTransactionSuccessful and the whole batch is rolled back.
   */
  public void updateV2States(List<KitchenProductItemExt> items) {
    database.beginTransaction();
    try {
      for (KitchenProductItemExt item : items) {
        ContentValues values = new ContentValues();
        values.put("v2_state", item.getV2_state());
        String whereClause = "uid = ?";
        String[] whereArgs = new String[] {String.valueOf(item.getUid())};
        database.update("kitchenProductItem", values, whereClause, whereArgs);
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Resolves a scan to uncompleted non-parent rows, trying the item uid first, then markNo, then
   * the order uid; only the first positive field is used. A null scan code gives an empty list.
   */
  public List<KitchenProductItem> findItemsByScanCode(ProductCompleteScanCode scanCode) {
    List<KitchenProductItem> result = new ArrayList<>();

    if (scanCode == null) {
      return result;
    }

    if (scanCode.getItemUid() > 0) {
      List<KitchenProductItem> itemsByUid = queryItems(
          "uid=? and isParent=?",
          new String[]{scanCode.getItemUid() + "", "0"}
      );

      if (ListUtil.isNotEmpty(itemsByUid)) {
        for (KitchenProductItem item : itemsByUid) {
          if (item.isUnCompleteProcess()) {
            // Only the first uncompleted row is returned, with its qty replaced in memory by the
            // scanned quantity cut to an integer; the stored row is not changed.
            item.setQty(new BigDecimal(scanCode.getQuantity().intValue()));
            result.add(item);
            break;
          }
        }
      }
    } else if (scanCode.getMarkNo() > 0) {
      List<KitchenProductItem> itemsByMarkNo = queryItems(
          "markNo=? and isParent=?",
          new String[]{scanCode.getMarkNo() + "", "0"}
      );

      if (ListUtil.isNotEmpty(itemsByMarkNo)) {
        // Rows are merged by uid and parent before filtering, so each merged entry carries the
        // summed qty of its group, and the completion check looks only at the group's first row.
        ArrayList<KitchenProductItem> mergedItems = mergeByUid(itemsByMarkNo);
        for (KitchenProductItem item : mergedItems) {
          if (item.isUnCompleteProcess()) {
            result.add(item);
          }
        }
      }
    } else if (scanCode.getUid() > 0) {
      List<KitchenProductItem> itemsByUserOrderNo = queryItems(
          "orderUid=? and isParent=?",
          new String[]{scanCode.getUid() + "", "0"}
      );

      if (ListUtil.isNotEmpty(itemsByUserOrderNo)) {
        ArrayList<KitchenProductItem> mergedItems = mergeByUid(itemsByUserOrderNo);
        for (KitchenProductItem item : mergedItems) {
          if (item.isUnCompleteProcess()) {
            result.add(item);
          }
        }
      }
    }

    return result;
  }

  /**
   * Picks the rows a quantity action applies to: for a target with qty above one and a parent, its
   * siblings in the given v2 state; otherwise just the target itself.
   */
  public List<KitchenProductItem> getItemsForQty(KitchenProductItem targetItem, int targetV2State) {
    List<KitchenProductItem> candidates = new ArrayList<>();

    if (targetItem.getQty().compareTo(BigDecimal.ONE) > 0 && targetItem.getParentProductUniqueUid() > 0L) {
      List<KitchenProductItem> itemsByParent = queryItems(
          "parentProductUniqueUid=? and v2_state=?",
          new String[]{targetItem.getParentProductUniqueUid() + "", targetV2State + ""}
      );
      candidates.addAll(itemsByParent);
    } else {
      candidates.add(targetItem);
    }

    // The sibling list is cut to the target's quantity, as a subList view; for example, qty 3 with
    // five matching siblings returns the first three in id order, while fewer siblings than qty
    // are returned in full.
    if (targetItem.getQty().compareTo(BigDecimal.ONE) > 0 && targetItem.getQty().intValue() < candidates.size()) {
      return candidates.subList(0, targetItem.getQty().intValue());
    }

    return candidates;
  }

  /**
   * Loads non-parent rows in one v2 state, sorts them by a rule chosen by that state, and merges
   * them by uid when product merging is turned on.
   */
  public ArrayList<KitchenProductItem> getSortedItemsByState(int v2State) {
    ArrayList<KitchenProductItem> itemList = KitchenItemManager.getInstance().queryItems(
        "v2_state=? and isParent=?",
        new String[]{v2State + "", "0"}
    );

    // State 1 orders by pick finish time and state 3 by make finish time, newest first, with rows
    // missing the time placed after the rest.
    if (v2State == 1) {
      Collections.sort(itemList, new Comparator<KitchenProductItem>() {
        @Override
        public int compare(KitchenProductItem item1, KitchenProductItem item2) {
          // Arguments are swapped in compareTo to sort descending, and the times are compared as
          // strings.
          if (item2.getPickWorkEndTime() != null && item1.getPickWorkEndTime() != null) {
            return item2.getPickWorkEndTime().compareTo(item1.getPickWorkEndTime());
          }
          // Rows without a finish time go last.
          if (item1.getPickWorkEndTime() == null) {
            return item2.getPickWorkEndTime() == null ? 0 : 1;
          }
          return -1;
        }
      });
    } else if (v2State == 3) {
      Collections.sort(itemList, new Comparator<KitchenProductItem>() {
        @Override
        public int compare(KitchenProductItem item1, KitchenProductItem item2) {
          if (item2.getMakeWorkEndTime() != null && item1.getMakeWorkEndTime() != null) {
            return item2.getMakeWorkEndTime().compareTo(item1.getMakeWorkEndTime());
          }
          // Rows without a finish time go last.
          if (item1.getMakeWorkEndTime() == null) {
            return item2.getMakeWorkEndTime() == null ? 0 : 1;
          }
          return -1;
        }
      });
    } else {
      // Other states put timeout-warned items first; Collections.sort is stable, so items equal on
      // this test keep their id order.
      Collections.sort(itemList, new Comparator<KitchenProductItem>() {
        @Override
        public int compare(KitchenProductItem item1, KitchenProductItem item2) {
          if (item1.isTimeOutWarnV2() && !item2.isTimeOutWarnV2()) {
            return -1;
          }
          if (!item1.isTimeOutWarnV2() && item2.isTimeOutWarnV2()) {
            return 1;
          }
          return 0;
        }
      });
    }

    // Merging runs after sorting, so each merged entry sits where its first row was sorted.
    if (KdsSettings.isProductMergeInOrder()) {
      return mergeByUid(itemList);
    }

    return itemList;
  }

  /**
   * Bulk-inserts items with one compiled statement that writes 27 columns; unlike insertItem it
   * does not check for existing rows or create child rows, and columns outside this list take
   * their defaults.
   */
  public void insertAll(List<KitchenProductItem> items) {
    if (items == null || items.isEmpty()) {
      return;
    }

    String sql = "INSERT INTO kitchenProductItem"
        + "(uniqueUid"
        + ", orderUniqueUid"
        + ", productUid"
        + ", name"
        + ", price"
        + ", qty"
        + ", datetime"
        + ", remarksAndAttributes"
        + ", numberName"
        + ", v2_state"
        + ",IsDine"
        + ",orderUid"
        + ",itemRemarks"
        + ",productAttributes"
        + ",webOrderNo"
        + ",orderSource"
        + ",reservationTime"
        + ",uid"
        + ",state"
        + ",isChaseProduct"
        + ",isQuickProduct"
        + ",tableUid"
        + ",partFinishQty"
        + ",sortSourceUid"
        + ",scaleQty"
        + ",productUnitName"
        + ",restaurantKdsWakeUpTime"
        + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // The statement is compiled once and re-bound for each item, which avoids parsing the SQL per
    // row.
    SQLiteStatement statement = database.compileStatement(sql);
    for (KitchenProductItem item : items) {
      // Clearing bindings first keeps any value from the previous item from carrying over.
      statement.clearBindings();
      statement.bindLong(1, item.getUniqueUid());
      statement.bindLong(2, item.getOrderUniqueUid());
      statement.bindLong(3, item.getProductUid());
      // Text values go through safeString so a null field is bound as an empty string, never as
      // null.
      statement.bindString(4, safeString(item.getName()));
      // Price and qty are bound with toPlainString and so must be non-null on every item.
      statement.bindString(5, item.getPrice().toPlainString());
      statement.bindString(6, item.getQty().toPlainString());
      statement.bindString(7, safeString(item.getDatetime()));
      statement.bindString(8, safeString(item.getRemarksAndAttributes()));
      statement.bindString(9, safeString(item.getNumberName()));
      statement.bindLong(10, item.getV2_state());
      statement.bindLong(11, item.getIsDine());
      statement.bindLong(12, item.getOrderUid());
      statement.bindString(13, safeString(item.getRemarks()));
      statement.bindString(14, safeString(GsonUtils.getGson().toJson(
          item.getSdkProductAttributes(),
          new TypeToken<List<KitchenProductAttribute>>() { }.getType()
      )));
      statement.bindString(15, safeString(item.getWebOrderNo()));
      statement.bindString(16, safeString(item.getOrderSource()));
      statement.bindString(17, safeString(item.getReservationTime()));
      statement.bindLong(18, item.getUid());
      statement.bindLong(19, item.getState());
      statement.bindLong(20, item.getIsChaseProduct() ? 1 : 0);
      statement.bindLong(21, item.getIsQuickProduct() ? 1 : 0);
      statement.bindLong(22, item.getTableUid());
      statement.bindLong(23, item.getPartFinishQty());
      statement.bindLong(24, item.getSortSourceUid());
      statement.bindString(25, DecimalFormatUtil.formatDecimal(item.getScaleQty()));
      statement.bindString(26, safeString(item.getProductUnitName()));
      statement.bindString(27, safeString(item.getRestaurantKdsWakeUpTime()));
      statement.executeInsert();
    }
    statement.close();
  }

  /**
   * Creates the table if absent, then adds the three newest columns to a table that lacks them;
   * always returns true.
   */
  public boolean createTable() {
    String sql = "CREATE TABLE IF NOT EXISTS kitchenProductItem ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "uniqueUid INTEGER,"
        + "orderUniqueUid INTEGER,"
        + "uid INTEGER,"
        + "productUid INTEGER,"
        + "orderUid INTEGER,"
        + "name TEXT,"
        + "price TEXT,"
        + "qty INTEGER,"
        + "datetime TEXT,"
        + "remarksAndAttributes TEXT,"
        + "numberName TEXT,"
        + "cokingTime INTEGER,"
        + "cookingState INTEGER,"
        + "orderProductState INTEGER,"
        + "adsFinishProductState INTEGER,"
        + "cookStartDatetime TEXT,"
        + "cookFinishTime TEXT,"
        + "orderProductType TEXT,"
        + "parentProductUniqueUid INTEGER,"
        + "isParent INTEGER,"
        + "comboName TEXT,"
        + "isChaseProduct BOOLEAN,"
        + "isQuickProduct BOOLEAN,"
        + "CID TEXT,"
        + "edition TEXT,"
        + "isChangeQtyProduct BOOLEAN,"
        + "uniqueAppId TEXT,"
        + "kdsLocalName TEXT,"
        + "isOperated BOOLEAN,"
        + "combineQty INTEGER,"
        + "orderId INTEGER,"
        + "orderItemId INTEGER,"
        + "orderSn TEXT,"
        + "webOrderNo TEXT,"
        + "account TEXT,"
        + "materialRecipes TEXT,"
        + "partFinishQty INTEGER,"
        + "productAttributes TEXT,"
        + "itemRemarks TEXT,"
        + "productImgPath TEXT,"
        + "state INTEGER,"
        + "batchingSteps TEXT,"
        + "customImages TEXT,"
        + "v2_state INTEGER,"
        + "takeAwayNum INTEGER,"
        + "orderSource TEXT,"
        + "pickWorkStartTime TEXT,"
        + "pickWorkEndTime TEXT,"
        + "makeWorkStartTime TEXT,"
        + "makeWorkEndTime TEXT,"
        + "IsDine INTEGER,"
        + "kdsProcessProductStr TEXT,"
        + "categoryStr TEXT,"
        + "markNo INTEGER,"
        + "transferWorkStartTime TEXT,"
        + "transferWorkEndTime TEXT,"
        + "scaleQty DECIMAL(10,9),"
        + "reservationTime TEXT,"
        + "deliveryTime TEXT,"
        + "deliveryType INTEGER,"
        + "productUnitName VARCHAR,"
        + "auxiliaryUnitQuantity TEXT,"
        + "tableUid INTEGER,"
        + "orderType VARCHAR,"
        + "sortSourceUid INTEGER,"
        + "ReceivedSubtotal TEXT,"
        + "restaurantKdsWakeUpTime TEXT,"
        + "UNIQUE(uniqueUid)"
        + ");";

    // The table statement runs before addColumnIfMissing, since columns can only be added to a
    // table that exists.
    database.execSQL(sql);
    LocalDatabase.addColumnIfMissing("kitchenProductItem", "sortSourceUid", "INTEGER", "NULL");
    LocalDatabase.addColumnIfMissing("kitchenProductItem", "ReceivedSubtotal", "TEXT", "NULL");
    LocalDatabase.addColumnIfMissing("kitchenProductItem", "restaurantKdsWakeUpTime", "TEXT", "NULL");
    return true;
  }

  /**
   * Deletes the row with the item's uniqueUid and, when the item is a parent, every row whose
   * parentProductUniqueUid points to it.
   */
  public synchronized void deleteItem(KitchenProductItem item) {
    database.delete(
        "kitchenProductItem",
        "uniqueUid=?",
        new String[]{item.getUniqueUid() + ""}
    );

    if (item.getIsParent() == 1) {
      database.delete(
          "kitchenProductItem",
          "parentProductUniqueUid=?",
          new String[]{item.getUniqueUid() + ""}
      );
    }
  }

  /**
   * Writes the item's row without touching its child rows.
   */
  public synchronized void updateItem(KitchenProductItem item) {
    updateItemAndChildren(item, false);
  }

  /**
   * Overwrites the stored row for sourceItem and, when syncChildren is true, openHostClient is off
   * and the item is a parent, brings its child rows in line with the new quantity. Does nothing
   * when the row is not found.
   */
  public synchronized void updateItemAndChildren(KitchenProductItem sourceItem, boolean syncChildren) {
    if (!exists(sourceItem)) {
      return;
    }

    ContentValues values = new ContentValues();
    fillValues(values, sourceItem, sourceItem.getUniqueUid());

    // The stored row is read before the update, because the old quantity is needed below to decide
    // how many children to add or remove.
    KitchenProductItem existingItem = findByUniqueUid(sourceItem.getUniqueUid());
    database.update(
        "kitchenProductItem",
        values,
        "uniqueUid=?",
        new String[]{sourceItem.getUniqueUid() + ""}
    );

    if (KdsRuntimeState.openHostClient || !syncChildren || sourceItem.getIsParent() != 1) {
      return;
    }

    // Compares old and new quantity: equal copies shared state to the children, an increase adds
    // children, a decrease removes them.
    int qtyCompare = existingItem.getQty().compareTo(sourceItem.getQty());
    if (qtyCompare == 0) {
      // With unchanged quantity the parent's numberName, quick flag, state and v2_state are copied
      // to each child and written.
      List<KitchenProductItem> children = queryItems(
          "parentProductUniqueUid=?",
          new String[]{sourceItem.getUniqueUid() + ""}
      );
      for (KitchenProductItem child : children) {
        child.setNumberName(sourceItem.getNumberName());
        child.setQuickProduct(sourceItem.getIsQuickProduct());
        child.setState(sourceItem.getState());
        child.setV2_state(sourceItem.getV2_state());
        // syncChildren is false here, so child updates never fan out any further.
        updateItemAndChildren(child, false);
      }
    } else if (qtyCompare < 0) {
      // Quantity grew: with an old quantity of 1 there are no child rows yet, so the new quantity
      // is inserted in full; otherwise only the difference is. For example, 1 to 3 inserts three
      // children, 3 to 5 inserts two.
      int childInsertCount;
      if (existingItem.getQty().compareTo(BigDecimal.ONE) == 0) {
        childInsertCount = sourceItem.getQty().intValue();
      } else {
        childInsertCount = sourceItem.getQty().subtract(existingItem.getQty()).intValue();
      }

      for (int i = 0; i < childInsertCount; i++) {
        // Each child is a deep copy with a fresh uniqueUid, qty 1, no order unique uid and a link
        // to the parent; its qty of 1 keeps insertItem from splitting it again.
        KitchenProductItem child = ObjectCopyUtil.deepCopy(sourceItem);
        child.setUniqueUid(DecimalFormatUtil.generateUid());
        child.setQty(BigDecimal.ONE);
        child.setOrderUniqueUid(0L);
        child.setIsParent(0);
        child.setParentProductUniqueUid(sourceItem.getUniqueUid());
        insertItem(child);
      }
    } else if (qtyCompare > 0) {
      // Quantity shrank: the surplus children are deleted from the end of the id-ordered list.
      List<KitchenProductItem> children = queryItems(
          "parentProductUniqueUid=?",
          new String[]{sourceItem.getUniqueUid() + ""}
      );

      // Children come back in id order, so the newest ones are removed first: going from 5 to 3
      // deletes the last two. Operated children are not listed, so fewer may be there to delete.
      int childDeleteCount = existingItem.getQty().subtract(sourceItem.getQty()).intValue();
      for (int i = 0; i < childDeleteCount && i < children.size(); i++) {
        deleteItem(children.get(children.size() - i - 1));
      }

      // When the quantity drops to 1 the row stops being a parent and all remaining children are
      // deleted. For example, 3 to 1 removes the last two children, then clears isParent and
      // deletes the third.
      if (sourceItem.getQty().compareTo(BigDecimal.ONE) == 0) {
        sourceItem.setIsParent(0);
        values.put("isParent", sourceItem.getIsParent());
        database.update(
            "kitchenProductItem",
            values,
            "uniqueUid=?",
            new String[]{sourceItem.getUniqueUid() + ""}
        );
        database.delete(
            "kitchenProductItem",
            "parentProductUniqueUid=?",
            new String[]{sourceItem.getUniqueUid() + ""}
        );
      }
    }
  }

  /**
   * Updates the item, recomputes its parent's completion state from the sibling rows, and when
   * openHostClient is on, also passes the item to the split DAO and KitchenProductItemDao.
   */
  public synchronized void updateItemWithParent(KitchenProductItem item) {
    updateItemAndChildren(item, false);

    if (item.getParentProductUniqueUid() > 0L) {
      // The sibling list is read after the update, so it includes the item's new state; operated
      // siblings are not listed.
      List<KitchenProductItem> siblings = findChildren(item.getParentProductUniqueUid());
      if (ListUtil.isNotEmpty(siblings)) {
        boolean completed = true;
        KitchenProductItem firstUnCompleted = null;

        for (KitchenProductItem sibling : siblings) {
          if (sibling.isUnCompleteProcess()) {
            completed = false;
            firstUnCompleted = sibling;
            break;
          }
        }

        KitchenProductItem parentItem = findByUniqueUid(item.getParentProductUniqueUid());
        if (parentItem != null) {
          if (completed) {
            // When all siblings are complete the parent takes the first sibling's v2 state;
            // otherwise it takes the state of the first uncompleted sibling.
            parentItem.setCompleteV2State(siblings.get(0).getV2_state());
          } else {
            parentItem.setCompleteV2State(firstUnCompleted.getV2_state());
          }
          updateItem(parentItem);
        }
      }
    }

    // The split DAO is updated only when it already holds an entry for this uid.
    if (KdsRuntimeState.openHostClient) {
      KitchenProductSplitDao splitDao = KitchenProductSplitDao.INSTANCE;
      if (splitDao.findByUid(item.getUid()) != null) {
        splitDao.updateV2State(item.getUid(), item.getV2_state());
      }
      KitchenProductItemDao.INSTANCE.updateItem(item);
    }
  }

  /**
   * Returns non-operated child rows of the given parent in id order.
   */
  public List<KitchenProductItem> findChildren(long parentUniqueUid) {
    return queryItems(
        "parentProductUniqueUid=?",
        new String[]{parentUniqueUid + ""}
    );
  }

  /**
   * Replaces each parent with its child rows, or keeps the item itself when it has none,
   * preserving the input order.
   */
  public List<KitchenProductItem> expandChildren(List<KitchenProductItem> parentItems) {
    List<KitchenProductItem> expandedItems = new ArrayList<>();

    if (ListUtil.isNotEmpty(parentItems)) {
      for (KitchenProductItem parentItem : parentItems) {
        List<KitchenProductItem> children = findChildren(parentItem.getUniqueUid());
        if (ListUtil.isNotEmpty(children)) {
          for (KitchenProductItem child : children) {
            // State and quick flag are copied from the parent only on the returned objects, not
            // written to the database.
            child.setState(parentItem.getState());
            child.setQuickProduct(parentItem.getIsQuickProduct());
            expandedItems.add(child);
          }
        } else {
          expandedItems.add(parentItem);
        }
      }
    }

    return expandedItems;
  }

  /**
   * Sums quantities of items sharing uid and parent, keyed as "uid_parent"; for example, three
   * rows with uid 7 and parent 0, each qty 1, become one item with qty 3, while rows under
   * different parents stay separate.
   */
  public ArrayList<KitchenProductItem> mergeByUid(List<KitchenProductItem> items) {
    Map<String, KitchenProductItem> mergedMap = new LinkedHashMap<>();

    for (KitchenProductItem item : items) {
      String key = item.getUid() + "_" + item.getParentProductUniqueUid();
      KitchenProductItem mergedItem = mergedMap.get(key);

      if (mergedItem == null) {
        mergedMap.put(key, item);
      } else {
        // The first item of each group is modified in place, so its qty in the caller's list
        // changes too.
        mergedItem.setQty(mergedItem.getQty().add(item.getQty()));
      }
    }

    return new ArrayList<>(mergedMap.values());
  }

  /**
   * Returns the first top-level row for the uid in id order, that is a row with
   * parentProductUniqueUid 0, or null when none exists.
   */
  public KitchenProductItem findRootItemByUid(long uid) {
    List<KitchenProductItem> rootItems = queryItems(
        "uid=? and parentProductUniqueUid=?",
        new String[]{uid + "", "0"}
    );

    if (ListUtil.isNotEmpty(rootItems)) {
      return rootItems.get(0);
    }

    return null;
  }

  /**
   * Passes queryOperated true, so unlike queryItems this also finds rows with isOperated set.
   */
  public KitchenProductItem findByUniqueUid(long uniqueUid) {
    List<KitchenProductItem> items = queryItemsCursor(
        "uniqueUid=?",
        new String[]{uniqueUid + ""},
        true
    );

    if (ListUtil.isNotEmpty(items)) {
      return items.get(0);
    }

    return null;
  }

  /**
   * Returns non-parent, non-operated rows with the given uid and v2 state.
   */
  public List<KitchenProductItem> findByUidAndState(long uid, int v2State) {
    return queryItems(
        "uid =? and v2_state =? and isParent=0",
        new String[]{uid + "", v2State + ""}
    );
  }

  /**
   * Unlike getSortedItemsByState, this keeps parent rows and orders by datetime, sort key and
   * uniqueUid without merging.
   */
  public ArrayList<KitchenProductItem> getSortedByState(int v2State) {
    ArrayList<KitchenProductItem> itemList = KitchenItemManager.getInstance().queryItems(
        "v2_state=?",
        new String[]{v2State + ""}
    );

    sortItems(itemList);
    return itemList;
  }

  /**
   * Inserts the item unless a non-operated row with its uniqueUid exists and, when openHostClient
   * is off and qty is above one, adds one child row per unit; qty 3 gives one parent row and three
   * child rows.
   */
  public synchronized void insertItem(KitchenProductItem item) {
    if (exists(item)) {
      return;
    }

    ContentValues values = new ContentValues();
    // A zero uniqueUid is replaced by a generated one for the stored row and as the children's
    // parent link; the passed item's own field is not changed.
    long uniqueUid = item.getUniqueUid() != 0L ? item.getUniqueUid() : DecimalFormatUtil.generateUid();
    fillValues(values, item, uniqueUid);
    database.insert("kitchenProductItem", null, values);

    // The parent row's isParent is written as the item carries it and is not set here.
    if (!KdsRuntimeState.openHostClient && item.getQty().compareTo(BigDecimal.ONE) > 0) {
      for (int i = 0; i < item.getQty().intValue(); i++) {
        KitchenProductItem child = ObjectCopyUtil.deepCopy(item);
        child.setUniqueUid(DecimalFormatUtil.generateUid());
        child.setQty(BigDecimal.ONE);
        child.setOrderUniqueUid(0L);
        child.setIsParent(0);
        child.setParentProductUniqueUid(uniqueUid);
        // Each child has qty 1, so the recursive call stores it without expanding further.
        insertItem(child);
      }
    }
  }

  /**
   * Sorts a copy of the input, merges it, and sorts the merged result; the caller's list order is
   * untouched, though its items are modified by mergeItems.
   */
  public ArrayList<KitchenProductItem> getMergedItems(
      List<KitchenProductItem> sourceItems, boolean ignoreRemarks, boolean ignoreDine) {
    ArrayList<KitchenProductItem> inputItems = new ArrayList<>();
    if (sourceItems != null) {
      inputItems.addAll(sourceItems);
    }
    // Sorting before merging makes the earliest item of each group its representative.
    sortItems(inputItems);

    ArrayList<KitchenProductItem> mergedItems = mergeItems(inputItems, ignoreRemarks, ignoreDine);
    // Re-sorting orders groups by their representatives rather than by where each group first
    // appeared.
    sortItems(mergedItems);
    return mergedItems;
  }

  /**
   * Turns null into an empty string so bindString in insertAll is never given null.
   */
  private String safeString(String value) {
    return value == null ? "" : value;
  }

  /**
   * Turns null remarks into an empty string so a null and a blank remark give the same merge key.
   */
  private String safeRemarks(String value) {
    return value == null ? "" : value;
  }

  /**
   * Same as queryItemsCursor with operated rows excluded.
   */
  public ArrayList<KitchenProductItem> queryItems(String selection, String[] selectionArgs) {
    return queryItemsCursor(selection, selectionArgs, false);
  }

  /**
   * Deletes every row in the given v2 state, parents and children alike, and returns how many rows
   * were removed.
   */
  public int deleteByState(int v2State) {
    return database.delete(
        "kitchenProductItem",
        "v2_state=?",
        new String[]{v2State + ""}
    );
  }

  /**
   * Deletes rows in the given state whose datetime sorts before the argument; the comparison is on
   * text, so both must use the same format.
   */
  public int deleteByStateBefore(int v2State, String datetime) {
    return database.delete(
        "kitchenProductItem",
        "v2_state=? and datetime <?",
        new String[]{v2State + "", datetime}
    );
  }
}
