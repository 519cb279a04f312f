/*
 * Binds the dialog_location_details layout: a CardView, an ImageView and four TextViews under a
 * FrameLayout root. inflate builds the layout without attaching through the inflater, adds it to
 * the parent when asked, and calls bind. bind looks up the six views by ID in a fixed order. It
 * returns a binding only when all are found; otherwise it throws NullPointerException naming the
 * first view missing.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.draratia.etours.R;

public final class DialogLocationDetailsBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The CardView is found by ID, not as the root; the root stays the FrameLayout returned by
   * getRoot.
   */
  @NonNull
  public final CardView dialogLocationListCenterFrame;

  @NonNull
  public final ImageView placeImage;

  @NonNull
  public final TextView placeName;

  @NonNull
  public final TextView placeOpen;

  @NonNull
  public final TextView placeRating;

  @NonNull
  public final TextView placeType;

  private DialogLocationDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull CardView dialogLocationListCenterFrame, @NonNull ImageView placeImage,
      @NonNull TextView placeName, @NonNull TextView placeOpen, @NonNull TextView placeRating,
      @NonNull TextView placeType) {
    this.rootView = rootView;
    this.dialogLocationListCenterFrame = dialogLocationListCenterFrame;
    this.placeImage = placeImage;
    this.placeName = placeName;
    this.placeOpen = placeOpen;
    this.placeRating = placeRating;
    this.placeType = placeType;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false here means root is the inflated FrameLayout, which bind both searches
    // and casts.
    View root = inflater.inflate(R.layout.dialog_location_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Order is center frame, image, name, open, rating, type. If place_open and place_rating are
    // both missing, only place_open is reported, because its break comes first.
    missingId: {
      id = R.id.dialog_location_list_center_frame;
      // findViewById also checks rootView itself, but the root is cast to FrameLayout below, so
      // this ID must belong to a descendant CardView.
      CardView dialogLocationListCenterFrame = (CardView) rootView.findViewById(id);
      if (dialogLocationListCenterFrame == null) {
        break missingId;
      }

      id = R.id.place_image;
      ImageView placeImage = (ImageView) rootView.findViewById(id);
      if (placeImage == null) {
        break missingId;
      }

      id = R.id.place_name;
      TextView placeName = (TextView) rootView.findViewById(id);
      if (placeName == null) {
        break missingId;
      }

      id = R.id.place_open;
      TextView placeOpen = (TextView) rootView.findViewById(id);
      if (placeOpen == null) {
        break missingId;
      }

      id = R.id.place_rating;
      TextView placeRating = (TextView) rootView.findViewById(id);
      if (placeRating == null) {
        break missingId;
      }

      id = R.id.place_type;
      TextView placeType = (TextView) rootView.findViewById(id);
      if (placeType == null) {
        break missingId;
      }

      // Throws ClassCastException here if the layout's root is not a FrameLayout.
      return new DialogLocationDetailsBinding((FrameLayout) rootView, dialogLocationListCenterFrame,
          placeImage, placeName, placeOpen, placeRating, placeType);
    }
    // getResourceName turns the failing ID into a readable name, e.g.
    // com.draratia.etours:id/place_type, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
