/*
 * Binds the quantity row layout: an option name, an icon named ivCloe, minus and plus icons around
 * an editable quantity field, and a total price text. inflate builds the tree and passes it to
 * bind, which requires all six children before creating the binding. No listeners or text are set
 * here; the binding only hands out the views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/quantity.xml, in the form the build tools generate. */
public final class QuantityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvOptionName;

  @NonNull
  public final ImageView ivCloe;

  @NonNull
  public final ImageView ivMinus;

  /**
   * Bound from the id optionEditText, not an id that matches the field name, so renaming that id
   * in the layout changes this lookup.
   */
  @NonNull
  public final AppCompatEditText etQuantity;

  @NonNull
  public final ImageView ivPlus;

  @NonNull
  public final TextView tvTotalPrice;

  private QuantityBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvOptionName, @NonNull ImageView ivCloe, @NonNull ImageView ivMinus, @NonNull AppCompatEditText etQuantity, @NonNull ImageView ivPlus, @NonNull TextView tvTotalPrice) {
    this.rootView = rootView;
    this.tvOptionName = tvOptionName;
    this.ivCloe = ivCloe;
    this.ivMinus = ivMinus;
    this.etQuantity = etQuantity;
    this.ivPlus = ivPlus;
    this.tvTotalPrice = tvTotalPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuantityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters; a true attachToParent needs a non-null parent for
   * addView.
   */
  @NonNull
  public static QuantityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order from tv_option_name to tv_total_price; when several views are
   * absent, the first in that order is the one reported.
   */
  @NonNull
  public static QuantityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_option_name;
      TextView tvOptionName = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionName == null) {
        break missingId;
      }

      id = R.id.iv_cloe;
      ImageView ivCloe = ViewBindings.findChildViewById(rootView, id);
      if (ivCloe == null) {
        break missingId;
      }

      id = R.id.iv_minus;
      ImageView ivMinus = ViewBindings.findChildViewById(rootView, id);
      if (ivMinus == null) {
        break missingId;
      }

      // If a view with this id is not an AppCompatEditText, the assignment fails with
      // ClassCastException instead of the missing-view error.
      id = R.id.optionEditText;
      AppCompatEditText etQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etQuantity == null) {
        break missingId;
      }

      id = R.id.iv_plus;
      ImageView ivPlus = ViewBindings.findChildViewById(rootView, id);
      if (ivPlus == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      return new QuantityBinding((ConstraintLayout) rootView, tvOptionName, ivCloe, ivMinus, etQuantity, ivPlus, tvTotalPrice);
    }
    // Converts the stored id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
