package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/short_clip.xml, in the form the build tools generate. */
public final class ShortClipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView layerNotice;

  @NonNull
  public final ViewStub rewardsStub;

  private ShortClipBinding(@NonNull ConstraintLayout rootView, @NonNull CardView layerNotice, @NonNull ViewStub rewardsStub) {
    this.rootView = rootView;
    this.layerNotice = layerNotice;
    this.rewardsStub = rewardsStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortClipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortClipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.short_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortClipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layer_notice;
      CardView layerNotice = ViewBindings.findChildViewById(rootView, id);
      if (layerNotice == null) {
        break missingId;
      }

      id = R.id.rewards_stub;
      ViewStub rewardsStub = ViewBindings.findChildViewById(rootView, id);
      if (rewardsStub == null) {
        break missingId;
      }

      return new ShortClipBinding((ConstraintLayout) rootView, layerNotice, rewardsStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
