/*
 * Shows nearby places from a LocationsInfoList, each with its name, rating, type and an icon that
 * Glide loads from a URL. The LatLng given to the adapter is handed to every holder. A row tap
 * posts two EventBus events to MainActivity. The first opens a detail dialog for that place with
 * the point, and the second closes the places list dialog.
 */
package com.draratia.etours.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.draratia.etours.R
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.location.LocationInfo
import com.draratia.etours.location.LocationsInfoList
import com.draratia.etours.utils.AppLog
import com.google.android.gms.maps.model.LatLng

import org.greenrobot.eventbus.EventBus

class LocationListAdapter(
        private val mLocationInfoList: LocationsInfoList,
        private val mContext: Context,
        val point: LatLng) : RecyclerView.Adapter<LocationListAdapter.LocationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.location_list_item, parent, false)

        // Each holder keeps the point so that its tap handler can put it in the detail-dialog
        // event.
        return LocationHolder(v, mContext,point)
    }

    override fun getItemCount(): Int {
        return mLocationInfoList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        val locationInfo: LocationInfo = mLocationInfoList.getElement(position)
        holder.locationName.text = locationInfo.name
        // The label is built in code rather than taken from resources, which is why the lint
        // warning is suppressed.
        holder.locationRating.text = "rating: ${locationInfo.rating}"
        holder.locationType.text = locationInfo.type

        Glide.with(mContext).load(locationInfo.iconUrl).into(holder.locationIcon)
        // The click listener is set again on every bind, so a recycled row always reports the
        // place it shows now.
        holder.setOnTapListener(locationInfo)
    }



    class LocationHolder(v: View, context: Context, val point: LatLng): RecyclerView.ViewHolder(v){
        val locationName: TextView = v.findViewById(R.id.location_name)
        val locationRating: TextView = v.findViewById(R.id.location_rating)
        val locationType: TextView = v.findViewById(R.id.location_type)
        val locationIcon: ImageView = v.findViewById(R.id.location_image)
        private val rootView: ConstraintLayout = v.findViewById(R.id.rootView)
        private val mContext = context

        fun setOnTapListener(locationInfoItem: LocationInfo){
            rootView.setOnClickListener {
                //show LocationDetails dialog
                showDetailsDialog(locationInfoItem)
                //closePlacesDialog
                AppLog.i("LocationListAdapter", "User touched places list item")
                // This is posted after the detail event, so the detail dialog is requested before
                // the list dialog is closed.
                EventBus.getDefault()
                        .post(MainActivity.EvClosePlacesListDialog(locationInfoItem))
            }
        }

        private fun showDetailsDialog(locationInfoItem: LocationInfo){
            EventBus.getDefault()
                    .post(MainActivity.EvShowLocationDetailDialog(locationInfoItem, point))
        }
    }
}
