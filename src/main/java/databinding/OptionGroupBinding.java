/*
 * Binds the option group layout: a ConstraintLayout holding an option title, a star mark, the
 * selected value, a state icon, a RecyclerView of options and two ConstraintLayout Group helpers.
 * inflate builds the tree and hands it to bind, which checks all seven children in order before
 * building the binding. The Group fields reference other views in the same ConstraintLayout, so
 * setting a Group's visibility changes every view it lists, which lets callers show or hide
 * several children at once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/option_group.xml, in the form the build tools generate. */
public final class OptionGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvOptionTitle;

  @NonNull
  public final ImageView ivOptionStarMark;

  @NonNull
  public final TextView tvSelectedValue;

  /**
   * A ConstraintLayout Group rather than a container; the views it controls are listed by
   * reference in the layout, not nested under it.
   */
  @NonNull
  public final Group groupRequiredValue;

  @NonNull
  public final ImageView ivOptionState;

  @NonNull
  public final RecyclerView rvOptionList;

  @NonNull
  public final Group groupOptionList;

  private OptionGroupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvOptionTitle, @NonNull ImageView ivOptionStarMark, @NonNull TextView tvSelectedValue, @NonNull Group groupRequiredValue, @NonNull ImageView ivOptionState, @NonNull RecyclerView rvOptionList, @NonNull Group groupOptionList) {
    this.rootView = rootView;
    this.tvOptionTitle = tvOptionTitle;
    this.ivOptionStarMark = ivOptionStarMark;
    this.tvSelectedValue = tvSelectedValue;
    this.groupRequiredValue = groupRequiredValue;
    this.ivOptionState = ivOptionState;
    this.rvOptionList = rvOptionList;
    this.groupOptionList = groupOptionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; otherwise addView is called on it
   * directly.
   */
  @NonNull
  public static OptionGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.option_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The seven lookups run in field order, tv_option_title first and group_option_list last. The
   * first missing one ends the block and is the id reported, so reordering them changes which name
   * a broken layout reports.
   */
  @NonNull
  public static OptionGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_option_title;
      TextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      id = R.id.iv_option_star_mark;
      ImageView ivOptionStarMark = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionStarMark == null) {
        break missingId;
      }

      id = R.id.tv_selected_value;
      TextView tvSelectedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedValue == null) {
        break missingId;
      }

      id = R.id.group_required_value;
      Group groupRequiredValue = ViewBindings.findChildViewById(rootView, id);
      if (groupRequiredValue == null) {
        break missingId;
      }

      id = R.id.iv_option_state;
      ImageView ivOptionState = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionState == null) {
        break missingId;
      }

      id = R.id.rv_option_list;
      RecyclerView rvOptionList = ViewBindings.findChildViewById(rootView, id);
      if (rvOptionList == null) {
        break missingId;
      }

      id = R.id.group_option_list;
      Group groupOptionList = ViewBindings.findChildViewById(rootView, id);
      if (groupOptionList == null) {
        break missingId;
      }

      return new OptionGroupBinding((ConstraintLayout) rootView, tvOptionTitle, ivOptionStarMark, tvSelectedValue, groupRequiredValue, ivOptionState, rvOptionList, groupOptionList);
    }
    // getResourceName turns the last assigned id into its name, for example the resource name of
    // rv_option_list when the list view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
