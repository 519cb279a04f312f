/*
 * Binds the dialog_stop_info_navigation layout, a ConstraintLayout root holding a name and a
 * description TextView, an ImageView and a Button. inflate builds the view tree and passes its
 * root to bind. bind finds each child by id in a fixed order and either returns a fully filled
 * binding or throws a NullPointerException naming the first id that is missing. The public final
 * fields then give direct typed access without further lookups.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class DialogStopInfoNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView navInfoDesc;

  @NonNull
  public final ImageView navInfoImage;

  @NonNull
  public final TextView navInfoName;

  @NonNull
  public final Button navSkipToStop;

  private DialogStopInfoNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView navInfoDesc, @NonNull ImageView navInfoImage, @NonNull TextView navInfoName,
      @NonNull Button navSkipToStop) {
    this.rootView = rootView;
    this.navInfoDesc = navInfoDesc;
    this.navInfoImage = navInfoImage;
    this.navInfoName = navInfoName;
    this.navSkipToStop = navSkipToStop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStopInfoNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not resolved against a container and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStopInfoNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params while attaching stays
    // under the caller's control; a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_stop_info_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStopInfoNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so after a break id names the view that was not found and
    // the rest are skipped.
    missingId: {
      id = R.id.nav_info_desc;
      TextView navInfoDesc = rootView.findViewById(id);
      if (navInfoDesc == null) {
        break missingId;
      }

      id = R.id.nav_info_image;
      ImageView navInfoImage = rootView.findViewById(id);
      if (navInfoImage == null) {
        break missingId;
      }

      id = R.id.nav_info_name;
      TextView navInfoName = rootView.findViewById(id);
      if (navInfoName == null) {
        break missingId;
      }

      id = R.id.nav_skip_to_stop;
      Button navSkipToStop = rootView.findViewById(id);
      if (navSkipToStop == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws a
      // ClassCastException instead of the missing-view error.
      return new DialogStopInfoNavigationBinding((ConstraintLayout) rootView, navInfoDesc,
          navInfoImage, navInfoName, navSkipToStop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
