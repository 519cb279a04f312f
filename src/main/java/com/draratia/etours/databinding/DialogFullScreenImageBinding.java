/*
 * Binds the dialog_full_screen_image layout: a RelativeLayout root with three ImageViews and a
 * RotateLayout. inflate builds the layout, optionally attaches it, and hands it to bind. bind
 * resolves the four views by ID in a fixed order and builds the instance only if all are found.
 * Otherwise it throws NullPointerException with the missing view's resource name, so a returned
 * binding never holds a null field.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratia.etours.R;
import com.draratia.etours.view.RotateLayout;

public final class DialogFullScreenImageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dialogFullScreenImage;

  @NonNull
  public final ImageView dialogFullScreenRotationLeftImage;

  @NonNull
  public final ImageView dialogFullScreenRotationRightImage;

  /**
   * Typed as the app's RotateLayout; bind casts the found view to it, so the layout must declare
   * that class under image_container.
   */
  @NonNull
  public final RotateLayout imageContainer;

  private DialogFullScreenImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView dialogFullScreenImage,
      @NonNull ImageView dialogFullScreenRotationLeftImage,
      @NonNull ImageView dialogFullScreenRotationRightImage,
      @NonNull RotateLayout imageContainer) {
    this.rootView = rootView;
    this.dialogFullScreenImage = dialogFullScreenImage;
    this.dialogFullScreenRotationLeftImage = dialogFullScreenRotationLeftImage;
    this.dialogFullScreenRotationRightImage = dialogFullScreenRotationRightImage;
    this.imageContainer = imageContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new root itself; attaching is done separately below
    // so bind still gets that root.
    View root = inflater.inflate(R.layout.dialog_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullScreenImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run main image, left rotation image, right rotation image, then image_container. If
    // the left and right images are both absent, the left one's ID is the one reported.
    missingId: {
      id = R.id.dialog_full_screen_image;
      ImageView dialogFullScreenImage = (ImageView) rootView.findViewById(id);
      if (dialogFullScreenImage == null) {
        break missingId;
      }

      id = R.id.dialog_full_screen_rotation_left_image;
      ImageView dialogFullScreenRotationLeftImage = (ImageView) rootView.findViewById(id);
      if (dialogFullScreenRotationLeftImage == null) {
        break missingId;
      }

      id = R.id.dialog_full_screen_rotation_right_image;
      ImageView dialogFullScreenRotationRightImage = (ImageView) rootView.findViewById(id);
      if (dialogFullScreenRotationRightImage == null) {
        break missingId;
      }

      id = R.id.image_container;
      // Fails with ClassCastException, not the missing-view error, when image_container exists but
      // is a different view class.
      RotateLayout imageContainer = (RotateLayout) rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout; any other root type makes this cast throw.
      return new DialogFullScreenImageBinding((RelativeLayout) rootView, dialogFullScreenImage,
          dialogFullScreenRotationLeftImage, dialogFullScreenRotationRightImage, imageContainer);
    }
    // Resolving the ID to its name, e.g. com.draratia.etours:id/image_container, tells which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
