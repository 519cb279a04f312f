/*
 * Binds the view_floating_text_button layout as content added to a parent the caller supplies.
 * inflate attaches the layout's views directly to that parent and then binds against the parent
 * itself. The binding's root is therefore the caller's parent, not a view from the layout. bind
 * requires the container card, both images and the text view to be found somewhere under the root
 * it receives.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

import java.util.Objects;

public final class ViewFloatingTextButtonBinding implements ViewBinding {
  /**
   * The type is plain View because the root is whatever view was passed to bind, which after
   * inflate is the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView layoutButtonContainer;

  @NonNull
  public final ImageView layoutButtonImageLeft;

  @NonNull
  public final ImageView layoutButtonImageRight;

  @NonNull
  public final TextView layoutButtonText;

  private ViewFloatingTextButtonBinding(@NonNull View rootView,
      @NonNull CardView layoutButtonContainer, @NonNull ImageView layoutButtonImageLeft,
      @NonNull ImageView layoutButtonImageRight, @NonNull TextView layoutButtonText) {
    this.rootView = rootView;
    this.layoutButtonContainer = layoutButtonContainer;
    this.layoutButtonImageLeft = layoutButtonImageLeft;
    this.layoutButtonImageRight = layoutButtonImageRight;
    this.layoutButtonText = layoutButtonText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFloatingTextButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // There is no overload without a parent, because the layout's views need a parent to join. A
    // null parent fails here with a NullPointerException whose message is "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to a non-null parent, so no addView
    // call follows.
    inflater.inflate(R.layout.view_floating_text_button, parent);
    // The lookups search the whole parent. They can therefore also reach views with the same ids
    // that were already in parent before this call.
    return bind(parent);
  }

  @NonNull
  public static ViewFloatingTextButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run container, left image, right image, text. The first absent view ends the
      // search, and its id is used in the exception message.
      id = R.id.layout_button_container;
      CardView layoutButtonContainer = rootView.findViewById(id);
      if (layoutButtonContainer == null) {
        break missingId;
      }

      id = R.id.layout_button_image_left;
      ImageView layoutButtonImageLeft = rootView.findViewById(id);
      if (layoutButtonImageLeft == null) {
        break missingId;
      }

      id = R.id.layout_button_image_right;
      ImageView layoutButtonImageRight = rootView.findViewById(id);
      if (layoutButtonImageRight == null) {
        break missingId;
      }

      id = R.id.layout_button_text;
      TextView layoutButtonText = rootView.findViewById(id);
      if (layoutButtonText == null) {
        break missingId;
      }

      return new ViewFloatingTextButtonBinding(rootView, layoutButtonContainer,
          layoutButtonImageLeft, layoutButtonImageRight, layoutButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
