/*
 * Lists gifts, each with a countdown to its expiry, and drops a gift from the list when its time
 * runs out. Binding a row computes the milliseconds left from the gift's start date and duration,
 * starts a one-second GiftDurationCounter, and keeps it on the holder so a rebind can cancel it.
 * Each tick writes the remaining time in red into the row. On finish, removeHolderItem takes the
 * gift out on the UI thread, notifies the RecyclerView and posts EvGiftDurationExpired. A row tap
 * passes the gift at the row's current position to the registered listener.
 */
package com.draratia.etours.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draratia.etours.R
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.Gifts
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.convertLongToTime
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.onUiThread

import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * mGifts is the caller's own list object, so each expiry removal also shrinks the list the caller
 * holds.
 */
class GiftRecyclerAdapter(private val mGifts: MutableList<Gifts>): RecyclerView.Adapter<GiftRecyclerAdapter.ItemHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private var mClickListener: OnGiftItemClickListener? = null



    // the view holder
    inner class ItemHolder(view: View): RecyclerView.ViewHolder(view){
        val companyTitle:TextView = view.findViewById(R.id.gift_company_title)
        val offer: TextView = view.findViewById(R.id.gift_offers_text_content)
        val durationText: TextView = view.findViewById(R.id.gift_duration)
        // The countdown of the gift the row shows now; a rebind cancels it.
        var timer: CountDownTimer? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gift_layout_recycler, parent, false)

        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return mGifts.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.companyTitle.text = mGifts[position].title
        holder.offer.text = mGifts[position].description
        val dur = mGifts[position].duration
        // This text only stands until the new timer's first tick overwrites it with the time left.
        holder.durationText.text = dur.convertLongToTime()
        // A recycled holder still holds the previous gift's timer, which would otherwise keep
        // writing into this row's text.
        holder.timer?.cancel()
        holder.timer = startCounting(countDifference(mGifts[position].duration, mGifts[position].startDate), holder.durationText, mGifts[position])

        holder.itemView.setOnClickListener {
            // The row's position now, as removals above it move the row up.
            val position = holder.bindingAdapterPosition
            // NO_POSITION means the row is not bound to an item just now, for instance while it is
            // being removed, so there is no gift to report.
            if(position != RecyclerView.NO_POSITION) {
                mClickListener?.onItemClick(mGifts[position])
            }
        }
    }

    /**
     * indexOf finds the gift by equality before removal, because notifyItemRemoved needs the old
     * index.
     */
    private fun removeHolderItem(gift: Gifts){
        onUiThread {
            val index = mGifts.indexOf(gift)
            // A gift already removed by an earlier timer is not removed or announced again.
            if (index == -1) return@onUiThread
            mGifts.remove(gift)
            notifyItemRemoved(index)
            EventBus
                    .getDefault()
                    .post(MainActivity.EvGiftDurationExpired(gift, itemCount))
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun startCounting(dateDifference: Long, durationText: TextView, gift: Gifts): CountDownTimer {
        // start() returns the same timer, which the caller stores on the holder for later
        // cancelling.
        return GiftDurationCounter(dateDifference, 1000,durationText, gift).start()
    }

    private fun countDifference(duration: Long, startDate: Long):Long{
        // [duration - min] * 60000 => millis
        // startDate => sec * 1000 => millis

        val nowTime = Date(System.currentTimeMillis())
        AppLog.d(this.LOG_TAG,"time millis now ${nowTime.time} start date $startDate")
        // startDate is in seconds and duration in minutes, so both become milliseconds. For
        // example, startDate 1000, duration 2 and now 1,060,000 ms give 1,000,000 + 120,000 -
        // 1,060,000 = 60,000 ms left. A zero or negative result means the gift has already run
        // out.
        val diff = (startDate*1000) + (duration * 60000) - nowTime.time
        AppLog.d(this.LOG_TAG, diff.toString())
        return diff
    }


    inner class GiftDurationCounter(millisInFuture: Long, countDownInterval: Long, private val durationText: TextView, private val gift: Gifts): CountDownTimer(millisInFuture, countDownInterval){
        override fun onFinish() {
            removeHolderItem(gift)
        }

        /**
         * millisUntilFinished is the milliseconds left, and it is shown in red.
         */
        override fun onTick(millisUntilFinished: Long) {
            val timeLeft = millisUntilFinished.convertLongToTime()
            AppLog.i(this.LOG_TAG, timeLeft)
            durationText.text = timeLeft
            durationText.setTextColor(Color.RED)
        }

    }



    fun setOnItemClickListener(listener: OnGiftItemClickListener){
        mClickListener = listener
    }

    interface OnGiftItemClickListener{
        fun onItemClick(gift: Gifts)
    }
}
