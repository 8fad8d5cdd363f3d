/*
 * Binds the cashier and time labels and the three process-type choices of the
 * activity_select_process_type layout. Both inflate overloads funnel into bind, which looks up
 * every view before calling the constructor, so a partly filled binding never exists. A missing
 * view ends in a NullPointerException that names its resource. The constructor only stores what
 * bind found, and getRoot returns the LinearLayout root.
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

/** Binds the views of the activity_select_process_type layout. */
public final class ActivitySelectProcessTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cashierTv;

  @NonNull
  public final TextView processTypeOneBtn;

  @NonNull
  public final TextView processTypeTwoBtn;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final TextView wholeOrderBtn;

  private ActivitySelectProcessTypeBinding(@NonNull LinearLayout rootView, @NonNull TextView cashierTv, @NonNull TextView processTypeOneBtn, @NonNull TextView processTypeTwoBtn, @NonNull TextView timeTv, @NonNull TextView wholeOrderBtn) {
    this.rootView = rootView;
    this.cashierTv = cashierTv;
    this.processTypeOneBtn = processTypeOneBtn;
    this.processTypeTwoBtn = processTypeTwoBtn;
    this.timeTv = timeTv;
    this.wholeOrderBtn = wholeOrderBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectProcessTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectProcessTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view by hand keeps parent available for layout params
    // while attachment is decided here; attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_select_process_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectProcessTypeBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was not found.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code below; the return
    // inside is reached only when all five lookups succeed.
    missingId: {
      id = R.id.cashier_tv;
      // ViewBindings.findChildViewById searches the root's children and their descendants but not
      // the root itself, and it returns null for a root that is not a ViewGroup.
      TextView cashierTv = ViewBindings.findChildViewById(rootView, id);
      if (cashierTv == null) {
        break missingId;
      }

      id = R.id.process_type_one_btn;
      TextView processTypeOneBtn = ViewBindings.findChildViewById(rootView, id);
      if (processTypeOneBtn == null) {
        break missingId;
      }

      id = R.id.process_type_two_btn;
      TextView processTypeTwoBtn = ViewBindings.findChildViewById(rootView, id);
      if (processTypeTwoBtn == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.whole_order_btn;
      TextView wholeOrderBtn = ViewBindings.findChildViewById(rootView, id);
      if (wholeOrderBtn == null) {
        break missingId;
      }

      return new ActivitySelectProcessTypeBinding((LinearLayout) rootView, cashierTv, processTypeOneBtn, processTypeTwoBtn, timeTv, wholeOrderBtn);
    }
    // Worked case: if cashier_tv is found but process_type_one_btn is not, id was last set to
    // process_type_one_btn. The message then ends with that view's resource name, and the later
    // views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
