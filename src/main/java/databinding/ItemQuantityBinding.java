/*
 * Binds item_quantity: a ConstraintLayout root with a minus ImageView, an AppCompatEditText and a
 * plus ImageView. Inflation runs detached, attaches on request and always ends in bind, which
 * resolves the three ids in order and either returns the binding or throws NullPointerException
 * naming the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/item_quantity.xml, in the form the build tools generate. */
public final class ItemQuantityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMinus;

  /**
   * Bound from id optionEditText, so the field name does not follow the layout id; search the
   * layout for optionEditText, not et_quantity.
   */
  @NonNull
  public final AppCompatEditText etQuantity;

  @NonNull
  public final ImageView ivPlus;

  private ItemQuantityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMinus, @NonNull AppCompatEditText etQuantity, @NonNull ImageView ivPlus) {
    this.rootView = rootView;
    this.ivMinus = ivMinus;
    this.etQuantity = etQuantity;
    this.ivPlus = ivPlus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuantityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuantityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflate so the parent only lends layout params; attaching is done by the check
    // below.
    View root = inflater.inflate(R.layout.item_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuantityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_minus;
      ImageView ivMinus = ViewBindings.findChildViewById(rootView, id);
      if (ivMinus == null) {
        break missingId;
      }

      // Example: with iv_minus present and optionEditText absent, the block breaks here and the
      // message names optionEditText, before iv_plus is tried.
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

      // Cast root to ConstraintLayout; other root types throw ClassCastException.
      return new ItemQuantityBinding((ConstraintLayout) rootView, ivMinus, etQuantity, ivPlus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
