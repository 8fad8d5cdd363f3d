/*
 * Binds the title, the input TextView, the ten number buttons num0Btn to num9Btn, and the dot,
 * clear, close and confirm buttons of the dialog_product_finish_by_qty layout. Both inflate
 * overloads end in bind, which locates all sixteen views before calling the constructor, so a
 * binding is only created when every view is present. Otherwise bind throws NullPointerException
 * naming the first view not found. The constructor only stores the references, and getRoot returns
 * the LinearLayout root.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Binds the views of the dialog_product_finish_by_qty layout. */
public final class DialogProductFinishByQtyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are declared in alphabetical order of their ids, which is also the order in which bind
   * checks them.
   */
  @NonNull
  public final TextView clearBtn;

  @NonNull
  public final TextView closeBtn;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final TextView dotBtn;

  @NonNull
  public final TextView inputTv;

  /**
   * num0Btn through num9Btn are ten separate fields, one per id from num0_btn to num9_btn; no
   * array groups them.
   */
  @NonNull
  public final TextView num0Btn;

  @NonNull
  public final TextView num1Btn;

  @NonNull
  public final TextView num2Btn;

  @NonNull
  public final TextView num3Btn;

  @NonNull
  public final TextView num4Btn;

  @NonNull
  public final TextView num5Btn;

  @NonNull
  public final TextView num6Btn;

  @NonNull
  public final TextView num7Btn;

  @NonNull
  public final TextView num8Btn;

  @NonNull
  public final TextView num9Btn;

  @NonNull
  public final TextView titleTv;

  /**
   * Parameters arrive in the order bind found them; the constructor is private, so only bind can
   * call it, and only after its null checks.
   */
  private DialogProductFinishByQtyBinding(@NonNull LinearLayout rootView, @NonNull TextView clearBtn, @NonNull TextView closeBtn, @NonNull TextView confirmBtn, @NonNull TextView dotBtn, @NonNull TextView inputTv, @NonNull TextView num0Btn, @NonNull TextView num1Btn, @NonNull TextView num2Btn, @NonNull TextView num3Btn, @NonNull TextView num4Btn, @NonNull TextView num5Btn, @NonNull TextView num6Btn, @NonNull TextView num7Btn, @NonNull TextView num8Btn, @NonNull TextView num9Btn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.closeBtn = closeBtn;
    this.confirmBtn = confirmBtn;
    this.dotBtn = dotBtn;
    this.inputTv = inputTv;
    this.num0Btn = num0Btn;
    this.num1Btn = num1Btn;
    this.num2Btn = num2Btn;
    this.num3Btn = num3Btn;
    this.num4Btn = num4Btn;
    this.num5Btn = num5Btn;
    this.num6Btn = num6Btn;
    this.num7Btn = num7Btn;
    this.num8Btn = num8Btn;
    this.num9Btn = num9Btn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductFinishByQtyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductFinishByQtyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, lets the inflater create layout params for the root; attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_product_finish_by_qty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductFinishByQtyBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so when a break leaves the block it still holds the id
    // that failed.
    int id;
    // Every failed lookup breaks out of this labelled block, skipping the return and landing on
    // the error code; reaching the return means all sixteen views were found.
    missingId: {
      id = R.id.clear_btn;
      // findChildViewById searches below the root but never the root itself. It yields null for a
      // root that is not a ViewGroup, which sends control to the error path on this first lookup.
      TextView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      TextView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.dot_btn;
      TextView dotBtn = ViewBindings.findChildViewById(rootView, id);
      if (dotBtn == null) {
        break missingId;
      }

      id = R.id.input_tv;
      TextView inputTv = ViewBindings.findChildViewById(rootView, id);
      if (inputTv == null) {
        break missingId;
      }

      id = R.id.num0_btn;
      TextView num0Btn = ViewBindings.findChildViewById(rootView, id);
      if (num0Btn == null) {
        break missingId;
      }

      id = R.id.num1_btn;
      TextView num1Btn = ViewBindings.findChildViewById(rootView, id);
      if (num1Btn == null) {
        break missingId;
      }

      id = R.id.num2_btn;
      TextView num2Btn = ViewBindings.findChildViewById(rootView, id);
      if (num2Btn == null) {
        break missingId;
      }

      id = R.id.num3_btn;
      TextView num3Btn = ViewBindings.findChildViewById(rootView, id);
      if (num3Btn == null) {
        break missingId;
      }

      id = R.id.num4_btn;
      TextView num4Btn = ViewBindings.findChildViewById(rootView, id);
      if (num4Btn == null) {
        break missingId;
      }

      id = R.id.num5_btn;
      TextView num5Btn = ViewBindings.findChildViewById(rootView, id);
      if (num5Btn == null) {
        break missingId;
      }

      id = R.id.num6_btn;
      TextView num6Btn = ViewBindings.findChildViewById(rootView, id);
      if (num6Btn == null) {
        break missingId;
      }

      id = R.id.num7_btn;
      TextView num7Btn = ViewBindings.findChildViewById(rootView, id);
      if (num7Btn == null) {
        break missingId;
      }

      id = R.id.num8_btn;
      TextView num8Btn = ViewBindings.findChildViewById(rootView, id);
      if (num8Btn == null) {
        break missingId;
      }

      id = R.id.num9_btn;
      TextView num9Btn = ViewBindings.findChildViewById(rootView, id);
      if (num9Btn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all lookups succeed, so a wrong root type
      // surfaces here as ClassCastException rather than as a missing view.
      return new DialogProductFinishByQtyBinding((LinearLayout) rootView, clearBtn, closeBtn, confirmBtn, dotBtn, inputTv, num0Btn, num1Btn, num2Btn, num3Btn, num4Btn, num5Btn, num6Btn, num7Btn, num8Btn, num9Btn, titleTv);
    }
    // Worked case: with dot_btn and num5_btn both missing, dot_btn is checked fourth and breaks
    // first. The message therefore names dot_btn, and num5_btn is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
