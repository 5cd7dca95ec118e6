/*
 * Checks how MainActivity's remove-ads and gift rows, its stored purchase flag and its ad banner
 * respond to BillingClient and to purchase updates. BillingClient.recordedPurchases is read as the
 * purchase history by every activity a test starts. The @After clear stops one test's purchases
 * from reaching the next. Tests call onPurchasesUpdated directly to hand the activity an update.
 */
package com.belbevik.dominoscore

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.belbevik.dominoscore.Host.tap
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The remove-ads and gift rows through the billing stand-in, and the ad banner. */
@RunWith(RobolectricTestRunner::class)
class PurchasesTest {

    @After
    fun forgetPurchases() {
        BillingClient.recordedPurchases.clear()
    }

    private fun purchased(activity: MainActivity) = activity.preferences.getBooleanValue(PreferencesStorage.PURCHASE_KEY)

    private fun adView(activity: MainActivity) = activity.findViewById<AdView>(R.id.adView)

    /**
     * Returns null when no alert dialog has been shown. Otherwise it joins the title and message
     * with one space, the same form the expected strings are built in.
     */
    private fun latestDialogText(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let {
        shadowOf(it).title.toString() + " " + shadowOf(it).message
    }

    @Test
    fun withoutAPurchaseTheRowShowsThePriceAndTheFlowAnswersUnpaid() {
        val activity = Host.start().get()
        val removeAds = activity.findViewById<TextView>(R.id.text_view_remove_ads_MA)
        assertEquals("Remove ads (${BillingClient.PLACEHOLDER_PRICE})", removeAds.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_gift_MA).visibility)

        // The three taps run in order: the settings drawer opens, then the remove-ads row and the
        // gift row are tapped.
        tap(activity.window.decorView, R.id.button_settings_MA, R.id.text_view_remove_ads_MA, R.id.text_view_gift_MA)
        // The flow ran and came back unpaid: the purchase update hid the row, and nothing was bought.
        assertEquals(View.GONE, removeAds.visibility)
        assertFalse(purchased(activity))
        assertNull(latestDialogText())
        assertEquals(View.VISIBLE, adView(activity).visibility)
        assertFalse(adView(activity).isDestroyed)
    }

    @Test
    fun aPurchaseThatATestRecordsShowsThanksHidesTheAdAndIsRemembered() {
        val activity = Host.start().get()
        val removeAds = Purchase("remove_ads", "token-1")
        BillingClient.recordedPurchases += removeAds
        // The purchase is both recorded and delivered. Being recorded is what lets the later
        // Host.start read it back as bought.
        activity.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(removeAds))
        Host.settle()

        assertEquals(activity.getString(R.string.thanks) + " " + activity.getString(R.string.never_see_ads), latestDialogText())
        assertTrue(removeAds.isAcknowledged)
        assertTrue(purchased(activity))
        assertEquals(View.GONE, adView(activity).visibility)
        assertTrue(adView(activity).isDestroyed)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_remove_ads_MA).visibility)

        // A pending gift must not raise a new dialog, so the latest text is still the remove-ads
        // thanks.
        activity.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK),
            mutableListOf(Purchase("gift", "token-2", Purchase.PurchaseState.PENDING)))
        Host.settle()
        assertEquals(activity.getString(R.string.thanks) + " " + activity.getString(R.string.never_see_ads), latestDialogText())
        activity.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(Purchase("gift", "token-3")))
        Host.settle()
        assertEquals(activity.getString(R.string.thanks) + " " + activity.getString(R.string.you_are_the_best), latestDialogText())

        val again = Host.start().get()
        assertTrue(purchased(again))
        // A null request means the restarted activity never asked the banner to load.
        assertNull(adView(again).request)
        assertEquals(View.GONE, adView(again).visibility)
    }

    @Test
    fun thePurchaseHistoryCorrectsTheStoredFlagEitherWay() {
        // The flag is stored true while no purchase is recorded. The history read at start must
        // turn it back to false and load the banner.
        PreferencesStorage(RuntimeEnvironment.getApplication()).storeBooleanValue(PreferencesStorage.PURCHASE_KEY, true)
        val stale = Host.start().get()
        assertFalse(purchased(stale))
        assertNotNull(adView(stale).request)
        assertEquals(View.VISIBLE, adView(stale).visibility)

        // Now the history holds remove_ads, so the next start must set the flag true and hide the
        // banner.
        BillingClient.recordedPurchases += Purchase("remove_ads", "token-1")
        val restored = Host.start().get()
        assertTrue(purchased(restored))
        assertEquals(View.GONE, adView(restored).visibility)
    }

    @Test
    fun theBannerIsAskedToLoadAndFollowsTheActivity() {
        val controller = Host.start()
        val ad = adView(controller.get())
        assertNotNull(ad.request)
        assertTrue(ad.adListener is AdMobAdListener)
        assertEquals(View.VISIBLE, ad.visibility)
        // Pause, resume and destroy on the controller must each reach the AdView.
        controller.pause()
        assertTrue(ad.isPaused)
        controller.resume()
        assertFalse(ad.isPaused)
        controller.pause().stop().destroy()
        assertTrue(ad.isDestroyed)
    }
}
