/*
 * Binds the gift_layout_recycler layout, a LinearLayout root with four TextViews for a company
 * title, a duration, an expiry text and offer content. inflate produces the view tree and gives
 * its root to bind. bind resolves the four ids in order and throws a NullPointerException naming
 * the first one missing. Otherwise it returns an object whose fields are all set. Each call
 * creates a separate tree and binding, so a list that inflates one per row keeps one binding per
 * row.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class GiftLayoutRecyclerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView giftCompanyTitle;

  @NonNull
  public final TextView giftDuration;

  @NonNull
  public final TextView giftExpireText;

  @NonNull
  public final TextView giftOffersTextContent;

  /**
   * Reached only from bind, after all four views were found.
   */
  private GiftLayoutRecyclerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView giftCompanyTitle, @NonNull TextView giftDuration,
      @NonNull TextView giftExpireText, @NonNull TextView giftOffersTextContent) {
    this.rootView = rootView;
    this.giftCompanyTitle = giftCompanyTitle;
    this.giftDuration = giftDuration;
    this.giftExpireText = giftExpireText;
    this.giftOffersTextContent = giftOffersTextContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftLayoutRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout attributes such as width and height are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftLayoutRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a parent passed with attachToParent false only lends its
    // layout params and leaves adding the view to the caller.
    View root = inflater.inflate(R.layout.gift_layout_recycler, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftLayoutRecyclerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first; a miss breaks out with id naming that view, so only the first
    // missing id is reported.
    missingId: {
      id = R.id.gift_company_title;
      TextView giftCompanyTitle = rootView.findViewById(id);
      if (giftCompanyTitle == null) {
        break missingId;
      }

      id = R.id.gift_duration;
      TextView giftDuration = rootView.findViewById(id);
      if (giftDuration == null) {
        break missingId;
      }

      id = R.id.gift_expire_text;
      TextView giftExpireText = rootView.findViewById(id);
      if (giftExpireText == null) {
        break missingId;
      }

      id = R.id.gift_offers_text_content;
      TextView giftOffersTextContent = rootView.findViewById(id);
      if (giftOffersTextContent == null) {
        break missingId;
      }

      // Requires a LinearLayout root; another root type throws a ClassCastException here.
      return new GiftLayoutRecyclerBinding((LinearLayout) rootView, giftCompanyTitle, giftDuration,
          giftExpireText, giftOffersTextContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
