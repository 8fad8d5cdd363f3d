/*
 * Binds the views of the activity_main_food_v2 layout to typed, final fields, so callers can reach
 * them without repeated lookups. Control enters through inflate, which builds the view tree from
 * the layout resource and may attach it to a parent, then hands the tree to bind. bind looks up
 * each required child by ID in a fixed order. Only when every lookup succeeds does it pass all of
 * them to the private constructor, which stores them. One missing view stops the lookups and
 * raises an exception naming that view's resource, so a returned instance never holds a null
 * field.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Holds one final reference per required view plus the root. Instances come only from bind, so
 * every field is set once at construction and never reassigned.
 */
public final class ActivityMainFoodV2Binding implements ViewBinding {
  /**
   * The inflated layout's top-level view. bind fills it by casting rootView to RelativeLayout, so
   * the layout's root element must be that type.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout aiCameraFl;

  @NonNull
  public final TextView allDishTv;

  @NonNull
  public final TextView allDishTv2;

  @NonNull
  public final TextView backTv;

  @NonNull
  public final FrameLayout contentLl;

  /**
   * Declared as plain View, so finish_panel_div binds whatever view class the layout uses for it,
   * with no narrower type demanded.
   */
  @NonNull
  public final View finishPanelDiv;

  @NonNull
  public final LinearLayout finishPanelLl;

  @NonNull
  public final LinearLayout fullScreenLl;

  @NonNull
  public final LinearLayout fullScreenNullLl;

  /**
   * The full-screen views come as a container, a *NullLl layout and a RecyclerView, the same shape
   * that recurs for the store and take-out views below.
   */
  @NonNull
  public final RecyclerView fullScreenRv;

  @NonNull
  public final TextView goPopSettingBadgeTv;

  @NonNull
  public final ImageView goPopSettingIconIv;

  @NonNull
  public final FrameLayout goPopSettingIv;

  @NonNull
  public final ImageView keyWordClearIv;

  @NonNull
  public final EditText keyWordEt;

  @NonNull
  public final LinearLayout keyWordLl;

  @NonNull
  public final TextView orderTypeStoreCountTv;

  @NonNull
  public final TextView orderTypeTakeOutCountTv;

  /**
   * Unlike the other fields, this one's name does not follow its view ID, so searching the layout
   * by the field name will not find the view; its lookup in bind shows the ID actually used.
   */
  @NonNull
  public final ImageView brandIv;

  @NonNull
  public final RecyclerView processRv;

  @NonNull
  public final LinearLayout productStatueHideSpaceLl;

  @NonNull
  public final LinearLayout productStatueLl;

  @NonNull
  public final TextView regHostClientTv;

  @NonNull
  public final LinearLayout showByOrderTypeLl;

  @NonNull
  public final TextView stationNameTv;

  /**
   * The status views come in pairs of a count TextView and a LinearLayout, bound from IDs of the
   * form status_*_count_tv and status_*_ll.
   */
  @NonNull
  public final TextView statusChaoCountTv;

  @NonNull
  public final LinearLayout statusChaoLl;

  @NonNull
  public final TextView statusCuiCountTv;

  @NonNull
  public final LinearLayout statusCuiLl;

  @NonNull
  public final TextView statusDengCountTv;

  @NonNull
  public final LinearLayout statusDengLl;

  @NonNull
  public final TextView statusJiaCountTv;

  @NonNull
  public final LinearLayout statusJiaLl;

  @NonNull
  public final TextView statusQiCountTv;

  @NonNull
  public final LinearLayout statusQiLl;

  @NonNull
  public final LinearLayout storeNullLl;

  @NonNull
  public final LinearLayout storePageLeftLl;

  @NonNull
  public final LinearLayout storePageRightLl;

  /**
   * The store views are a list, a *NullLl layout and left and right page layouts, mirrored one for
   * one by the four take-out fields that follow.
   */
  @NonNull
  public final RecyclerView storeRv;

  @NonNull
  public final LinearLayout takeOutNullLl;

  @NonNull
  public final LinearLayout takeOutPageLeftLl;

  @NonNull
  public final LinearLayout takeOutPageRightLl;

  @NonNull
  public final RecyclerView takeOutRv;

  @NonNull
  public final View anchorView;

  @NonNull
  public final View bottomBar;

  @NonNull
  public final View finishHeader;

  @NonNull
  public final View finishList;

  @NonNull
  public final View menuBtn;

  @NonNull
  public final View prepareActions;

  @NonNull
  public final View prepareFilter;

  @NonNull
  public final View prepareHeader;

  @NonNull
  public final View prepareList;

  @NonNull
  public final View prepareToolbar;

  @NonNull
  public final View refreshBtn;

  @NonNull
  public final View secondaryBtn;

  @NonNull
  public final View startBtn;

  @NonNull
  public final View stopBtn;

  /**
   * Private and free of checks: it relies on bind having found every view, because bind throws
   * before reaching this call if any lookup fails. Several parameters share a type, so argument
   * order must match the call in bind exactly; swapping two would still compile and bind the wrong
   * view.
   */
  private ActivityMainFoodV2Binding(@NonNull RelativeLayout root, @NonNull FrameLayout aiCameraFl,
      @NonNull TextView allDishTv, @NonNull TextView allDishTv2, @NonNull TextView backTv,
      @NonNull FrameLayout contentLl, @NonNull View finishPanelDiv,
      @NonNull LinearLayout finishPanelLl, @NonNull LinearLayout fullScreenLl,
      @NonNull LinearLayout fullScreenNullLl, @NonNull RecyclerView fullScreenRv,
      @NonNull TextView goPopSettingBadgeTv, @NonNull ImageView goPopSettingIconIv,
      @NonNull FrameLayout goPopSettingIv, @NonNull ImageView keyWordClearIv,
      @NonNull EditText keyWordEt, @NonNull LinearLayout keyWordLl,
      @NonNull TextView orderTypeStoreCountTv, @NonNull TextView orderTypeTakeOutCountTv,
      @NonNull ImageView brandIv, @NonNull RecyclerView processRv,
      @NonNull LinearLayout productStatueHideSpaceLl, @NonNull LinearLayout productStatueLl,
      @NonNull TextView regHostClientTv, @NonNull LinearLayout showByOrderTypeLl,
      @NonNull TextView stationNameTv, @NonNull TextView statusChaoCountTv,
      @NonNull LinearLayout statusChaoLl, @NonNull TextView statusCuiCountTv,
      @NonNull LinearLayout statusCuiLl, @NonNull TextView statusDengCountTv,
      @NonNull LinearLayout statusDengLl, @NonNull TextView statusJiaCountTv,
      @NonNull LinearLayout statusJiaLl, @NonNull TextView statusQiCountTv,
      @NonNull LinearLayout statusQiLl, @NonNull LinearLayout storeNullLl,
      @NonNull LinearLayout storePageLeftLl, @NonNull LinearLayout storePageRightLl,
      @NonNull RecyclerView storeRv, @NonNull LinearLayout takeOutNullLl,
      @NonNull LinearLayout takeOutPageLeftLl, @NonNull LinearLayout takeOutPageRightLl,
      @NonNull RecyclerView takeOutRv,
      @NonNull View anchorView,
      @NonNull View bottomBar,
      @NonNull View finishHeader,
      @NonNull View finishList,
      @NonNull View menuBtn,
      @NonNull View prepareActions,
      @NonNull View prepareFilter,
      @NonNull View prepareHeader,
      @NonNull View prepareList,
      @NonNull View prepareToolbar,
      @NonNull View refreshBtn,
      @NonNull View secondaryBtn,
      @NonNull View startBtn,
      @NonNull View stopBtn) {
    this.root = root;
    this.aiCameraFl = aiCameraFl;
    this.allDishTv = allDishTv;
    this.allDishTv2 = allDishTv2;
    this.backTv = backTv;
    this.contentLl = contentLl;
    this.finishPanelDiv = finishPanelDiv;
    this.finishPanelLl = finishPanelLl;
    this.fullScreenLl = fullScreenLl;
    this.fullScreenNullLl = fullScreenNullLl;
    this.fullScreenRv = fullScreenRv;
    this.goPopSettingBadgeTv = goPopSettingBadgeTv;
    this.goPopSettingIconIv = goPopSettingIconIv;
    this.goPopSettingIv = goPopSettingIv;
    this.keyWordClearIv = keyWordClearIv;
    this.keyWordEt = keyWordEt;
    this.keyWordLl = keyWordLl;
    this.orderTypeStoreCountTv = orderTypeStoreCountTv;
    this.orderTypeTakeOutCountTv = orderTypeTakeOutCountTv;
    this.brandIv = brandIv;
    this.processRv = processRv;
    this.productStatueHideSpaceLl = productStatueHideSpaceLl;
    this.productStatueLl = productStatueLl;
    this.regHostClientTv = regHostClientTv;
    this.showByOrderTypeLl = showByOrderTypeLl;
    this.stationNameTv = stationNameTv;
    this.statusChaoCountTv = statusChaoCountTv;
    this.statusChaoLl = statusChaoLl;
    this.statusCuiCountTv = statusCuiCountTv;
    this.statusCuiLl = statusCuiLl;
    this.statusDengCountTv = statusDengCountTv;
    this.statusDengLl = statusDengLl;
    this.statusJiaCountTv = statusJiaCountTv;
    this.statusJiaLl = statusJiaLl;
    this.statusQiCountTv = statusQiCountTv;
    this.statusQiLl = statusQiLl;
    this.storeNullLl = storeNullLl;
    this.storePageLeftLl = storePageLeftLl;
    this.storePageRightLl = storePageRightLl;
    this.storeRv = storeRv;
    this.takeOutNullLl = takeOutNullLl;
    this.takeOutPageLeftLl = takeOutPageLeftLl;
    this.takeOutPageRightLl = takeOutPageRightLl;
    this.takeOutRv = takeOutRv;
    this.anchorView = anchorView;
    this.bottomBar = bottomBar;
    this.finishHeader = finishHeader;
    this.finishList = finishList;
    this.menuBtn = menuBtn;
    this.prepareActions = prepareActions;
    this.prepareFilter = prepareFilter;
    this.prepareHeader = prepareHeader;
    this.prepareList = prepareList;
    this.prepareToolbar = prepareToolbar;
    this.refreshBtn = refreshBtn;
    this.secondaryBtn = secondaryBtn;
    this.startBtn = startBtn;
    this.stopBtn = stopBtn;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers get the concrete root
   * type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * With no parent the inflater has nothing to resolve the root element's layout_ attributes
   * against, so the root's own layout parameters are not applied until someone adds it to a
   * container.
   */
  @NonNull
  public static ActivityMainFoodV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only to build layout parameters and never lets the inflater attach; attaching,
   * when asked for, is done by hand afterward. attachToParent set to true needs a non-null parent,
   * because addView is called on it directly.
   */
  @NonNull
  public static ActivityMainFoodV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent. bind needs that
    // root, since with true the lookups and the RelativeLayout cast would run on parent.
    View root = inflater.inflate(R.layout.activity_main_food_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is absent the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a RelativeLayout containing all required IDs, not only
   * trees built by inflate.
   */
  @NonNull
  public static ActivityMainFoodV2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below, with id still
    // holding the ID that failed; only a full pass reaches the return inside. Example: if back_tv
    // is absent, the checks for ai_camera_fl, all_dish_tv and all_dish_tv2 pass, id is set to
    // back_tv, that lookup returns null, the break fires and the later views are never searched.
    missingId: {
      // Lookups run in alphabetical order of ID name. When several views are absent, this order
      // decides which one the exception reports.
      id = R.id.ai_camera_fl;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // ID. The result is assigned to a typed local, so a view of an incompatible class fails with
      // ClassCastException, not with the missing-view message.
      FrameLayout aiCameraFl = ViewBindings.findChildViewById(rootView, id);
      if (aiCameraFl == null) {
        break missingId;
      }

      id = R.id.all_dish_tv;
      TextView allDishTv = ViewBindings.findChildViewById(rootView, id);
      if (allDishTv == null) {
        break missingId;
      }

      id = R.id.all_dish_tv2;
      TextView allDishTv2 = ViewBindings.findChildViewById(rootView, id);
      if (allDishTv2 == null) {
        break missingId;
      }

      id = R.id.back_tv;
      TextView backTv = ViewBindings.findChildViewById(rootView, id);
      if (backTv == null) {
        break missingId;
      }

      id = R.id.content_ll;
      FrameLayout contentLl = ViewBindings.findChildViewById(rootView, id);
      if (contentLl == null) {
        break missingId;
      }

      id = R.id.finish_panel_div;
      View finishPanelDiv = ViewBindings.findChildViewById(rootView, id);
      if (finishPanelDiv == null) {
        break missingId;
      }

      id = R.id.finish_panel_ll;
      LinearLayout finishPanelLl = ViewBindings.findChildViewById(rootView, id);
      if (finishPanelLl == null) {
        break missingId;
      }

      id = R.id.full_screen_ll;
      LinearLayout fullScreenLl = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenLl == null) {
        break missingId;
      }

      id = R.id.full_screen_null_ll;
      LinearLayout fullScreenNullLl = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenNullLl == null) {
        break missingId;
      }

      id = R.id.full_screen_rv;
      RecyclerView fullScreenRv = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenRv == null) {
        break missingId;
      }

      id = R.id.go_pop_setting_badge_tv;
      TextView goPopSettingBadgeTv = ViewBindings.findChildViewById(rootView, id);
      if (goPopSettingBadgeTv == null) {
        break missingId;
      }

      id = R.id.go_pop_setting_icon_iv;
      ImageView goPopSettingIconIv = ViewBindings.findChildViewById(rootView, id);
      if (goPopSettingIconIv == null) {
        break missingId;
      }

      id = R.id.go_pop_setting_iv;
      FrameLayout goPopSettingIv = ViewBindings.findChildViewById(rootView, id);
      if (goPopSettingIv == null) {
        break missingId;
      }

      id = R.id.key_word_clear_iv;
      ImageView keyWordClearIv = ViewBindings.findChildViewById(rootView, id);
      if (keyWordClearIv == null) {
        break missingId;
      }

      id = R.id.key_word_et;
      EditText keyWordEt = ViewBindings.findChildViewById(rootView, id);
      if (keyWordEt == null) {
        break missingId;
      }

      id = R.id.key_word_ll;
      LinearLayout keyWordLl = ViewBindings.findChildViewById(rootView, id);
      if (keyWordLl == null) {
        break missingId;
      }

      id = R.id.order_type_store_count_tv;
      TextView orderTypeStoreCountTv = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeStoreCountTv == null) {
        break missingId;
      }

      id = R.id.order_type_take_out_count_tv;
      TextView orderTypeTakeOutCountTv = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeTakeOutCountTv == null) {
        break missingId;
      }

      // This ID's name differs from the field it fills. Editing the layout ID means editing this
      // line, and renaming the field does not affect the lookup.
      id = R.id.valririo_iv;
      ImageView brandIv = ViewBindings.findChildViewById(rootView, id);
      if (brandIv == null) {
        break missingId;
      }

      id = R.id.process_rv;
      RecyclerView processRv = ViewBindings.findChildViewById(rootView, id);
      if (processRv == null) {
        break missingId;
      }

      id = R.id.product_statue_hide_space_ll;
      LinearLayout productStatueHideSpaceLl = ViewBindings.findChildViewById(rootView, id);
      if (productStatueHideSpaceLl == null) {
        break missingId;
      }

      id = R.id.product_statue_ll;
      LinearLayout productStatueLl = ViewBindings.findChildViewById(rootView, id);
      if (productStatueLl == null) {
        break missingId;
      }

      id = R.id.reg_host_client_tv;
      TextView regHostClientTv = ViewBindings.findChildViewById(rootView, id);
      if (regHostClientTv == null) {
        break missingId;
      }

      id = R.id.show_by_order_type_ll;
      LinearLayout showByOrderTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (showByOrderTypeLl == null) {
        break missingId;
      }

      id = R.id.station_name_tv;
      TextView stationNameTv = ViewBindings.findChildViewById(rootView, id);
      if (stationNameTv == null) {
        break missingId;
      }

      id = R.id.status_chao_count_tv;
      TextView statusChaoCountTv = ViewBindings.findChildViewById(rootView, id);
      if (statusChaoCountTv == null) {
        break missingId;
      }

      id = R.id.status_chao_ll;
      LinearLayout statusChaoLl = ViewBindings.findChildViewById(rootView, id);
      if (statusChaoLl == null) {
        break missingId;
      }

      id = R.id.status_cui_count_tv;
      TextView statusCuiCountTv = ViewBindings.findChildViewById(rootView, id);
      if (statusCuiCountTv == null) {
        break missingId;
      }

      id = R.id.status_cui_ll;
      LinearLayout statusCuiLl = ViewBindings.findChildViewById(rootView, id);
      if (statusCuiLl == null) {
        break missingId;
      }

      id = R.id.status_deng_count_tv;
      TextView statusDengCountTv = ViewBindings.findChildViewById(rootView, id);
      if (statusDengCountTv == null) {
        break missingId;
      }

      id = R.id.status_deng_ll;
      LinearLayout statusDengLl = ViewBindings.findChildViewById(rootView, id);
      if (statusDengLl == null) {
        break missingId;
      }

      id = R.id.status_jia_count_tv;
      TextView statusJiaCountTv = ViewBindings.findChildViewById(rootView, id);
      if (statusJiaCountTv == null) {
        break missingId;
      }

      id = R.id.status_jia_ll;
      LinearLayout statusJiaLl = ViewBindings.findChildViewById(rootView, id);
      if (statusJiaLl == null) {
        break missingId;
      }

      id = R.id.status_qi_count_tv;
      TextView statusQiCountTv = ViewBindings.findChildViewById(rootView, id);
      if (statusQiCountTv == null) {
        break missingId;
      }

      id = R.id.status_qi_ll;
      LinearLayout statusQiLl = ViewBindings.findChildViewById(rootView, id);
      if (statusQiLl == null) {
        break missingId;
      }

      id = R.id.store_null_ll;
      LinearLayout storeNullLl = ViewBindings.findChildViewById(rootView, id);
      if (storeNullLl == null) {
        break missingId;
      }

      id = R.id.store_page_left_ll;
      LinearLayout storePageLeftLl = ViewBindings.findChildViewById(rootView, id);
      if (storePageLeftLl == null) {
        break missingId;
      }

      id = R.id.store_page_right_ll;
      LinearLayout storePageRightLl = ViewBindings.findChildViewById(rootView, id);
      if (storePageRightLl == null) {
        break missingId;
      }

      id = R.id.store_rv;
      RecyclerView storeRv = ViewBindings.findChildViewById(rootView, id);
      if (storeRv == null) {
        break missingId;
      }

      id = R.id.take_out_null_ll;
      LinearLayout takeOutNullLl = ViewBindings.findChildViewById(rootView, id);
      if (takeOutNullLl == null) {
        break missingId;
      }

      id = R.id.take_out_page_left_ll;
      LinearLayout takeOutPageLeftLl = ViewBindings.findChildViewById(rootView, id);
      if (takeOutPageLeftLl == null) {
        break missingId;
      }

      id = R.id.take_out_page_right_ll;
      LinearLayout takeOutPageRightLl = ViewBindings.findChildViewById(rootView, id);
      if (takeOutPageRightLl == null) {
        break missingId;
      }

      // Final lookup: getting past this check means every required view was found, and id is no
      // longer used.
      id = R.id.take_out_rv;
      RecyclerView takeOutRv = ViewBindings.findChildViewById(rootView, id);
      if (takeOutRv == null) {
        break missingId;
      }

      id = R.id.anchor_view;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.finish_header;
      View finishHeader = ViewBindings.findChildViewById(rootView, id);
      if (finishHeader == null) {
        break missingId;
      }

      id = R.id.finish_list;
      View finishList = ViewBindings.findChildViewById(rootView, id);
      if (finishList == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      View menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.prepare_actions;
      View prepareActions = ViewBindings.findChildViewById(rootView, id);
      if (prepareActions == null) {
        break missingId;
      }

      id = R.id.prepare_filter;
      View prepareFilter = ViewBindings.findChildViewById(rootView, id);
      if (prepareFilter == null) {
        break missingId;
      }

      id = R.id.prepare_header;
      View prepareHeader = ViewBindings.findChildViewById(rootView, id);
      if (prepareHeader == null) {
        break missingId;
      }

      id = R.id.prepare_list;
      View prepareList = ViewBindings.findChildViewById(rootView, id);
      if (prepareList == null) {
        break missingId;
      }

      id = R.id.prepare_toolbar;
      View prepareToolbar = ViewBindings.findChildViewById(rootView, id);
      if (prepareToolbar == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      View refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.secondary_btn;
      View secondaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (secondaryBtn == null) {
        break missingId;
      }

      id = R.id.start_btn;
      View startBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBtn == null) {
        break missingId;
      }

      id = R.id.stop_btn;
      View stopBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout. That check comes last,
      // after all child lookups have already succeeded.
      return new ActivityMainFoodV2Binding((RelativeLayout) rootView, aiCameraFl, allDishTv,
          allDishTv2, backTv, contentLl, finishPanelDiv, finishPanelLl, fullScreenLl,
          fullScreenNullLl, fullScreenRv, goPopSettingBadgeTv, goPopSettingIconIv, goPopSettingIv,
          keyWordClearIv, keyWordEt, keyWordLl, orderTypeStoreCountTv, orderTypeTakeOutCountTv,
          brandIv, processRv, productStatueHideSpaceLl, productStatueLl, regHostClientTv,
          showByOrderTypeLl, stationNameTv, statusChaoCountTv, statusChaoLl, statusCuiCountTv,
          statusCuiLl, statusDengCountTv, statusDengLl, statusJiaCountTv, statusJiaLl,
          statusQiCountTv, statusQiLl, storeNullLl, storePageLeftLl, storePageRightLl, storeRv,
          takeOutNullLl, takeOutPageLeftLl, takeOutPageRightLl, takeOutRv, anchorView, bottomBar, finishHeader, finishList, menuBtn, prepareActions, prepareFilter, prepareHeader, prepareList, prepareToolbar, refreshBtn, secondaryBtn, startBtn, stopBtn);
    }
    // getResourceName gives the full package:type/entry form. So a missing take_out_rv yields a
    // message ending in that ID's entry name, qualified by its package and the id type.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of inflate and bind need no try block. The message is the
    // fixed prefix joined to the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
