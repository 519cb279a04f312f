/*
 * Binds the location_list_item layout, a ConstraintLayout root holding an ImageView and TextViews
 * for a name, a rating and a type. inflate turns the layout into views and passes the root to
 * bind. bind checks the four child ids in order and throws a NullPointerException naming the first
 * missing one. On success the root is stored twice: once privately for getRoot and once in the
 * public rootView field.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class LocationListItemBinding implements ViewBinding {
  /**
   * Named rootLayout because the public rootView field below takes that name; getRoot returns this
   * one.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView locationImage;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView locationRating;

  @NonNull
  public final TextView locationType;

  /**
   * Holds the same ConstraintLayout object as rootLayout, so callers can reach the root either
   * through this field or through getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Only bind calls this, and it passes the same view for rootLayout and rootView.
   */
  private LocationListItemBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView locationImage, @NonNull TextView locationName,
      @NonNull TextView locationRating, @NonNull TextView locationType,
      @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.locationImage = locationImage;
    this.locationName = locationName;
    this.locationRating = locationRating;
    this.locationType = locationType;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LocationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens only through addView below, which throws when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.location_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still naming that view, so the message reports the
    // first absent child only.
    missingId: {
      id = R.id.location_image;
      ImageView locationImage = rootView.findViewById(id);
      if (locationImage == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.location_rating;
      TextView locationRating = rootView.findViewById(id);
      if (locationRating == null) {
        break missingId;
      }

      id = R.id.location_type;
      TextView locationType = rootView.findViewById(id);
      if (locationType == null) {
        break missingId;
      }

      // The root itself becomes the public rootView field; it needs no lookup, so it can never be
      // the missing view.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

      // Both casts require a ConstraintLayout root; any other type fails with a ClassCastException
      // before the constructor runs.
      return new LocationListItemBinding((ConstraintLayout) rootView, locationImage, locationName,
          locationRating, locationType, rootView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
