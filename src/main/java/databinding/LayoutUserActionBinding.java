/*
 * Binds layout_user_action, which pairs an included portrait user-action layout, wrapped in
 * LayoutUserActionPortraitBinding, with a ViewStub for landscape under a ConstraintLayout root.
 * Its structure matches LayoutReplayUserActionBinding except that the stub's id is
 * view_stub_user_action_landscape.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_user_action.xml, in the form the build tools generate. */
public final class LayoutUserActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutUserActionPortraitBinding layoutUserActionPortrait;

  /**
   * Only the stub is held; once it is inflated, the landscape views are not reachable through this
   * binding.
   */
  @NonNull
  public final ViewStub viewStubUserActionLandscape;

  private LayoutUserActionBinding(@NonNull ConstraintLayout rootView, @NonNull LayoutUserActionPortraitBinding layoutUserActionPortrait, @NonNull ViewStub viewStubUserActionLandscape) {
    this.rootView = rootView;
    this.layoutUserActionPortrait = layoutUserActionPortrait;
    this.viewStubUserActionLandscape = viewStubUserActionLandscape;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The portrait child is part of this layout's tree, so the nested binding below can be created
    // from the same inflation.
    View root = inflater.inflate(R.layout.layout_user_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_user_action_portrait;
      // Fetched as a plain View and handed to the nested bind, which casts it to ConstraintLayout
      // and checks the portrait layout's own eleven ids.
      View layoutUserActionPortrait = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserActionPortrait == null) {
        break missingId;
      }
      LayoutUserActionPortraitBinding binding_layoutUserActionPortrait = LayoutUserActionPortraitBinding.bind(layoutUserActionPortrait);

      id = R.id.view_stub_user_action_landscape;
      // Searched only after the portrait subtree has bound without throwing.
      ViewStub viewStubUserActionLandscape = ViewBindings.findChildViewById(rootView, id);
      if (viewStubUserActionLandscape == null) {
        break missingId;
      }

      return new LayoutUserActionBinding((ConstraintLayout) rootView, binding_layoutUserActionPortrait, viewStubUserActionLandscape);
    }
    // With the portrait child absent, id still holds layout_user_action_portrait, so that name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
