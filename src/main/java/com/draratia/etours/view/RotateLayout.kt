package com.draratia.etours.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Shows its single child turned by angle degrees (a multiple of 90) about its centre. At 90 and
 * 270 the child is measured with width and height swapped, so the turned child fits.
 */
class RotateLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    var angle: Int = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private val isSideways: Boolean
        get() = Math.floorMod(angle, 180) == 90

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        if (child == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
        } else if (isSideways) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec)
            setMeasuredDimension(resolveSize(child.measuredHeight, widthMeasureSpec), resolveSize(child.measuredWidth, heightMeasureSpec))
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(resolveSize(child.measuredWidth, widthMeasureSpec), resolveSize(child.measuredHeight, heightMeasureSpec))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0) ?: return
        // Centred unturned, so turning about its centre fills this view.
        val left = (r - l - child.measuredWidth) / 2
        val top = (b - t - child.measuredHeight) / 2
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        // The child's own rotation turns its drawing and the touch events it gets alike.
        child.rotation = angle.toFloat()
    }
}
