package com.draratia.etours.activities

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.draratia.etours.R
import com.draratia.etours.databinding.ActivityPermissionBinding
import com.draratia.etours.utils.LOG_TAG
import com.google.android.material.snackbar.Snackbar

/**
 * Gate before MainActivity. Whether permissions are granted or denied, it moves on to
 * MainActivity. Only cancelling the background dialog ends it without doing so.
 */
class PermissionActivity : AppCompatActivity() {
    
    companion object {
        /**
         * Shared by the fine/coarse request and the background request. The result handler tells
         * them apart by re-checking background location.
         */
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 123
    }

    private lateinit var binding: ActivityPermissionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs when the system permission dialog closes, so this re-checks every
        // time. The middle branch means fine and coarse are granted but background is not.
        if (!checkPermissions()) {
            requestLocationPermissions()
        } else if (isPermissionMissing(ACCESS_BACKGROUND_LOCATION)) {
            showBackgroundPermissionInstructionDialog()
        } else {
            // Permissions are already granted
            moveToNextActivity()
        }
    }

    private fun showBackgroundPermissionInstructionDialog() {
        // Only for API levels above P, where background location is a separate permission. On
        // older versions the fine and coarse grant is enough.
        if (doesVersionRequireBackgroundLocationPermission()) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.background_permission_for_android_30_title)
                    .setMessage(R.string.background_permission_for_android_30)
                    .setPositiveButton(R.string.confirm) {
                        _, _ ->
                        requestPermissions(
                            arrayOf(ACCESS_BACKGROUND_LOCATION),
                            REQUEST_PERMISSIONS_REQUEST_CODE
                        )
                    }
                    .setNegativeButton(R.string.cancel) {
                        // Cancelling finishes this activity without starting MainActivity.
                        dialog, _ ->
                        finish()
                        dialog.dismiss()
                    }
                    .create().show()
        } else {
            moveToNextActivity()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Handling permission result
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // With fine and coarse granted, missing background location is checked first,
            // whatever grantResults holds. Otherwise both a grant and a denial proceed. An empty
            // grantResults, seen when the request is interrupted, counts as a denial.
            if (checkPermissions() && isPermissionMissing(ACCESS_BACKGROUND_LOCATION)) {
                showBackgroundPermissionInstructionDialog()
            } else if (
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // Permission was granted.
                moveToNextActivity()
            }
            else {
                // Permission denied.
                moveToNextActivity()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun moveToNextActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing here keeps Back from returning to this screen.
        finish()
    }

    /**
     * Fine and coarse must both be granted. If either is missing, both are requested again.
     */
    private fun checkPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
                applicationContext,
                ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        applicationContext,
                        ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
    }

    private fun doesVersionRequireBackgroundLocationPermission(): Boolean =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P

    private fun requestLocationPermissions() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't select the "Don't ask again" checkbox.
        if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
            Log.i(LOG_TAG, "Displaying permission rationale to provide additional context.")
            Snackbar.make(binding.root, R.string.permission_not_granted,
                Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) {
                        // Request permission
                        requestForegroundLocationPermissions()
                    }
                    .show()
        } else {
            Log.i(LOG_TAG, "Requesting permission")
            requestForegroundLocationPermissions()
        }
    }

    // Returns true when the given permission is not granted
    private fun isPermissionMissing(permission: String): Boolean =
        ContextCompat.checkSelfPermission(
            applicationContext,
            permission
        ) != PackageManager.PERMISSION_GRANTED

    // Requests the fine and coarse location permissions
    private fun requestForegroundLocationPermissions() {
        requestPermissions(
                arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }
}
