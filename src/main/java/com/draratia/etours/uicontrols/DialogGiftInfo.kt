/*
 * Shows a gift dialog with no title, built and displayed by its constructor. It fills in the
 * title, coupon image, description, disclaimer and the time left on the gift. Tapping outside
 * closes it.
 */
package com.draratia.etours.uicontrols

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.draratia.etours.R
import com.draratia.etours.data.Gifts
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.convertLongToTime

import java.util.Date

class DialogGiftInfo (context: Context, gift: Gifts) : Dialog(context) {

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setContentView(R.layout.dialog_gift_info)
    setGiftInfoDialogUI(gift)
    setCanceledOnTouchOutside(true)
    show()
  }

  private fun setGiftInfoDialogUI(gift: Gifts) {
    val title: TextView = findViewById(R.id.gift_dialog_info_title)
    title.text = gift.title

    val couponImage : ImageView = findViewById(R.id.gift_dialog_info_coupon_image)
    Glide.with(context).load(gift.couponURL).into(couponImage)

    val description : TextView = findViewById(R.id.gift_dialog_info_description)
    description.text = gift.description

    val duration : TextView = findViewById(R.id.gift_dialog_duration)
    duration.text = countDifference(gift.duration, gift.startDate).convertLongToTime()

    val disclaimer : TextView = findViewById(R.id.gift_dialog_info_disclaimer)
    disclaimer.text = gift.disclaimer
  }

  /**
   * Returns the milliseconds left until the gift ends: duration is scaled as minutes and startDate
   * as seconds, then the current time in milliseconds is subtracted. For duration 5 and startDate
   * 100, the end is 300000 + 100000 = 400000 ms; at now = 250000 the result is 150000. After the
   * end the value goes negative.
   */
  private fun countDifference(duration: Long, startDate: Long) : Long{
    val now = Date(System.currentTimeMillis())
    AppLog.d(LOG_TAG, "time millis now " + now.time + " start date " + (startDate))
    val timeDifference: Long = duration*60*1000 + startDate * 1000 - now.time
    AppLog.d(LOG_TAG, timeDifference.toString())
    return timeDifference
  }
}
