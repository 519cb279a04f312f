/*
 * Collects the sixteen child views of the dialog_place_more_info layout under a FrameLayout root:
 * pairs of label and value TextViews for address, opening hours, price, rating, type, website and
 * phone, plus a name TextView and a CardView. inflate turns the layout into views and hands the
 * root to bind. bind resolves every id in a fixed order and either builds the object or throws for
 * the first id it cannot find. Only the private constructor stores the views, and it is reached
 * only from bind, so a caller holding an instance can use every field without null checks.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class DialogPlaceMoreInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView addressLabel;

  /**
   * The id dialog_location_list_center_frame is also used in the locations-list dialog, where it
   * resolves to a FrameLayout; in this layout the view under that id is a CardView, so this
   * field's type follows this layout only.
   */
  @NonNull
  public final CardView dialogLocationListCenterFrame;

  @NonNull
  public final TextView moreInfoAddress;

  @NonNull
  public final TextView moreInfoName;

  @NonNull
  public final TextView moreInfoOpen;

  @NonNull
  public final TextView moreInfoOpenLabel;

  @NonNull
  public final TextView moreInfoPrice;

  @NonNull
  public final TextView moreInfoPriceLabel;

  @NonNull
  public final TextView moreInfoRating;

  @NonNull
  public final TextView moreInfoRatingLabel;

  @NonNull
  public final TextView moreInfoType;

  @NonNull
  public final TextView moreInfoTypeLabel;

  @NonNull
  public final TextView moreInfoWebsite;

  @NonNull
  public final TextView moreInfoWebsiteLabel;

  @NonNull
  public final TextView placePhone;

  @NonNull
  public final TextView placePhoneLabel;

  /**
   * Every argument has already been checked non-null by bind, which is the only caller.
   */
  private DialogPlaceMoreInfoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView addressLabel, @NonNull CardView dialogLocationListCenterFrame,
      @NonNull TextView moreInfoAddress, @NonNull TextView moreInfoName,
      @NonNull TextView moreInfoOpen, @NonNull TextView moreInfoOpenLabel,
      @NonNull TextView moreInfoPrice, @NonNull TextView moreInfoPriceLabel,
      @NonNull TextView moreInfoRating, @NonNull TextView moreInfoRatingLabel,
      @NonNull TextView moreInfoType, @NonNull TextView moreInfoTypeLabel,
      @NonNull TextView moreInfoWebsite, @NonNull TextView moreInfoWebsiteLabel,
      @NonNull TextView placePhone, @NonNull TextView placePhoneLabel) {
    this.rootView = rootView;
    this.addressLabel = addressLabel;
    this.dialogLocationListCenterFrame = dialogLocationListCenterFrame;
    this.moreInfoAddress = moreInfoAddress;
    this.moreInfoName = moreInfoName;
    this.moreInfoOpen = moreInfoOpen;
    this.moreInfoOpenLabel = moreInfoOpenLabel;
    this.moreInfoPrice = moreInfoPrice;
    this.moreInfoPriceLabel = moreInfoPriceLabel;
    this.moreInfoRating = moreInfoRating;
    this.moreInfoRatingLabel = moreInfoRatingLabel;
    this.moreInfoType = moreInfoType;
    this.moreInfoTypeLabel = moreInfoTypeLabel;
    this.moreInfoWebsite = moreInfoWebsite;
    this.moreInfoWebsiteLabel = moreInfoWebsiteLabel;
    this.placePhone = placePhone;
    this.placePhoneLabel = placePhoneLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaceMoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root's own layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaceMoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the parent only lends its layout params; attaching is done
    // separately below when asked for.
    View root = inflater.inflate(R.layout.dialog_place_more_info, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaceMoreInfoBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the id of the view that came back
    // null, which the error message then reports.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with one break
    // instead of nesting sixteen ifs.
    missingId: {
      // Lookups run in the order shown and stop at the first miss: if both address_label and
      // place_phone were absent, the message would name only address_label.
      id = R.id.address_label;
      TextView addressLabel = rootView.findViewById(id);
      if (addressLabel == null) {
        break missingId;
      }

      id = R.id.dialog_location_list_center_frame;
      CardView dialogLocationListCenterFrame = rootView.findViewById(id);
      if (dialogLocationListCenterFrame == null) {
        break missingId;
      }

      id = R.id.more_info_address;
      TextView moreInfoAddress = rootView.findViewById(id);
      if (moreInfoAddress == null) {
        break missingId;
      }

      id = R.id.more_info_name;
      TextView moreInfoName = rootView.findViewById(id);
      if (moreInfoName == null) {
        break missingId;
      }

      id = R.id.more_info_open;
      TextView moreInfoOpen = rootView.findViewById(id);
      if (moreInfoOpen == null) {
        break missingId;
      }

      id = R.id.more_info_open_label;
      TextView moreInfoOpenLabel = rootView.findViewById(id);
      if (moreInfoOpenLabel == null) {
        break missingId;
      }

      id = R.id.more_info_price;
      TextView moreInfoPrice = rootView.findViewById(id);
      if (moreInfoPrice == null) {
        break missingId;
      }

      id = R.id.more_info_price_label;
      TextView moreInfoPriceLabel = rootView.findViewById(id);
      if (moreInfoPriceLabel == null) {
        break missingId;
      }

      id = R.id.more_info_rating;
      TextView moreInfoRating = rootView.findViewById(id);
      if (moreInfoRating == null) {
        break missingId;
      }

      id = R.id.more_info_rating_label;
      TextView moreInfoRatingLabel = rootView.findViewById(id);
      if (moreInfoRatingLabel == null) {
        break missingId;
      }

      id = R.id.more_info_type;
      TextView moreInfoType = rootView.findViewById(id);
      if (moreInfoType == null) {
        break missingId;
      }

      id = R.id.more_info_type_label;
      TextView moreInfoTypeLabel = rootView.findViewById(id);
      if (moreInfoTypeLabel == null) {
        break missingId;
      }

      id = R.id.more_info_website;
      TextView moreInfoWebsite = rootView.findViewById(id);
      if (moreInfoWebsite == null) {
        break missingId;
      }

      id = R.id.more_info_website_label;
      TextView moreInfoWebsiteLabel = rootView.findViewById(id);
      if (moreInfoWebsiteLabel == null) {
        break missingId;
      }

      id = R.id.place_phone;
      TextView placePhone = rootView.findViewById(id);
      if (placePhone == null) {
        break missingId;
      }

      id = R.id.place_phone_label;
      TextView placePhoneLabel = rootView.findViewById(id);
      if (placePhoneLabel == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a FrameLayout; a root of another type fails here
      // with a ClassCastException, not with the missing-view message.
      return new DialogPlaceMoreInfoBinding((FrameLayout) rootView, addressLabel,
          dialogLocationListCenterFrame, moreInfoAddress, moreInfoName, moreInfoOpen,
          moreInfoOpenLabel, moreInfoPrice, moreInfoPriceLabel, moreInfoRating, moreInfoRatingLabel,
          moreInfoType, moreInfoTypeLabel, moreInfoWebsite, moreInfoWebsiteLabel, placePhone,
          placePhoneLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
