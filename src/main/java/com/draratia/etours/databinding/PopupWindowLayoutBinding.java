/*
 * Binds the popup_window_layout layout, a LinearLayout root with a RecyclerView and a TextView.
 * inflate builds the tree and hands its root to bind. bind looks up the two children and throws a
 * NullPointerException naming the first missing id. Otherwise it builds the binding, with the root
 * stored both as the private root and as the public linearLayout field.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class PopupWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView giftOffersRecyclerView;

  @NonNull
  public final TextView giftOffersText;

  /**
   * Refers to the same LinearLayout object returned by getRoot.
   */
  @NonNull
  public final LinearLayout linearLayout;

  private PopupWindowLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView giftOffersRecyclerView, @NonNull TextView giftOffersText,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.giftOffersRecyclerView = giftOffersRecyclerView;
    this.giftOffersText = giftOffersText;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without container-resolved layout
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true the addView below attaches the
    // view and needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The RecyclerView is looked up first, so if both children are absent the message names
      // gift_offers_recycler_view.
      id = R.id.gift_offers_recycler_view;
      RecyclerView giftOffersRecyclerView = rootView.findViewById(id);
      if (giftOffersRecyclerView == null) {
        break missingId;
      }

      id = R.id.gift_offers_text;
      TextView giftOffersText = rootView.findViewById(id);
      if (giftOffersText == null) {
        break missingId;
      }

      // The root is reused directly rather than looked up, so it never triggers the missing-view
      // error; the cast fails with a ClassCastException if the root is not a LinearLayout.
      LinearLayout linearLayout = (LinearLayout) rootView;

      return new PopupWindowLayoutBinding((LinearLayout) rootView, giftOffersRecyclerView,
          giftOffersText, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
