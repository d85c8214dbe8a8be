/*
 * Wraps the more-options bottom sheet's view tree and exposes its LinearLayout root and twelve
 * required child views as typed final fields. Callers either inflate the layout through one of the
 * two inflate overloads or hand an existing view to bind. Both paths end in bind, which looks up
 * every child by id and calls the private constructor only when all of them are present. The
 * fields are set once and never reassigned, so a binding stays tied to the view tree it was built
 * from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/live_more_bottom_sheet.xml, in the form the build tools generate. */
public final class LiveMoreBottomSheetBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * LinearLayout; bind casts the given view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final LinearLayout layoutShare;

  @NonNull
  public final LinearLayout layoutRealTimeMode;

  @NonNull
  public final TextView tvRealTimeMode;

  @NonNull
  public final TextView tvRealTimeOption;

  @NonNull
  public final LinearLayout layoutSubtitle;

  @NonNull
  public final TextView tvSubtitleOption;

  @NonNull
  public final LinearLayout layoutResolution;

  @NonNull
  public final TextView tvResolutionTitle;

  @NonNull
  public final TextView tvResolutionOption;

  @NonNull
  public final LinearLayout layoutReport;

  @NonNull
  public final RecyclerView rvSubList;

  /**
   * Called only from bind, after every lookup has returned a non-null view, so each field on a
   * constructed binding is non-null.
   */
  private LiveMoreBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMore, @NonNull LinearLayout layoutShare, @NonNull LinearLayout layoutRealTimeMode, @NonNull TextView tvRealTimeMode, @NonNull TextView tvRealTimeOption, @NonNull LinearLayout layoutSubtitle, @NonNull TextView tvSubtitleOption, @NonNull LinearLayout layoutResolution, @NonNull TextView tvResolutionTitle, @NonNull TextView tvResolutionOption, @NonNull LinearLayout layoutReport, @NonNull RecyclerView rvSubList) {
    this.rootView = rootView;
    this.tvMore = tvMore;
    this.layoutShare = layoutShare;
    this.layoutRealTimeMode = layoutRealTimeMode;
    this.tvRealTimeMode = tvRealTimeMode;
    this.tvRealTimeOption = tvRealTimeOption;
    this.layoutSubtitle = layoutSubtitle;
    this.tvSubtitleOption = tvSubtitleOption;
    this.layoutResolution = layoutResolution;
    this.tvResolutionTitle = tvResolutionTitle;
    this.tvResolutionOption = tvResolutionOption;
    this.layoutReport = layoutReport;
    this.rvSubList = rvSubList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static LiveMoreBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveMoreBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root; false
    // stops the inflater from attaching it and leaves that to the branch below.
    View root = inflater.inflate(R.layout.live_more_bottom_sheet, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly; a null parent here ends in a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the twelve children in a fixed order and stops at the first one missing. For example,
   * if tv_more is found but layout_share is not, the block is left with id still holding
   * R.id.layout_share, and that is the name reported.
   */
  @NonNull
  public static LiveMoreBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, after a break out of this labeled block, it names
    // the view that could not be found.
    missingId: {
      id = R.id.tv_more;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.layout_share;
      LinearLayout layoutShare = ViewBindings.findChildViewById(rootView, id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.layout_real_time_mode;
      LinearLayout layoutRealTimeMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutRealTimeMode == null) {
        break missingId;
      }

      id = R.id.tv_real_time_mode;
      TextView tvRealTimeMode = ViewBindings.findChildViewById(rootView, id);
      if (tvRealTimeMode == null) {
        break missingId;
      }

      id = R.id.tv_real_time_option;
      TextView tvRealTimeOption = ViewBindings.findChildViewById(rootView, id);
      if (tvRealTimeOption == null) {
        break missingId;
      }

      id = R.id.layout_subtitle;
      LinearLayout layoutSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_option;
      TextView tvSubtitleOption = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleOption == null) {
        break missingId;
      }

      id = R.id.layout_resolution;
      LinearLayout layoutResolution = ViewBindings.findChildViewById(rootView, id);
      if (layoutResolution == null) {
        break missingId;
      }

      id = R.id.tv_resolution_title;
      TextView tvResolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResolutionTitle == null) {
        break missingId;
      }

      id = R.id.tv_resolution_option;
      TextView tvResolutionOption = ViewBindings.findChildViewById(rootView, id);
      if (tvResolutionOption == null) {
        break missingId;
      }

      id = R.id.layout_report;
      LinearLayout layoutReport = ViewBindings.findChildViewById(rootView, id);
      if (layoutReport == null) {
        break missingId;
      }

      id = R.id.rv_sub_list;
      RecyclerView rvSubList = ViewBindings.findChildViewById(rootView, id);
      if (rvSubList == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all lookups succeed, so a root of another type
      // raises ClassCastException rather than the missing-view error.
      return new LiveMoreBottomSheetBinding((LinearLayout) rootView, tvMore, layoutShare, layoutRealTimeMode, tvRealTimeMode, tvRealTimeOption, layoutSubtitle, tvSubtitleOption, layoutResolution, tvResolutionTitle, tvResolutionOption, layoutReport, rvSubList);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the exception message, and no partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
