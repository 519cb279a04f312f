/*
 * Takes a tour to its first stop with the app in front and checks what the stop dialog does.
 * Staying at the stop opens the details dialog, loads the stop's page and moves the tour on to the
 * next stop. The card, current-stop marker and stop geofence all follow. The rest runs inside that
 * dialog: a tapped image opens full screen and turns, a report goes out by e-mail, the place's
 * more-info dialog opens, and http links go to a browser. The report dialog is checked again after
 * a rotation.
 */
package com.draratia.etours.location

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.draratia.etours.AppDriver
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.stayAt
import com.draratia.etours.startTour
import com.draratia.etours.uicontrols.TourCurrentStopDetailsDialog
import com.draratia.etours.view.RotateLayout
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user stays at the tour's first stop with the app in front. */
@RunWith(RobolectricTestRunner::class)
class ArriveAtStopTest {
    @Test
    fun dwellAtTheStopShowsItsDetailsAndMovesTheTourOn() {
        val controller = AppDriver.startToMap()
        val activity = controller.get()
        AppDriver.startTour(activity, 0)
        // These coordinates are inside stop-cascade's geofence, so staying there counts as
        // arriving.
        AppDriver.stayAt(40.189, 44.5153) // stop-cascade

        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_trigger_stop).visibility) // debug mode is off
        val dialog = activity.mCurrentStopDetailsDialog!!
        assertTrue(dialog.isShowing)
        // The first two texts are the stop's place in the tour, "1/4", and its title.
        assertEquals(listOf("1/4", "Cascade Stairs"), AppDriver.texts(dialog.window!!.decorView).take(2))
        val web = dialog.findViewById<WebView>(R.id.stop_web_view)
        assertEquals("http://127.0.0.1:8765/content/yerevan/en/pages/stop-cascade.html", shadowOf(web).lastLoadedUrl)
        // The page loaded stays in the dialog.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        // Finishing the page load must not close the dialog.
        assertTrue(dialog.isShowing)

        // The tour moved on: card, current-stop marker and geofence are the next stop's.
        assertEquals("stop-tamanyan", EToursApp.instance.mDataManager.findCurrentStop()!!.stopData.stopId)
        // The card already shows the next stop while the dialog for the stop just reached is open.
        assertTrue(AppDriver.texts(activity.findViewById(R.id.main_tour_bar)).contains("Tamanyan Statue"))
        var markers = listOf<Marker>()
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { markers = it.markers }
        var fences = listOf<GeofenceRecord>()
        GeofenceStateData.geofenceDaoAsync.getAll(arrayOf(GeofencePurpose.TOUR_STOP)) { fences = it }
        // Both the map and the DAO answer through callbacks, so the test idles once before reading
        // markers and fences.
        AppDriver.idle()
        // The marker tagged "currentStop" sits at the next stop, latitude 40.1872.
        assertEquals(40.1872, markers.single { it.tag == "currentStop" }.position.latitude, 1e-6)
        // Only one TOUR_STOP geofence is left, and it is the next stop's.
        assertEquals(listOf("TOUR_STOP_;stop-tamanyan;Tamanyan Statue"), fences.map { it.geofenceID })

        // A tapped picture in the page opens full screen, and turns.
        val page = shadowOf(web).getJavascriptInterface("javascript_obj") as TourCurrentStopDetailsDialog.JavaScriptCommunicatingInterface
        // The page's script sends an image URL, which opens the full-screen image dialog.
        page.messageFromWeb("http://127.0.0.1:8765/content/yerevan/images/stop-cascade.png")
        AppDriver.idle()
        // The image dialog is the most recently shown one.
        val image = AppDriver.shownDialogs().last()
        image.findViewById<View>(R.id.dialog_full_screen_rotation_right_image).performClick()
        // RotateLayout applies the turn only after measure and layout, so both are called before
        // the child is read.
        val turned = image.findViewById<RotateLayout>(R.id.image_container).apply { measure(0, 0); layout(0, 0, 400, 200) }
        // One tap on turn-right gives 90 degrees.
        assertEquals(90f, turned.getChildAt(0).rotation)
        image.dismiss()

        // Report by e-mail.
        dialog.findViewById<View>(R.id.dialog_tour_stop_report_button).performClick()
        AppDriver.idle()
        // The report dialog is a DialogFragment, so it is found in the fragment manager and not
        // among plain dialogs.
        val report = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
        report.findViewById<View>(R.id.dialog_report_send_button).performClick()
        // nextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        val mail = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The subject names stop-cascade, the dialog's stop, even though the tour has moved on to
        // stop-tamanyan.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("StopId: /stop-cascade/"))

        // More info about the stop's place.
        dialog.findViewById<View>(R.id.show_more_info).performClick()
        // The more-info dialog appears asynchronously; it is recognised by its more_info_name
        // view.
        AppDriver.idleUntil { AppDriver.shownDialogs().any { it.findViewById<View>(R.id.more_info_name) != null } }
        val more = AppDriver.shownDialogs().last()
        assertEquals("Cafesjian Center for the Arts", AppDriver.texts(more.findViewById(R.id.more_info_name)).single())
        more.dismiss()

        // A tapped http link goes to the browser in place of the page.
        val link = "http://127.0.0.1:8765/content/yerevan/en/pages/stop-opera.html"
        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        // The link goes out as the data of a started activity.
        assertEquals(link, shadowOf(AppDriver.app).nextStartedActivity.dataString)

        // The report dialog comes back with the screen after a rotation, for the same stop.
        dialog.findViewById<View>(R.id.dialog_tour_stop_report_button).performClick()
        AppDriver.idle()
        controller.recreate()
        AppDriver.idle()
        // After recreate, the restored report fragment is read from the new activity's fragment
        // manager.
        controller.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
            .findViewById<View>(R.id.dialog_report_send_button).performClick()
        // The restored report still names stop-cascade.
        assertTrue(shadowOf(AppDriver.app).nextStartedActivity.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("StopId: /stop-cascade/"))
    }
}
