/*
 * Shows a borderless dialog with a transparent background that loads one image URL with Glide into
 * a rotatable container. Constructing the object is enough to display it, since init sets the
 * content view, wires the views and calls show. Two buttons turn the container by 90 degrees left
 * or right.
 */
package com.draratia.etours.uicontrols

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.draratia.etours.R
import com.draratia.etours.view.RotateLayout

class DialogFullScreenImage(context: Context, imageUrl: String) : Dialog(context, R.style.DialogTheme) {
  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setContentView(R.layout.dialog_full_screen_image)
    initFullScreenImageDialog(imageUrl, this)
    show()
  }

  private fun initFullScreenImageDialog(imageUrl: String, dialog: Dialog) {
    val imageView: ImageView = dialog.findViewById(R.id.dialog_full_screen_image)
    Glide.with(context).load(imageUrl).into(imageView)

    val rotateLeftButton : ImageView = dialog.findViewById(R.id.dialog_full_screen_rotation_left_image)
    val rotateRightButton : ImageView = dialog.findViewById(R.id.dialog_full_screen_rotation_right_image)
    val rotateContainer : RotateLayout = dialog.findViewById(R.id.image_container)

    // The angle accumulates without wrapping in this code: four left taps take it from 0 to -360.
    rotateLeftButton.setOnClickListener {
      rotateContainer.angle -= 90
    }
    rotateRightButton.setOnClickListener {
      rotateContainer.angle += 90
    }
  }
}
