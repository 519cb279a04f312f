/*
 * Gives typed access to the walking_tours_list_item tree: a FrameLayout root containing an inner
 * FrameLayout, a LinearLayout, a title and a description TextView, two ImageViews and an info
 * ImageButton. inflate builds the tree and passes it to bind. bind resolves every child by id in a
 * fixed order and throws a NullPointerException naming the first one it cannot find. Only a
 * complete set of views reaches the private constructor, so every public field of a returned
 * binding is non-null.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class WalkingToursListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icCircular;

  @NonNull
  public final TextView tourDescription;

  @NonNull
  public final ImageView tourImage;

  @NonNull
  public final ImageButton tourInfoButton;

  @NonNull
  public final TextView tourTitle;

  /**
   * This view is found by id under the root, so it is a separate view from rootView. The exception
   * is a layout that gives the root this id, because findViewById also checks the view it is
   * called on.
   */
  @NonNull
  public final FrameLayout walkingTourRootFrame;

  /**
   * This view is also found by id, so the same rule applies: it is the root only if the root
   * itself carries walking_tour_root_view.
   */
  @NonNull
  public final LinearLayout walkingTourRootView;

  private WalkingToursListItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView icCircular,
      @NonNull TextView tourDescription, @NonNull ImageView tourImage,
      @NonNull ImageButton tourInfoButton, @NonNull TextView tourTitle,
      @NonNull FrameLayout walkingTourRootFrame, @NonNull LinearLayout walkingTourRootView) {
    this.rootView = rootView;
    this.icCircular = icCircular;
    this.tourDescription = tourDescription;
    this.tourImage = tourImage;
    this.tourInfoButton = tourInfoButton;
    this.tourTitle = tourTitle;
    this.walkingTourRootFrame = walkingTourRootFrame;
    this.walkingTourRootView = walkingTourRootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalkingToursListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalkingToursListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the root take the parent's layout params. addView
    // then attaches it only on request, and a null parent is allowed only when attachToParent is
    // false.
    View root = inflater.inflate(R.layout.walking_tours_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalkingToursListItemBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in a fixed order, and each one sets id before it searches. If
    // tour_info_button is missing, for example, id stays as tour_info_button and tour_title and
    // the two root containers are never searched.
    missingId: {
      id = R.id.ic_circular;
      ImageView icCircular = rootView.findViewById(id);
      if (icCircular == null) {
        break missingId;
      }

      id = R.id.tour_description;
      TextView tourDescription = rootView.findViewById(id);
      if (tourDescription == null) {
        break missingId;
      }

      id = R.id.tour_image;
      ImageView tourImage = rootView.findViewById(id);
      if (tourImage == null) {
        break missingId;
      }

      id = R.id.tour_info_button;
      ImageButton tourInfoButton = rootView.findViewById(id);
      if (tourInfoButton == null) {
        break missingId;
      }

      id = R.id.tour_title;
      TextView tourTitle = rootView.findViewById(id);
      if (tourTitle == null) {
        break missingId;
      }

      id = R.id.walking_tour_root_frame;
      FrameLayout walkingTourRootFrame = rootView.findViewById(id);
      if (walkingTourRootFrame == null) {
        break missingId;
      }

      id = R.id.walking_tour_root_view;
      LinearLayout walkingTourRootView = rootView.findViewById(id);
      if (walkingTourRootView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout. Any other type throws
      // ClassCastException, even when all seven children were found.
      return new WalkingToursListItemBinding((FrameLayout) rootView, icCircular, tourDescription,
          tourImage, tourInfoButton, tourTitle, walkingTourRootFrame, walkingTourRootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
