/*
 * Robolectric tests of the Pro gate. For a free user, the upgrade screen reports purchases as
 * unavailable and restore finds nothing, and the add-to-list, list-tab and Profiles actions start
 * UpgradeActivity. After setPaid(), the same actions open the profile picker and create, show and
 * empty a custom list. A third test hands UpgradeActivity's view model a completed purchase
 * directly. The tests start from signedIn() and drive the UI with the base class helpers textView,
 * card, pick and typeAndConfirm.
 */
package com.telnenex.lit_iptv

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.test.platform.app.InstrumentationRegistry
import app.content.CustomListRepo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telnenex.lit_iptv.ui.main.MainActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class UpgradeTest : SignedInTestBase() {
    /**
     * Opens the Settings tab (index 6), waits for "Log out" as a sign the rows are drawn, then
     * clicks the parent view of the label that reads [title].
     */
    private fun settingsRow(main: MainActivity, title: String) {
        main.selectTab(6)
        idleUntil { screen(main).contains("Log out") }
        (textView(main.findViewById(R.id.settings_rows), title).parent as View).performClick()
    }

    @Test
    fun settingsUpgradeShowsThePurchasesUnavailablePanelAndRestoreFindsNoSubscription() {
        val main = signedIn()
        settingsRow(main, "Upgrade to Pro")
        val upgrade = started(main, UpgradeActivity::class.java)
        idleUntil { screen(upgrade).contains("In-app purchases unavailable") }
        upgrade.findViewById<Button>(R.id.upgrade_restore).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "No active subscription found" }
        // Restore that finds nothing leaves the plan shown as Free and UpgradeActivity open.
        assertTrue(screen(upgrade).contains("Current plan: Free"))
        assertFalse(upgrade.isFinishing)
    }

    @Test
    fun asAFreeUserTheProActionsLeadToUpgradeAndWithPaidSetByTheTestTheyRun() {
        val main = signedIn()
        val lists = KoinJavaComponent.get<CustomListRepo>(CustomListRepo::class.java)
        // Long-presses the "Night Runner" card on the Movies tab (index 2) and picks "Add to
        // List..." from the dialog that then shows.
        fun addToList() {
            main.selectTab(2)
            idleUntil { screen(main).contains("Night Runner") }
            card(main.findViewById(R.id.rv_register_list), "Night Runner").performLongClick()
            pick("Add to List...")
        }
        addToList()
        started(main, UpgradeActivity::class.java)
        // For a free user the add-to-list action only starts UpgradeActivity; no list is created.
        assertTrue(lists.getLists().isEmpty())
        main.selectTab(4)
        idleUntil { screen(main).contains("Your Lists") }
        textView(main.window.decorView, "Upgrade to Pro").performClick()
        started(main, UpgradeActivity::class.java)
        settingsRow(main, "Profiles")
        started(main, UpgradeActivity::class.java)

        // Back from the upgrade screen with Pro: the main screen pauses and resumes, and the
        // Settings tab, still shown, opens the profiles now.
        setPaid()
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        // performResume is not public Activity API, so it is called through ReflectionHelpers with
        // its boolean and reason-string arguments.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "resume"))
        idle()
        (textView(main.findViewById(R.id.settings_rows), "Profiles").parent as View).performClick()
        val picker = started(main, ProfilePickerActivity::class.java)
        assertTrue(screen(picker).contains("Add Profile"))

        // With Pro set, the same action now shows the list dialog. "+ Create New List" opens an
        // input dialog, which typeAndConfirm fills with "Weekend".
        addToList()
        pick("+ Create New List")
        typeAndConfirm("Weekend")
        assertEquals(listOf("Weekend"), lists.getLists().map { it.name })
        main.selectTab(4)
        // The new list appears on the Favourites tab (index 4) as "Weekend · Movies", and opening
        // it shows the added movie in fav_grid.
        idleUntil { screen(main).contains("Weekend · Movies") }
        textView(main.window.decorView, "Weekend · Movies").performClick()
        idleUntil { screen(main).contains("Night Runner") }
        card(main.findViewById(R.id.fav_grid), "Night Runner").performLongClick()
        pick("Remove from List")
        // Removing the item keeps the list itself: it stays the only list, now with no items, and
        // the card leaves the screen.
        assertTrue(lists.getLists().single().itemIds.isEmpty())
        assertFalse(screen(main).contains("Night Runner"))
    }

    @Test
    fun aCompletedPurchaseClosesTheScreenWithAWelcome() {
        // Built on its own, without signing in, since only the view model's purchase handling is
        // under test.
        val upgrade = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        idleUntil { screen(upgrade).contains("In-app purchases unavailable") }
        // What Play would hand the app's listener after a paid monthly plan.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        val purchase = Purchase("{\"productIds\":[\"lit_iptv_pro_monthly\"],\"purchaseToken\":\"t\",\"purchaseState\":1,\"acknowledged\":true}", "")
        // Calls onPurchasesUpdated directly, as the billing client would, so no Play connection is
        // needed. The activity then closes with a welcome toast, and isPro() turns true.
        upgrade.viewModel.onPurchasesUpdated(ok, mutableListOf(purchase))
        idleUntil { upgrade.isFinishing }
        assertEquals("Welcome to Pro!", ShadowToast.getTextOfLatestToast())
        assertTrue(upgrade.viewModel.isPro())
    }
}
