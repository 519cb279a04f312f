/*
 * Binds the dialog_gift_info layout: five TextViews and one ImageView under a ConstraintLayout
 * root. inflate builds the layout, attaches it to a parent only when asked, and passes the root to
 * bind. bind searches for each of the six views by ID and returns the binding only after every
 * lookup succeeds. A missing view stops the search and throws NullPointerException naming that
 * view, so the public fields are always non-null.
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

import com.draratia.etours.R;

public final class DialogGiftInfoBinding {
  /**
   * The ConstraintLayout that bind searched, returned by getRoot for placing in a dialog or
   * parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView giftDialogDuration;

  @NonNull
  public final TextView giftDialogExpireText;

  @NonNull
  public final ImageView giftDialogInfoCouponImage;

  @NonNull
  public final TextView giftDialogInfoDescription;

  @NonNull
  public final TextView giftDialogInfoDisclaimer;

  @NonNull
  public final TextView giftDialogInfoTitle;

  private DialogGiftInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView giftDialogDuration, @NonNull TextView giftDialogExpireText,
      @NonNull ImageView giftDialogInfoCouponImage,
      @NonNull TextView giftDialogInfoDescription, @NonNull TextView giftDialogInfoDisclaimer,
      @NonNull TextView giftDialogInfoTitle) {
    this.rootView = rootView;
    this.giftDialogDuration = giftDialogDuration;
    this.giftDialogExpireText = giftDialogExpireText;
    this.giftDialogInfoCouponImage = giftDialogInfoCouponImage;
    this.giftDialogInfoDescription = giftDialogInfoDescription;
    this.giftDialogInfoDisclaimer = giftDialogInfoDisclaimer;
    this.giftDialogInfoTitle = giftDialogInfoTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGiftInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated ConstraintLayout; with true it
    // would return parent, and bind's root cast would fail.
    View root = inflater.inflate(R.layout.dialog_gift_info, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGiftInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Six lookups in order: duration, expire text, coupon image, description, disclaimer, title.
    // Each null result breaks straight to the throw. A layout missing only the title runs five
    // successful lookups and then reports gift_dialog_info_title.
    missingId: {
      id = R.id.gift_dialog_duration;
      TextView giftDialogDuration = (TextView) rootView.findViewById(id);
      if (giftDialogDuration == null) {
        break missingId;
      }

      id = R.id.gift_dialog_expire_text;
      TextView giftDialogExpireText = (TextView) rootView.findViewById(id);
      if (giftDialogExpireText == null) {
        break missingId;
      }

      id = R.id.gift_dialog_info_coupon_image;
      // The coupon view must be an ImageView; a view of another class under this ID throws
      // ClassCastException.
      ImageView giftDialogInfoCouponImage = (ImageView) rootView.findViewById(id);
      if (giftDialogInfoCouponImage == null) {
        break missingId;
      }

      id = R.id.gift_dialog_info_description;
      TextView giftDialogInfoDescription = (TextView) rootView.findViewById(id);
      if (giftDialogInfoDescription == null) {
        break missingId;
      }

      id = R.id.gift_dialog_info_disclaimer;
      TextView giftDialogInfoDisclaimer = (TextView) rootView.findViewById(id);
      if (giftDialogInfoDisclaimer == null) {
        break missingId;
      }

      id = R.id.gift_dialog_info_title;
      TextView giftDialogInfoTitle = (TextView) rootView.findViewById(id);
      if (giftDialogInfoTitle == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; any other root class fails this cast.
      return new DialogGiftInfoBinding((ConstraintLayout) rootView, giftDialogDuration,
          giftDialogExpireText, giftDialogInfoCouponImage, giftDialogInfoDescription,
          giftDialogInfoDisclaimer, giftDialogInfoTitle);
    }
    // id still holds the failing ID, because it is set just before each lookup and left unchanged
    // by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
