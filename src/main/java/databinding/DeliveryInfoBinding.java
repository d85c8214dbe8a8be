/*
 * Exposes the delivery_info layout as a binding object: a ConstraintLayout root plus eleven
 * children, eight TextViews for purchase quantity and delivery fees and three ConstraintLayout
 * Groups. Both inflate overloads inflate detached, attach to the parent only when asked, and
 * finish in bind. Bind resolves the eleven ids one by one in the order the fields are declared and
 * constructs the binding only once all of them are found; otherwise it throws NullPointerException
 * with the name of the first missing id. Each binding holds only the views of the tree it was
 * built from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/delivery_info.xml, in the form the build tools generate. */
public final class DeliveryInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvPurchaseQuantity;

  /**
   * ConstraintLayout Group: its visibility is applied to all views it references in the layout, so
   * toggling it shows or hides them together in one call.
   */
  @NonNull
  public final Group groupPurchaseQuantity;

  @NonNull
  public final TextView tvDeliveryFee;

  @NonNull
  public final TextView tvDeliveryFeeValue;

  /**
   * A separate TextView from tvDeliveryFeeValue with its own id, tv_delivery_fee_dropbox_value;
   * bind requires both.
   */
  @NonNull
  public final TextView tvDeliveryFeeDropboxValue;

  @NonNull
  public final TextView tvDeliveryFeeDesc;

  @NonNull
  public final Group groupDeliveryFeeCondition;

  @NonNull
  public final TextView tvRegionalDeliveryAreaFee;

  @NonNull
  public final TextView tvRegionalDeliveryAreaFeeDesc;

  @NonNull
  public final TextView tvDifferentialDeliveryFeeByArea;

  /**
   * Third Group and the last view bind checks.
   */
  @NonNull
  public final Group groupInstallationFee;

  private DeliveryInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvPurchaseQuantity, @NonNull Group groupPurchaseQuantity, @NonNull TextView tvDeliveryFee, @NonNull TextView tvDeliveryFeeValue, @NonNull TextView tvDeliveryFeeDropboxValue, @NonNull TextView tvDeliveryFeeDesc, @NonNull Group groupDeliveryFeeCondition, @NonNull TextView tvRegionalDeliveryAreaFee, @NonNull TextView tvRegionalDeliveryAreaFeeDesc, @NonNull TextView tvDifferentialDeliveryFeeByArea, @NonNull Group groupInstallationFee) {
    this.rootView = rootView;
    this.tvPurchaseQuantity = tvPurchaseQuantity;
    this.groupPurchaseQuantity = groupPurchaseQuantity;
    this.tvDeliveryFee = tvDeliveryFee;
    this.tvDeliveryFeeValue = tvDeliveryFeeValue;
    this.tvDeliveryFeeDropboxValue = tvDeliveryFeeDropboxValue;
    this.tvDeliveryFeeDesc = tvDeliveryFeeDesc;
    this.groupDeliveryFeeCondition = groupDeliveryFeeCondition;
    this.tvRegionalDeliveryAreaFee = tvRegionalDeliveryAreaFee;
    this.tvRegionalDeliveryAreaFeeDesc = tvRegionalDeliveryAreaFeeDesc;
    this.tvDifferentialDeliveryFeeByArea = tvDifferentialDeliveryFeeByArea;
    this.groupInstallationFee = groupInstallationFee;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeliveryInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeliveryInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout params while deferring the add
    // to the check below.
    View root = inflater.inflate(R.layout.delivery_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeliveryInfoBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the constructor call and lands on the throw, with
    // id naming the lookup that failed.
    missingId: {
      id = R.id.tv_purchase_quantity;
      TextView tvPurchaseQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseQuantity == null) {
        break missingId;
      }

      id = R.id.group_purchase_quantity;
      Group groupPurchaseQuantity = ViewBindings.findChildViewById(rootView, id);
      if (groupPurchaseQuantity == null) {
        break missingId;
      }

      id = R.id.tv_delivery_fee;
      TextView tvDeliveryFee = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryFee == null) {
        break missingId;
      }

      id = R.id.tv_delivery_fee_value;
      TextView tvDeliveryFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryFeeValue == null) {
        break missingId;
      }

      id = R.id.tv_delivery_fee_dropbox_value;
      TextView tvDeliveryFeeDropboxValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryFeeDropboxValue == null) {
        break missingId;
      }

      id = R.id.tv_delivery_fee_desc;
      TextView tvDeliveryFeeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryFeeDesc == null) {
        break missingId;
      }

      // Seventh of eleven lookups: when it fails, the six before it were found, and the message
      // names group_delivery_fee_condition even if later ids are missing too.
      id = R.id.group_delivery_fee_condition;
      Group groupDeliveryFeeCondition = ViewBindings.findChildViewById(rootView, id);
      if (groupDeliveryFeeCondition == null) {
        break missingId;
      }

      id = R.id.tv_regional_delivery_area_fee;
      TextView tvRegionalDeliveryAreaFee = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionalDeliveryAreaFee == null) {
        break missingId;
      }

      id = R.id.tv_regional_delivery_area_fee_desc;
      TextView tvRegionalDeliveryAreaFeeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionalDeliveryAreaFeeDesc == null) {
        break missingId;
      }

      id = R.id.tv_differential_delivery_fee_by_area;
      TextView tvDifferentialDeliveryFeeByArea = ViewBindings.findChildViewById(rootView, id);
      if (tvDifferentialDeliveryFeeByArea == null) {
        break missingId;
      }

      id = R.id.group_installation_fee;
      // Last lookup; reaching the next statement means all eleven children exist.
      Group groupInstallationFee = ViewBindings.findChildViewById(rootView, id);
      if (groupInstallationFee == null) {
        break missingId;
      }

      // Constructor argument order matches the field order; every argument is non-null because any
      // null lookup left the block before this point.
      return new DeliveryInfoBinding((ConstraintLayout) rootView, tvPurchaseQuantity, groupPurchaseQuantity, tvDeliveryFee, tvDeliveryFeeValue, tvDeliveryFeeDropboxValue, tvDeliveryFeeDesc, groupDeliveryFeeCondition, tvRegionalDeliveryAreaFee, tvRegionalDeliveryAreaFeeDesc, tvDifferentialDeliveryFeeByArea, groupInstallationFee);
    }
    // getResourceName turns the int id into its full name, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
