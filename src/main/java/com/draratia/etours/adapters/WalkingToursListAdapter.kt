/*
 * Shows the walking tours held by the app's data manager as a scrolling list, highlights at most
 * one selected row and passes row taps on to the app's state machine. The selected index lives in
 * mSelectedPosition, which binding reads to pick each row's border and which switchSelection
 * rewrites before asking the list to redraw the old and new rows. A tap moves the highlight first
 * and then fires a transition only in the map or preview states. reset puts the highlight back to
 * row 0 on first run or clears it otherwise.
 */
package com.draratia.etours.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.uicontrols.DialogTourInfo
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.LOG_TAG

import kotlin.properties.Delegates

class WalkingToursListAdapter(private val mContext: Context, isAppFirstRun: Boolean) :
    RecyclerView.Adapter<WalkingToursListAdapter.WalkingTourViewHolder>() {
    /**
     * Index of the highlighted row, or -1 for none; notNull throws if read before assignment, so
     * init must set it before any bind happens.
     */
    var mSelectedPosition by Delegates.notNull<Int>()

    init {
        mSelectedPosition = if (isAppFirstRun) 0 else -1
    }

    inner class WalkingTourViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tourTitle: TextView = v.findViewById(R.id.tour_title)
        val tourDescription: TextView = v.findViewById(R.id.tour_description)
        val tourImage: ImageView = v.findViewById(R.id.tour_image)
        val walkingTourRootView: LinearLayout = v.findViewById(R.id.walking_tour_root_view)
        val icCircular: ImageView = v.findViewById(R.id.ic_circular)
        val tourInfoButton: ImageButton = v.findViewById(R.id.tour_info_button)

        fun setOnItemTapListener(callback: () -> Unit) {
            walkingTourRootView.setOnClickListener { callback() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkingTourViewHolder {
        val inflater = LayoutInflater.from(mContext)
        // Inflate the custom layout
        val itemView = inflater.inflate(R.layout.walking_tours_list_item, parent, false)

        // Return a new holder instance
        return WalkingTourViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return EToursApp.instance.mDataManager.dataFromServer.walkingTourListSize
    }

    /**
     * Every view is set in full on each bind, including background and button visibility, because
     * recycled holders still carry the previous row's state.
     */
    override fun onBindViewHolder(holder: WalkingTourViewHolder, position: Int) {
        val walkingToursListItem = EToursApp.instance.mDataManager.dataFromServer.getWalkingTour(position)

        AppLog.d("position", "position: = $mSelectedPosition")

        val selected = mSelectedPosition == position
        val bg = if (selected) R.drawable.border_background_selected else R.drawable.border_background

        holder.icCircular.visibility =
            if (walkingToursListItem.isCircular) View.VISIBLE else View.GONE

        holder.walkingTourRootView.background = mContext.getDrawable(bg)
        holder.tourTitle.text = walkingToursListItem.tourTitle
        holder.tourDescription.text = walkingToursListItem.tourDescription

        Glide.with(mContext)
            .load(walkingToursListItem.tourImageUrl)
            .into(holder.tourImage)

        holder.setOnItemTapListener {
            AppLog.i(
                LOG_TAG,
                "Walking tour preview selected \"${walkingToursListItem.tourTitle}"
            )
            // Uses the holder's current adapter position so the highlight lands on the row as it
            // is now placed in the list.
            switchSelection(holder.bindingAdapterPosition)
            val state = StateManager.getState()
            // Only these three states accept the event; in any other state the tap is just logged,
            // though the highlight has already moved.
            if (state == EtState.WALKING_TOUR_PREVIEW
                || state == EtState.IN_AREA_MAP
                || state == EtState.OUT_OF_AREA_MAP
            )
                StateManager.transition(EtEvent.OnWalkingTourPreviewSelected(position))
            else AppLog.w(LOG_TAG, "Preview selected while in $state state")
        }

        // The info button is shown and wired only when the tour has a non-empty info URL.
        if (walkingToursListItem.tourInfoUrl.isEmpty()) holder.tourInfoButton.visibility = View.GONE
        else {
            holder.tourInfoButton.visibility = View.VISIBLE
            holder.tourInfoButton.setOnClickListener {
                DialogTourInfo(mContext, walkingToursListItem)
            }
        }
    }

    /**
     * Redraws both the old and the new row so only one border is highlighted; for example, moving
     * from 2 to 5 rebinds rows 2 and 5, and a repeated tap on the same row changes nothing.
     */
    private fun switchSelection(newPos: Int) {
        if (mSelectedPosition == newPos) return

        val prevPosition = mSelectedPosition
        mSelectedPosition = newPos

        // -1 is not a real row, so it is never passed to notifyItemChanged.
        if (prevPosition != -1) notifyItemChanged(prevPosition)
        if (mSelectedPosition != -1) notifyItemChanged(mSelectedPosition)
    }

    /**
     * Mirrors the init rule but reads the stored first-run preference rather than the constructor
     * flag.
     */
    private fun removeSelection() {
        if (Preferences.appFirstRun) switchSelection(0)
        else switchSelection(-1)
    }

    fun reset() {
        removeSelection()
    }
}
