package com.draratia.etours.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.draratia.etours.databinding.ViewFloatingTextButtonBinding

/**
 * A floating card with a text and two images (view_floating_text_button), used as one button. The
 * card itself is not clickable, so taps on it reach the click listener set on this view.
 */
class FloatingTextButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        ViewFloatingTextButtonBinding.inflate(LayoutInflater.from(context), this)
    }
}
