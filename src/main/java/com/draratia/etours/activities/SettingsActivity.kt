package com.draratia.etours.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.SettingsActivityResults
import java.util.EnumSet

/**
 * This is a Settings Activity.  It should be used by other activities that wish to present
 * settings to users.
 * The changes collected while it is open are returned as a result to the activity that
 * spawned this settings activity.
 */
class SettingsActivity : BaseActivity() {
    private var mCallingActivityHash: Int = 0
    private val resultSet : EnumSet<SettingsActivityResults> = EnumSet.noneOf(SettingsActivityResults::class.java)

    private fun prepareResult() {
        // Bit mask with one bit per result at its ordinal. For example, ordinals 0 and 2 give 1 or
        // 4 = 5. An empty set gives 0, the value of RESULT_CANCELED. Reordering the enum changes
        // the codes the caller receives.
        val resultCode = resultSet.fold(0) { acc: Int, res: SettingsActivityResults -> acc.or(1.shl(res.ordinal))}
        AppLog.i(LOG_TAG, "Settings activity returned for ${resultSet} value $resultCode")
        val returnIntent = Intent()
        // The hash read in initParams is sent back unchanged, or 0 if the launching intent had
        // none.
        returnIntent.putExtra(ACTIVITY_HASH_KEY, mCallingActivityHash)
        setResult(resultCode, returnIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initToolbar()
        initParams()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to clicks on toolbar buttons
        if (item.itemId == android.R.id.home) {
            // Up is routed through onBackPressed so the result is also set on this path.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller will not
        // receive it.
        prepareResult()
        super.onBackPressed()
    }

    private fun initToolbar() {
        // Initialize toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initParams() {
        mCallingActivityHash =
            intent.getIntExtra(ACTIVITY_HASH_KEY, 0)
    }

    /**
     * Backed by an EnumSet, so adding the same result twice has no further effect.
     */
    fun addResult(result: SettingsActivityResults) { resultSet.add(result) }
    companion object {

        const val ACTIVITY_HASH_KEY = "ActivityHashKey"
    }
}
