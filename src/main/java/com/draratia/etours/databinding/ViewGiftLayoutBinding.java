/*
 * Gives typed access to the view_gift_layout tree, a RelativeLayout root that holds a badge
 * TextView and an icon ImageView. The inflate methods build the tree and pass it to bind. bind
 * finds the two children by id and then stores the root twice, once as the private rootView and
 * once as the public giftRootContainer, so both refer to one object.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class ViewGiftLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView giftBadge;

  @NonNull
  public final ImageView giftIcon;

  /**
   * This is the same object as rootView. bind fills it by casting the root, not by finding it by
   * id.
   */
  @NonNull
  public final RelativeLayout giftRootContainer;

  private ViewGiftLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView giftBadge,
      @NonNull ImageView giftIcon, @NonNull RelativeLayout giftRootContainer) {
    this.rootView = rootView;
    this.giftBadge = giftBadge;
    this.giftIcon = giftIcon;
    this.giftRootContainer = giftRootContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGiftLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGiftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and added to the parent only when attachToParent is true.
    // That case needs a non-null parent.
    View root = inflater.inflate(R.layout.view_gift_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGiftLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Only the badge and the icon are looked up. If the badge is absent, the icon is not searched
    // and the message names gift_badge.
    missingId: {
      id = R.id.gift_badge;
      TextView giftBadge = rootView.findViewById(id);
      if (giftBadge == null) {
        break missingId;
      }

      id = R.id.gift_icon;
      ImageView giftIcon = rootView.findViewById(id);
      if (giftIcon == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here instead of the
      // missing-view exception.
      RelativeLayout giftRootContainer = (RelativeLayout) rootView;

      return new ViewGiftLayoutBinding((RelativeLayout) rootView, giftBadge, giftIcon,
          giftRootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
