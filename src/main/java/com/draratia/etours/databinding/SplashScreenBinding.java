/*
 * Gives typed access to the splash_screen layout: one image and two text views under a
 * ConstraintLayout root. Either inflate method builds the tree and hands it to bind. bind checks
 * that all three views exist before it calls the private constructor, and it throws a
 * NullPointerException naming the first one that is missing.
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

public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashImage;

  @NonNull
  public final TextView splashStatus;

  @NonNull
  public final TextView splashTitle;

  private SplashScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView splashImage,
      @NonNull TextView splashStatus, @NonNull TextView splashTitle) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.splashStatus = splashStatus;
    this.splashTitle = splashTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and it is added to the parent only when the caller asks.
    // A null parent is allowed only with attachToParent false.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    int id;
    // The views are looked up in the order image, status, title, and the id variable always holds
    // the current lookup. If splash_status is missing, the message names it and splash_title is
    // never searched.
    missingId: {
      id = R.id.splash_image;
      ImageView splashImage = rootView.findViewById(id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splash_status;
      TextView splashStatus = rootView.findViewById(id);
      if (splashStatus == null) {
        break missingId;
      }

      id = R.id.splash_title;
      TextView splashTitle = rootView.findViewById(id);
      if (splashTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of the
      // missing-view exception.
      return new SplashScreenBinding((ConstraintLayout) rootView, splashImage, splashStatus,
          splashTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
