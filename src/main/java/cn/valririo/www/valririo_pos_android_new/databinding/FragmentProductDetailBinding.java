/*
 * Holds typed references to the views of the fragment_product_detail layout, whose root must be a
 * LinearLayout. inflate builds the view tree from that layout and passes its root to bind; bind
 * can also be called directly on a root that was inflated elsewhere. bind looks up each required
 * child by resource id in a fixed order, and the first lookup that returns null ends the search
 * with a NullPointerException naming that id. Only when every lookup succeeds does bind call the
 * private constructor, so a constructed instance has every field set to a view that really exists
 * in the tree.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.view.StaticGridView;
import cn.valririo.www.view.StaticListView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Final, and its only constructor is private, so instances come only from bind or inflate.
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing this
 * concrete type.
 */
public final class FragmentProductDetailBinding implements ViewBinding {
    /**
     * Root of the bound tree and the value getRoot returns. bind casts the View it receives to
     * LinearLayout before storing it here, so a root of any other type can never reach this field.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * First view bind looks for, under R.id.add_iv. If it is absent, bind stops right there, no
     * other lookup runs, and the error message names this id.
     */
    @NonNull
    public final ImageView addIv;

    @NonNull
    public final ImageView arrowIv;

    @NonNull
    public final ImageView arrowIv2;

    /**
     * Found under R.id.base_unit_tv. Its declared type is checked when bind assigns the lookup
     * result, so a view of an unrelated type at that id throws ClassCastException instead of being
     * stored.
     */
    @NonNull
    public final AppCompatTextView baseUnitTv;

    @NonNull
    public final LinearLayout batchLl;

    @NonNull
    public final AppCompatTextView batchSelectTv;

    @NonNull
    public final RelativeLayout batchSelectorRl;

    /**
     * Kept as a plain View, so any widget type at R.id.bottom_dv passes bind's type check, and
     * callers get only the methods every View has.
     */
    @NonNull
    public final View bottomDv;

    @NonNull
    public final RelativeLayout bottomRl;

    /**
     * The view at R.id.choose_btn must be a Button or a subclass of it. AppCompatButton qualifies,
     * but an ImageButton does not, because ImageButton does not extend Button.
     */
    @NonNull
    public final Button chooseBtn;

    @NonNull
    public final ImageView closeIv;

    /**
     * Declared as a ConstraintLayout, so the view at R.id.content_ll has to be a ConstraintLayout
     * or a subclass. A LinearLayout at that id would make bind throw ClassCastException.
     */
    @NonNull
    public final ConstraintLayout contentLl;

    @NonNull
    public final AppCompatTextView currentPriceStrTv;

    /**
     * Declared as AppCompatEditText, so the layout must put an editable AppCompatEditText at
     * R.id.current_price_tv. The same holds for discountTv, giftTv, qty2Tv, qty3Tv, subMoneyTv and
     * subtotalTv. An AppCompatTextView at any of those ids passes the null check but then fails
     * the cast in bind.
     */
    @NonNull
    public final AppCompatEditText currentPriceTv;

    /**
     * A plain View, like discountV, giftV, subMoneyV and subtotalV below. Any widget type at
     * R.id.current_price_v satisfies bind.
     */
    @NonNull
    public final View currentPriceV;

    /**
     * bind looks up current_symbol_2_tv and current_symbol_3_tv before current_symbol_tv, because
     * lookups follow the field order. When more than one of the three is missing, the error names
     * the _2_ id first.
     */
    @NonNull
    public final AppCompatTextView currentSymbol2Tv;

    @NonNull
    public final AppCompatTextView currentSymbol3Tv;

    @NonNull
    public final AppCompatTextView currentSymbolTv;

    @NonNull
    public final AppCompatTextView currentWeightStrTv;

    @NonNull
    public final AppCompatTextView dayStrTv;

    /**
     * Must be a Button or a subclass of it at R.id.del_btn. As with chooseBtn, bind stores the
     * reference and attaches no listener, so click handling is the caller's job.
     */
    @NonNull
    public final Button delBtn;

    @NonNull
    public final AppCompatTextView discountPriceTv;

    @NonNull
    public final RelativeLayout discountRl;

    @NonNull
    public final AppCompatTextView discountStrTv;

    @NonNull
    public final AppCompatEditText discountTv;

    @NonNull
    public final View discountV;

    @NonNull
    public final AppCompatTextView getWeightByInputTv;

    @NonNull
    public final AppCompatTextView getWeightByScaleTv;

    @NonNull
    public final LinearLayout giftHeaderLl;

    @NonNull
    public final RelativeLayout giftLl;

    @NonNull
    public final ImageView giftRemarkIv;

    @NonNull
    public final LinearLayout giftRemarkLl;

    @NonNull
    public final AppCompatTextView giftRemarkTv;

    @NonNull
    public final AppCompatTextView giftStrTv;

    @NonNull
    public final AppCompatEditText giftTv;

    @NonNull
    public final View giftV;

    /**
     * The view at R.id.guider_choose_gd must be an instance of the project's StaticGridView class.
     * bind only stores the reference, so any adapter this grid needs has to be set by the caller.
     */
    @NonNull
    public final StaticGridView guiderChooseGd;

    @NonNull
    public final RelativeLayout guiderChooseLl;

    @NonNull
    public final AppCompatTextView guiderChooseTv;

    @NonNull
    public final AppCompatTextView guiderCloseTv;

    @NonNull
    public final ImageView guiderIv;

    @NonNull
    public final LinearLayout guiderLl;

    /**
     * bind attaches no adapter or layout manager. A RecyclerView without a layout manager lays out
     * no children, so callers must set both before any items appear. The same applies to
     * productPackageRcv and tagRcv.
     */
    @NonNull
    public final RecyclerView guiderRv;

    @NonNull
    public final AppCompatTextView guiderTv;

    @NonNull
    public final RelativeLayout headerRl;

    @NonNull
    public final LinearLayout keyboardLl;

    @NonNull
    public final AppCompatTextView nameTv;

    /**
     * Declared as AppCompatEditText, so the layout must put an editable field at
     * R.id.next_consume_et.
     */
    @NonNull
    public final AppCompatEditText nextConsumeEt;

    /**
     * num0 to num9 are looked up in order, from R.id.num_0 to R.id.num_9. A gap stops bind at the
     * first missing digit. For example, if num_4 is absent, the id variable holds R.id.num_4 when
     * the block exits, and num_5 to num_9 are never searched.
     */
    @NonNull
    public final AppCompatTextView num0;

    @NonNull
    public final AppCompatTextView num1;

    @NonNull
    public final AppCompatTextView num2;

    @NonNull
    public final AppCompatTextView num3;

    @NonNull
    public final AppCompatTextView num4;

    @NonNull
    public final AppCompatTextView num5;

    @NonNull
    public final AppCompatTextView num6;

    @NonNull
    public final AppCompatTextView num7;

    @NonNull
    public final AppCompatTextView num8;

    @NonNull
    public final AppCompatTextView num9;

    /**
     * An ImageView, while numDot and the ten digits are AppCompatTextView. The layout must use
     * exactly these types at R.id.num_del and R.id.num_dot, or bind throws ClassCastException.
     */
    @NonNull
    public final ImageView numDel;

    @NonNull
    public final AppCompatTextView numDot;

    @NonNull
    public final AppCompatTextView originalPriceTv;

    @NonNull
    public final AppCompatTextView percentStrTv;

    @NonNull
    public final LinearLayout petLl;

    /**
     * Kept as a plain View, so whatever widget the layout places at R.id.pet_remind_ll is
     * accepted. Callers need a cast to reach any layout-specific methods.
     */
    @NonNull
    public final View petRemindLl;

    @NonNull
    public final AppCompatTextView petSelectTv;

    @NonNull
    public final RelativeLayout petSelectorLl;

    @NonNull
    public final AppCompatTextView petSelectorTv;

    /**
     * Volley's NetworkImageView, which fetches and shows a remote image once setImageUrl is given
     * a URL and an ImageLoader. bind only stores the reference and starts no request.
     */
    @NonNull
    public final NetworkImageView pictureIv;

    /**
     * Must be a NestedScrollView or a subclass at R.id.product_detail_left_nsv. A plain ScrollView
     * is not a subclass, so it would fail bind's cast.
     */
    @NonNull
    public final NestedScrollView productDetailLeftNsv;

    @NonNull
    public final LinearLayout productDetailRightLl;

    @NonNull
    public final RecyclerView productPackageRcv;

    @NonNull
    public final RelativeLayout productPackageRl;

    @NonNull
    public final AppCompatEditText qty2Tv;

    @NonNull
    public final AppCompatEditText qty3Tv;

    @NonNull
    public final RelativeLayout qtyLl;

    /**
     * Declared as a LinearLayout, so the view at R.id.qty_rv must be a LinearLayout or a subclass.
     * scaleRv below follows the same rule for R.id.scale_rv.
     */
    @NonNull
    public final LinearLayout qtyRv;

    @NonNull
    public final AppCompatTextView qtyStrTv;

    @NonNull
    public final ImageView questionIv;

    @NonNull
    public final ImageView remarkIv;

    @NonNull
    public final LinearLayout remarkLl;

    @NonNull
    public final AppCompatTextView remarkTv;

    /**
     * The same object as rootView, not a child. bind fills it by casting the root itself instead
     * of by an id lookup, so it can never be reported as missing.
     */
    @NonNull
    public final LinearLayout rootCopy;

    @NonNull
    public final LinearLayout scaleRv;

    /**
     * The view at R.id.specification_slv must be an instance of the project's StaticListView
     * class. bind sets no adapter on it.
     */
    @NonNull
    public final StaticListView specificationSlv;

    @NonNull
    public final AppCompatTextView specificationTv;

    @NonNull
    public final ImageView subIv;

    /**
     * Declared as a LinearLayout, so the view at R.id.sub_money_discount_rl must be a LinearLayout
     * or a subclass. A RelativeLayout there would throw ClassCastException in bind.
     */
    @NonNull
    public final LinearLayout subMoneyDiscountRl;

    @NonNull
    public final RelativeLayout subMoneyRl;

    @NonNull
    public final AppCompatTextView subMoneyStrTv;

    @NonNull
    public final AppCompatEditText subMoneyTv;

    @NonNull
    public final View subMoneyV;

    @NonNull
    public final AppCompatTextView subtotalStrTv;

    @NonNull
    public final AppCompatEditText subtotalTv;

    @NonNull
    public final View subtotalV;

    @NonNull
    public final AppCompatTextView symbolTv;

    @NonNull
    public final RecyclerView tagRcv;

    @NonNull
    public final LinearLayout titleLl;

    @NonNull
    public final AppCompatTextView unitTv;

    @NonNull
    public final ImageView weightGiftIv;

    @NonNull
    public final LinearLayout weightGiftLl;

    @NonNull
    public final AppCompatTextView weightGiftTv;

    /**
     * Last view bind looks for. Its absence is noticed only after all earlier lookups and the root
     * cast have succeeded.
     */
    @NonNull
    public final ImageView zoomIv;

    private FragmentProductDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView addIv,
            @NonNull ImageView arrowIv, @NonNull ImageView arrowIv2, @NonNull AppCompatTextView baseUnitTv,
            @NonNull LinearLayout batchLl, @NonNull AppCompatTextView batchSelectTv,
            @NonNull RelativeLayout batchSelectorRl, @NonNull View bottomDv,
            @NonNull RelativeLayout bottomRl, @NonNull Button chooseBtn, @NonNull ImageView closeIv,
            @NonNull ConstraintLayout contentLl, @NonNull AppCompatTextView currentPriceStrTv,
            @NonNull AppCompatEditText currentPriceTv, @NonNull View currentPriceV,
            @NonNull AppCompatTextView currentSymbol2Tv,
            @NonNull AppCompatTextView currentSymbol3Tv, @NonNull AppCompatTextView currentSymbolTv,
            @NonNull AppCompatTextView currentWeightStrTv, @NonNull AppCompatTextView dayStrTv,
            @NonNull Button delBtn, @NonNull AppCompatTextView discountPriceTv,
            @NonNull RelativeLayout discountRl, @NonNull AppCompatTextView discountStrTv,
            @NonNull AppCompatEditText discountTv, @NonNull View discountV,
            @NonNull AppCompatTextView getWeightByInputTv,
            @NonNull AppCompatTextView getWeightByScaleTv, @NonNull LinearLayout giftHeaderLl,
            @NonNull RelativeLayout giftLl, @NonNull ImageView giftRemarkIv,
            @NonNull LinearLayout giftRemarkLl, @NonNull AppCompatTextView giftRemarkTv,
            @NonNull AppCompatTextView giftStrTv, @NonNull AppCompatEditText giftTv,
            @NonNull View giftV, @NonNull StaticGridView guiderChooseGd,
            @NonNull RelativeLayout guiderChooseLl, @NonNull AppCompatTextView guiderChooseTv,
            @NonNull AppCompatTextView guiderCloseTv, @NonNull ImageView guiderIv,
            @NonNull LinearLayout guiderLl, @NonNull RecyclerView guiderRv,
            @NonNull AppCompatTextView guiderTv, @NonNull RelativeLayout headerRl,
            @NonNull LinearLayout keyboardLl, @NonNull AppCompatTextView nameTv,
            @NonNull AppCompatEditText nextConsumeEt, @NonNull AppCompatTextView num0,
            @NonNull AppCompatTextView num1, @NonNull AppCompatTextView num2,
            @NonNull AppCompatTextView num3, @NonNull AppCompatTextView num4,
            @NonNull AppCompatTextView num5, @NonNull AppCompatTextView num6,
            @NonNull AppCompatTextView num7, @NonNull AppCompatTextView num8,
            @NonNull AppCompatTextView num9, @NonNull ImageView numDel,
            @NonNull AppCompatTextView numDot, @NonNull AppCompatTextView originalPriceTv,
            @NonNull AppCompatTextView percentStrTv, @NonNull LinearLayout petLl,
            @NonNull View petRemindLl, @NonNull AppCompatTextView petSelectTv,
            @NonNull RelativeLayout petSelectorLl, @NonNull AppCompatTextView petSelectorTv,
            @NonNull NetworkImageView pictureIv, @NonNull NestedScrollView productDetailLeftNsv,
            @NonNull LinearLayout productDetailRightLl, @NonNull RecyclerView productPackageRcv,
            @NonNull RelativeLayout productPackageRl, @NonNull AppCompatEditText qty2Tv,
            @NonNull AppCompatEditText qty3Tv, @NonNull RelativeLayout qtyLl,
            @NonNull LinearLayout qtyRv, @NonNull AppCompatTextView qtyStrTv,
            @NonNull ImageView questionIv, @NonNull ImageView remarkIv,
            @NonNull LinearLayout remarkLl, @NonNull AppCompatTextView remarkTv,
            @NonNull LinearLayout rootCopy, @NonNull LinearLayout scaleRv,
            @NonNull StaticListView specificationSlv, @NonNull AppCompatTextView specificationTv,
            @NonNull ImageView subIv, @NonNull LinearLayout subMoneyDiscountRl,
            @NonNull RelativeLayout subMoneyRl, @NonNull AppCompatTextView subMoneyStrTv,
            @NonNull AppCompatEditText subMoneyTv, @NonNull View subMoneyV,
            @NonNull AppCompatTextView subtotalStrTv, @NonNull AppCompatEditText subtotalTv,
            @NonNull View subtotalV, @NonNull AppCompatTextView symbolTv,
            @NonNull RecyclerView tagRcv, @NonNull LinearLayout titleLl,
            @NonNull AppCompatTextView unitTv, @NonNull ImageView weightGiftIv,
            @NonNull LinearLayout weightGiftLl, @NonNull AppCompatTextView weightGiftTv,
            @NonNull ImageView zoomIv) {
        // Each argument is stored exactly as received. The fields are final, so these references
        // stay fixed for the life of the binding even if the views are later detached from the
        // tree.
        this.rootView = rootView;
        this.addIv = addIv;
        this.arrowIv = arrowIv;
        this.arrowIv2 = arrowIv2;
        this.baseUnitTv = baseUnitTv;
        this.batchLl = batchLl;
        this.batchSelectTv = batchSelectTv;
        this.batchSelectorRl = batchSelectorRl;
        this.bottomDv = bottomDv;
        this.bottomRl = bottomRl;
        this.chooseBtn = chooseBtn;
        this.closeIv = closeIv;
        this.contentLl = contentLl;
        this.currentPriceStrTv = currentPriceStrTv;
        this.currentPriceTv = currentPriceTv;
        this.currentPriceV = currentPriceV;
        this.currentSymbol2Tv = currentSymbol2Tv;
        this.currentSymbol3Tv = currentSymbol3Tv;
        this.currentSymbolTv = currentSymbolTv;
        this.currentWeightStrTv = currentWeightStrTv;
        this.dayStrTv = dayStrTv;
        this.delBtn = delBtn;
        this.discountPriceTv = discountPriceTv;
        this.discountRl = discountRl;
        this.discountStrTv = discountStrTv;
        this.discountTv = discountTv;
        this.discountV = discountV;
        this.getWeightByInputTv = getWeightByInputTv;
        this.getWeightByScaleTv = getWeightByScaleTv;
        this.giftHeaderLl = giftHeaderLl;
        this.giftLl = giftLl;
        this.giftRemarkIv = giftRemarkIv;
        this.giftRemarkLl = giftRemarkLl;
        this.giftRemarkTv = giftRemarkTv;
        this.giftStrTv = giftStrTv;
        this.giftTv = giftTv;
        this.giftV = giftV;
        this.guiderChooseGd = guiderChooseGd;
        this.guiderChooseLl = guiderChooseLl;
        this.guiderChooseTv = guiderChooseTv;
        this.guiderCloseTv = guiderCloseTv;
        this.guiderIv = guiderIv;
        this.guiderLl = guiderLl;
        this.guiderRv = guiderRv;
        this.guiderTv = guiderTv;
        this.headerRl = headerRl;
        this.keyboardLl = keyboardLl;
        this.nameTv = nameTv;
        this.nextConsumeEt = nextConsumeEt;
        this.num0 = num0;
        this.num1 = num1;
        this.num2 = num2;
        this.num3 = num3;
        this.num4 = num4;
        this.num5 = num5;
        this.num6 = num6;
        this.num7 = num7;
        this.num8 = num8;
        this.num9 = num9;
        this.numDel = numDel;
        this.numDot = numDot;
        this.originalPriceTv = originalPriceTv;
        this.percentStrTv = percentStrTv;
        this.petLl = petLl;
        this.petRemindLl = petRemindLl;
        this.petSelectTv = petSelectTv;
        this.petSelectorLl = petSelectorLl;
        this.petSelectorTv = petSelectorTv;
        this.pictureIv = pictureIv;
        this.productDetailLeftNsv = productDetailLeftNsv;
        this.productDetailRightLl = productDetailRightLl;
        this.productPackageRcv = productPackageRcv;
        this.productPackageRl = productPackageRl;
        this.qty2Tv = qty2Tv;
        this.qty3Tv = qty3Tv;
        this.qtyLl = qtyLl;
        this.qtyRv = qtyRv;
        this.qtyStrTv = qtyStrTv;
        this.questionIv = questionIv;
        this.remarkIv = remarkIv;
        this.remarkLl = remarkLl;
        this.remarkTv = remarkTv;
        this.rootCopy = rootCopy;
        this.scaleRv = scaleRv;
        this.specificationSlv = specificationSlv;
        this.specificationTv = specificationTv;
        this.subIv = subIv;
        this.subMoneyDiscountRl = subMoneyDiscountRl;
        this.subMoneyRl = subMoneyRl;
        this.subMoneyStrTv = subMoneyStrTv;
        this.subMoneyTv = subMoneyTv;
        this.subMoneyV = subMoneyV;
        this.subtotalStrTv = subtotalStrTv;
        this.subtotalTv = subtotalTv;
        this.subtotalV = subtotalV;
        this.symbolTv = symbolTv;
        this.tagRcv = tagRcv;
        this.titleLl = titleLl;
        this.unitTv = unitTv;
        this.weightGiftIv = weightGiftIv;
        this.weightGiftLl = weightGiftLl;
        this.weightGiftTv = weightGiftTv;
        this.zoomIv = zoomIv;
    }

    /**
     * Meets the ViewBinding contract with a narrower return type. Callers that hold this concrete
     * class get the root as a LinearLayout without casting.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the root that inflate created or that was passed to bind. It is the same object
        // as rootCopy.
        return rootView;
    }

    /**
     * The order of the lookups sets which missing view is reported: only the first failure in
     * field order surfaces, and views after it are never searched. Each lookup searches inside
     * rootView, so binding a full layout runs one search per required view. rootView must be a
     * LinearLayout, or the cast in this method throws ClassCastException.
     */
    @NonNull
    public static FragmentProductDetailBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so that a missing view can be reported by resource name.
        int id;
        // Every break in this block jumps past the return to the code after the block. Reaching
        // that code therefore means a lookup returned null, and id still holds the resource id of
        // that lookup.
        missingId: {
            // Assigning id before the lookup means a failure leaves id holding exactly the id
            // being searched for, which the error message uses.
            id = R.id.add_iv;
            // findChildViewById is generic. The cast to ImageView happens when the result is
            // assigned, so a view of the wrong type throws ClassCastException here instead of
            // leading to the missing-view error.
            ImageView addIv = ViewBindings.findChildViewById(rootView, id);
            // A null result means no view with this id exists inside rootView. The labelled break
            // turns that into one shared error path instead of a throw at each lookup.
            if (addIv == null) {
                break missingId;
            }

            id = R.id.arrow_iv;
            ImageView arrowIv = ViewBindings.findChildViewById(rootView, id);
            if (arrowIv == null) {
                break missingId;
            }

            id = R.id.arrow_iv2;
            ImageView arrowIv2 = ViewBindings.findChildViewById(rootView, id);
            if (arrowIv2 == null) {
                break missingId;
            }

            id = R.id.base_unit_tv;
            AppCompatTextView baseUnitTv = ViewBindings.findChildViewById(rootView, id);
            if (baseUnitTv == null) {
                break missingId;
            }

            id = R.id.batch_ll;
            LinearLayout batchLl = ViewBindings.findChildViewById(rootView, id);
            if (batchLl == null) {
                break missingId;
            }

            id = R.id.batch_select_tv;
            AppCompatTextView batchSelectTv = ViewBindings.findChildViewById(rootView, id);
            if (batchSelectTv == null) {
                break missingId;
            }

            id = R.id.batch_selector_rl;
            RelativeLayout batchSelectorRl = ViewBindings.findChildViewById(rootView, id);
            if (batchSelectorRl == null) {
                break missingId;
            }

            id = R.id.bottom_dv;
            View bottomDv = ViewBindings.findChildViewById(rootView, id);
            if (bottomDv == null) {
                break missingId;
            }

            id = R.id.bottom_rl;
            RelativeLayout bottomRl = ViewBindings.findChildViewById(rootView, id);
            if (bottomRl == null) {
                break missingId;
            }

            id = R.id.choose_btn;
            Button chooseBtn = ViewBindings.findChildViewById(rootView, id);
            if (chooseBtn == null) {
                break missingId;
            }

            id = R.id.close_iv;
            ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
            if (closeIv == null) {
                break missingId;
            }

            id = R.id.content_ll;
            ConstraintLayout contentLl = ViewBindings.findChildViewById(rootView, id);
            if (contentLl == null) {
                break missingId;
            }

            id = R.id.current_price_str_tv;
            AppCompatTextView currentPriceStrTv = ViewBindings.findChildViewById(rootView, id);
            if (currentPriceStrTv == null) {
                break missingId;
            }

            id = R.id.current_price_tv;
            AppCompatEditText currentPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (currentPriceTv == null) {
                break missingId;
            }

            id = R.id.current_price_v;
            View currentPriceV = ViewBindings.findChildViewById(rootView, id);
            if (currentPriceV == null) {
                break missingId;
            }

            id = R.id.current_symbol_2_tv;
            AppCompatTextView currentSymbol2Tv = ViewBindings.findChildViewById(rootView, id);
            if (currentSymbol2Tv == null) {
                break missingId;
            }

            id = R.id.current_symbol_3_tv;
            AppCompatTextView currentSymbol3Tv = ViewBindings.findChildViewById(rootView, id);
            if (currentSymbol3Tv == null) {
                break missingId;
            }

            id = R.id.current_symbol_tv;
            AppCompatTextView currentSymbolTv = ViewBindings.findChildViewById(rootView, id);
            if (currentSymbolTv == null) {
                break missingId;
            }

            id = R.id.current_weight_str_tv;
            AppCompatTextView currentWeightStrTv = ViewBindings.findChildViewById(rootView, id);
            if (currentWeightStrTv == null) {
                break missingId;
            }

            id = R.id.day_str_tv;
            AppCompatTextView dayStrTv = ViewBindings.findChildViewById(rootView, id);
            if (dayStrTv == null) {
                break missingId;
            }

            id = R.id.del_btn;
            Button delBtn = ViewBindings.findChildViewById(rootView, id);
            if (delBtn == null) {
                break missingId;
            }

            id = R.id.discount_price_tv;
            AppCompatTextView discountPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (discountPriceTv == null) {
                break missingId;
            }

            id = R.id.discount_rl;
            RelativeLayout discountRl = ViewBindings.findChildViewById(rootView, id);
            if (discountRl == null) {
                break missingId;
            }

            id = R.id.discount_str_tv;
            AppCompatTextView discountStrTv = ViewBindings.findChildViewById(rootView, id);
            if (discountStrTv == null) {
                break missingId;
            }

            id = R.id.discount_tv;
            AppCompatEditText discountTv = ViewBindings.findChildViewById(rootView, id);
            if (discountTv == null) {
                break missingId;
            }

            id = R.id.discount_v;
            View discountV = ViewBindings.findChildViewById(rootView, id);
            if (discountV == null) {
                break missingId;
            }

            id = R.id.get_weight_by_input_tv;
            AppCompatTextView getWeightByInputTv = ViewBindings.findChildViewById(rootView, id);
            if (getWeightByInputTv == null) {
                break missingId;
            }

            id = R.id.get_weight_by_scale_tv;
            AppCompatTextView getWeightByScaleTv = ViewBindings.findChildViewById(rootView, id);
            if (getWeightByScaleTv == null) {
                break missingId;
            }

            id = R.id.gift_header_ll;
            LinearLayout giftHeaderLl = ViewBindings.findChildViewById(rootView, id);
            if (giftHeaderLl == null) {
                break missingId;
            }

            id = R.id.gift_ll;
            RelativeLayout giftLl = ViewBindings.findChildViewById(rootView, id);
            if (giftLl == null) {
                break missingId;
            }

            id = R.id.gift_remark_iv;
            ImageView giftRemarkIv = ViewBindings.findChildViewById(rootView, id);
            if (giftRemarkIv == null) {
                break missingId;
            }

            id = R.id.gift_remark_ll;
            LinearLayout giftRemarkLl = ViewBindings.findChildViewById(rootView, id);
            if (giftRemarkLl == null) {
                break missingId;
            }

            id = R.id.gift_remark_tv;
            AppCompatTextView giftRemarkTv = ViewBindings.findChildViewById(rootView, id);
            if (giftRemarkTv == null) {
                break missingId;
            }

            id = R.id.gift_str_tv;
            AppCompatTextView giftStrTv = ViewBindings.findChildViewById(rootView, id);
            if (giftStrTv == null) {
                break missingId;
            }

            id = R.id.gift_tv;
            AppCompatEditText giftTv = ViewBindings.findChildViewById(rootView, id);
            if (giftTv == null) {
                break missingId;
            }

            id = R.id.gift_v;
            View giftV = ViewBindings.findChildViewById(rootView, id);
            if (giftV == null) {
                break missingId;
            }

            id = R.id.guider_choose_gd;
            StaticGridView guiderChooseGd = ViewBindings.findChildViewById(rootView, id);
            if (guiderChooseGd == null) {
                break missingId;
            }

            id = R.id.guider_choose_ll;
            RelativeLayout guiderChooseLl = ViewBindings.findChildViewById(rootView, id);
            if (guiderChooseLl == null) {
                break missingId;
            }

            id = R.id.guider_choose_tv;
            AppCompatTextView guiderChooseTv = ViewBindings.findChildViewById(rootView, id);
            if (guiderChooseTv == null) {
                break missingId;
            }

            id = R.id.guider_close_tv;
            AppCompatTextView guiderCloseTv = ViewBindings.findChildViewById(rootView, id);
            if (guiderCloseTv == null) {
                break missingId;
            }

            id = R.id.guider_iv;
            ImageView guiderIv = ViewBindings.findChildViewById(rootView, id);
            if (guiderIv == null) {
                break missingId;
            }

            id = R.id.guider_ll;
            LinearLayout guiderLl = ViewBindings.findChildViewById(rootView, id);
            if (guiderLl == null) {
                break missingId;
            }

            id = R.id.guider_rv;
            RecyclerView guiderRv = ViewBindings.findChildViewById(rootView, id);
            if (guiderRv == null) {
                break missingId;
            }

            id = R.id.guider_tv;
            AppCompatTextView guiderTv = ViewBindings.findChildViewById(rootView, id);
            if (guiderTv == null) {
                break missingId;
            }

            id = R.id.header_rl;
            RelativeLayout headerRl = ViewBindings.findChildViewById(rootView, id);
            if (headerRl == null) {
                break missingId;
            }

            id = R.id.keyboard_ll;
            LinearLayout keyboardLl = ViewBindings.findChildViewById(rootView, id);
            if (keyboardLl == null) {
                break missingId;
            }

            id = R.id.name_tv;
            AppCompatTextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.next_consume_et;
            AppCompatEditText nextConsumeEt = ViewBindings.findChildViewById(rootView, id);
            if (nextConsumeEt == null) {
                break missingId;
            }

            id = R.id.num_0;
            AppCompatTextView num0 = ViewBindings.findChildViewById(rootView, id);
            if (num0 == null) {
                break missingId;
            }

            id = R.id.num_1;
            AppCompatTextView num1 = ViewBindings.findChildViewById(rootView, id);
            if (num1 == null) {
                break missingId;
            }

            id = R.id.num_2;
            AppCompatTextView num2 = ViewBindings.findChildViewById(rootView, id);
            if (num2 == null) {
                break missingId;
            }

            id = R.id.num_3;
            AppCompatTextView num3 = ViewBindings.findChildViewById(rootView, id);
            if (num3 == null) {
                break missingId;
            }

            id = R.id.num_4;
            AppCompatTextView num4 = ViewBindings.findChildViewById(rootView, id);
            if (num4 == null) {
                break missingId;
            }

            id = R.id.num_5;
            AppCompatTextView num5 = ViewBindings.findChildViewById(rootView, id);
            if (num5 == null) {
                break missingId;
            }

            id = R.id.num_6;
            AppCompatTextView num6 = ViewBindings.findChildViewById(rootView, id);
            if (num6 == null) {
                break missingId;
            }

            id = R.id.num_7;
            AppCompatTextView num7 = ViewBindings.findChildViewById(rootView, id);
            if (num7 == null) {
                break missingId;
            }

            id = R.id.num_8;
            AppCompatTextView num8 = ViewBindings.findChildViewById(rootView, id);
            if (num8 == null) {
                break missingId;
            }

            id = R.id.num_9;
            AppCompatTextView num9 = ViewBindings.findChildViewById(rootView, id);
            if (num9 == null) {
                break missingId;
            }

            id = R.id.num_del;
            ImageView numDel = ViewBindings.findChildViewById(rootView, id);
            if (numDel == null) {
                break missingId;
            }

            id = R.id.num_dot;
            AppCompatTextView numDot = ViewBindings.findChildViewById(rootView, id);
            if (numDot == null) {
                break missingId;
            }

            id = R.id.original_price_tv;
            AppCompatTextView originalPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (originalPriceTv == null) {
                break missingId;
            }

            id = R.id.percent_str_tv;
            AppCompatTextView percentStrTv = ViewBindings.findChildViewById(rootView, id);
            if (percentStrTv == null) {
                break missingId;
            }

            id = R.id.pet_ll;
            LinearLayout petLl = ViewBindings.findChildViewById(rootView, id);
            if (petLl == null) {
                break missingId;
            }

            id = R.id.pet_remind_ll;
            View petRemindLl = ViewBindings.findChildViewById(rootView, id);
            if (petRemindLl == null) {
                break missingId;
            }

            id = R.id.pet_select_tv;
            AppCompatTextView petSelectTv = ViewBindings.findChildViewById(rootView, id);
            if (petSelectTv == null) {
                break missingId;
            }

            id = R.id.pet_selector_ll;
            RelativeLayout petSelectorLl = ViewBindings.findChildViewById(rootView, id);
            if (petSelectorLl == null) {
                break missingId;
            }

            id = R.id.pet_selector_tv;
            AppCompatTextView petSelectorTv = ViewBindings.findChildViewById(rootView, id);
            if (petSelectorTv == null) {
                break missingId;
            }

            id = R.id.picture_iv;
            NetworkImageView pictureIv = ViewBindings.findChildViewById(rootView, id);
            if (pictureIv == null) {
                break missingId;
            }

            id = R.id.product_detail_left_nsv;
            NestedScrollView productDetailLeftNsv = ViewBindings.findChildViewById(rootView, id);
            if (productDetailLeftNsv == null) {
                break missingId;
            }

            id = R.id.product_detail_right_ll;
            LinearLayout productDetailRightLl = ViewBindings.findChildViewById(rootView, id);
            if (productDetailRightLl == null) {
                break missingId;
            }

            id = R.id.product_package_rcv;
            RecyclerView productPackageRcv = ViewBindings.findChildViewById(rootView, id);
            if (productPackageRcv == null) {
                break missingId;
            }

            id = R.id.product_package_rl;
            RelativeLayout productPackageRl = ViewBindings.findChildViewById(rootView, id);
            if (productPackageRl == null) {
                break missingId;
            }

            id = R.id.qty2_tv;
            AppCompatEditText qty2Tv = ViewBindings.findChildViewById(rootView, id);
            if (qty2Tv == null) {
                break missingId;
            }

            id = R.id.qty3_tv;
            AppCompatEditText qty3Tv = ViewBindings.findChildViewById(rootView, id);
            if (qty3Tv == null) {
                break missingId;
            }

            id = R.id.qty_ll;
            RelativeLayout qtyLl = ViewBindings.findChildViewById(rootView, id);
            if (qtyLl == null) {
                break missingId;
            }

            id = R.id.qty_rv;
            LinearLayout qtyRv = ViewBindings.findChildViewById(rootView, id);
            if (qtyRv == null) {
                break missingId;
            }

            id = R.id.qty_str_tv;
            AppCompatTextView qtyStrTv = ViewBindings.findChildViewById(rootView, id);
            if (qtyStrTv == null) {
                break missingId;
            }

            id = R.id.question_iv;
            ImageView questionIv = ViewBindings.findChildViewById(rootView, id);
            if (questionIv == null) {
                break missingId;
            }

            id = R.id.remark_iv;
            ImageView remarkIv = ViewBindings.findChildViewById(rootView, id);
            if (remarkIv == null) {
                break missingId;
            }

            id = R.id.remark_ll;
            LinearLayout remarkLl = ViewBindings.findChildViewById(rootView, id);
            if (remarkLl == null) {
                break missingId;
            }

            id = R.id.remark_tv;
            AppCompatTextView remarkTv = ViewBindings.findChildViewById(rootView, id);
            if (remarkTv == null) {
                break missingId;
            }

            // No lookup here, so id keeps R.id.remark_tv but cannot trigger the missing-view path.
            // If the root is not a LinearLayout, this cast throws ClassCastException. That happens
            // only after every earlier lookup has succeeded; otherwise the NullPointerException is
            // raised first.
            LinearLayout rootCopy = (LinearLayout) rootView;

            // Lookups continue after the root cast. A root of the wrong type is therefore rejected
            // before the lookups from scale_rv onwards ever run.
            id = R.id.scale_rv;
            LinearLayout scaleRv = ViewBindings.findChildViewById(rootView, id);
            if (scaleRv == null) {
                break missingId;
            }

            id = R.id.specification_slv;
            StaticListView specificationSlv = ViewBindings.findChildViewById(rootView, id);
            if (specificationSlv == null) {
                break missingId;
            }

            id = R.id.specification_tv;
            AppCompatTextView specificationTv = ViewBindings.findChildViewById(rootView, id);
            if (specificationTv == null) {
                break missingId;
            }

            id = R.id.sub_iv;
            ImageView subIv = ViewBindings.findChildViewById(rootView, id);
            if (subIv == null) {
                break missingId;
            }

            id = R.id.sub_money_discount_rl;
            LinearLayout subMoneyDiscountRl = ViewBindings.findChildViewById(rootView, id);
            if (subMoneyDiscountRl == null) {
                break missingId;
            }

            id = R.id.sub_money_rl;
            RelativeLayout subMoneyRl = ViewBindings.findChildViewById(rootView, id);
            if (subMoneyRl == null) {
                break missingId;
            }

            id = R.id.sub_money_str_tv;
            AppCompatTextView subMoneyStrTv = ViewBindings.findChildViewById(rootView, id);
            if (subMoneyStrTv == null) {
                break missingId;
            }

            id = R.id.sub_money_tv;
            AppCompatEditText subMoneyTv = ViewBindings.findChildViewById(rootView, id);
            if (subMoneyTv == null) {
                break missingId;
            }

            id = R.id.sub_money_v;
            View subMoneyV = ViewBindings.findChildViewById(rootView, id);
            if (subMoneyV == null) {
                break missingId;
            }

            id = R.id.subtotal_str_tv;
            AppCompatTextView subtotalStrTv = ViewBindings.findChildViewById(rootView, id);
            if (subtotalStrTv == null) {
                break missingId;
            }

            id = R.id.subtotal_tv;
            AppCompatEditText subtotalTv = ViewBindings.findChildViewById(rootView, id);
            if (subtotalTv == null) {
                break missingId;
            }

            id = R.id.subtotal_v;
            View subtotalV = ViewBindings.findChildViewById(rootView, id);
            if (subtotalV == null) {
                break missingId;
            }

            id = R.id.symbol_tv;
            AppCompatTextView symbolTv = ViewBindings.findChildViewById(rootView, id);
            if (symbolTv == null) {
                break missingId;
            }

            id = R.id.tag_rcv;
            RecyclerView tagRcv = ViewBindings.findChildViewById(rootView, id);
            if (tagRcv == null) {
                break missingId;
            }

            id = R.id.title_ll;
            LinearLayout titleLl = ViewBindings.findChildViewById(rootView, id);
            if (titleLl == null) {
                break missingId;
            }

            id = R.id.unit_tv;
            AppCompatTextView unitTv = ViewBindings.findChildViewById(rootView, id);
            if (unitTv == null) {
                break missingId;
            }

            id = R.id.weight_gift_iv;
            ImageView weightGiftIv = ViewBindings.findChildViewById(rootView, id);
            if (weightGiftIv == null) {
                break missingId;
            }

            id = R.id.weight_gift_ll;
            LinearLayout weightGiftLl = ViewBindings.findChildViewById(rootView, id);
            if (weightGiftLl == null) {
                break missingId;
            }

            id = R.id.weight_gift_tv;
            AppCompatTextView weightGiftTv = ViewBindings.findChildViewById(rootView, id);
            if (weightGiftTv == null) {
                break missingId;
            }

            id = R.id.zoom_iv;
            ImageView zoomIv = ViewBindings.findChildViewById(rootView, id);
            if (zoomIv == null) {
                break missingId;
            }

            // Reached only when all lookups succeeded, so every argument is non-null. The second
            // cast of rootView cannot fail, because the same cast already succeeded when rootCopy
            // was set.
            return new FragmentProductDetailBinding((LinearLayout) rootView, addIv, arrowIv,
                    arrowIv2, baseUnitTv, batchLl, batchSelectTv, batchSelectorRl, bottomDv,
                    bottomRl, chooseBtn, closeIv, contentLl, currentPriceStrTv, currentPriceTv,
                    currentPriceV, currentSymbol2Tv, currentSymbol3Tv, currentSymbolTv,
                    currentWeightStrTv, dayStrTv, delBtn, discountPriceTv, discountRl,
                    discountStrTv, discountTv, discountV, getWeightByInputTv, getWeightByScaleTv,
                    giftHeaderLl, giftLl, giftRemarkIv, giftRemarkLl, giftRemarkTv, giftStrTv,
                    giftTv, giftV, guiderChooseGd, guiderChooseLl, guiderChooseTv, guiderCloseTv,
                    guiderIv, guiderLl, guiderRv, guiderTv, headerRl, keyboardLl, nameTv,
                    nextConsumeEt, num0, num1, num2, num3, num4, num5, num6, num7, num8, num9,
                    numDel, numDot, originalPriceTv, percentStrTv, petLl, petRemindLl, petSelectTv,
                    petSelectorLl, petSelectorTv, pictureIv, productDetailLeftNsv,
                    productDetailRightLl, productPackageRcv, productPackageRl, qty2Tv, qty3Tv,
                    qtyLl, qtyRv, qtyStrTv, questionIv, remarkIv, remarkLl, remarkTv, rootCopy,
                    scaleRv, specificationSlv, specificationTv, subIv, subMoneyDiscountRl,
                    subMoneyRl, subMoneyStrTv, subMoneyTv, subMoneyV, subtotalStrTv, subtotalTv,
                    subtotalV, symbolTv, tagRcv, titleLl, unitTv, weightGiftIv, weightGiftLl,
                    weightGiftTv, zoomIv);
        }
        // Turns the failing id into its full resource name for the message. For example, if add_iv
        // is found but arrow_iv is not, the block exits with id set to R.id.arrow_iv, and the
        // message names arrow_iv.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown on purpose, so callers see a missing required view as
        // that exception, carrying the resource name of the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent may be null only when attachToParent is false, because the attach step calls a method
     * on parent.
     */
    @NonNull
    public static FragmentProductDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated with attachToRoot false. Passing parent still lets the
        // root's layout_ attributes become LayoutParams suited to that parent; with a null parent
        // those attributes are dropped. Attaching happens in the next step instead, so inflate
        // always returns the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_product_detail, parent, false);
        if (attachToParent) {
            // Adds the root as the last child of parent. This requires a non-null parent; a null
            // parent here throws NullPointerException before bind runs.
            parent.addView(root);
        }
        // Binds the freshly inflated tree. Success depends on fragment_product_detail declaring
        // every id this class looks up, each with a compatible view type, and on its root being a
        // LinearLayout.
        return bind(root);
    }
}
