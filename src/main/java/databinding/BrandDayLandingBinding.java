/*
 * Turns brand_day_landing into a binding object whose root is a FrameLayout holding one
 * LottieAnimationView. Either inflate overload inflates the layout, optionally adds it to the
 * parent, then hands the root to bind, which can also be called on its own for a view inflated
 * elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/brand_day_landing.xml, in the form the build tools generate. */
public final class BrandDayLandingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView brandDayLanding;

  private BrandDayLandingBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView brandDayLanding) {
    this.rootView = rootView;
    this.brandDayLanding = brandDayLanding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandDayLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrandDayLandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params.
    View root = inflater.inflate(R.layout.brand_day_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrandDayLandingBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block, skipping the return and reaching the
    // throw with id set to the missing view.
    missingId: {
      id = R.id.brand_day_landing;
      LottieAnimationView brandDayLanding = ViewBindings.findChildViewById(rootView, id);
      if (brandDayLanding == null) {
        break missingId;
      }

      // Binding a view whose root is not a FrameLayout fails here with ClassCastException, after
      // the child lookup passed.
      return new BrandDayLandingBinding((FrameLayout) rootView, brandDayLanding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
