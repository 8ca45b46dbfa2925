/*
 * Checks that profiles are kept apart and that a PIN guards a profile. With a paid state set, a
 * profile added from the picker sees neither the default profile's favourite nor its watch
 * history. A profile with a PIN becomes active only after the right PIN is entered. The picker is
 * built from the intent the main screen started, and its result is delivered back to the main
 * screen by hand.
 */
package com.telnenex.lit_iptv

import android.app.Activity
import android.os.Looper
import android.view.View
import app.content.FavoritesRepo
import app.data.store.PreferencesStore
import com.telnenex.lit_iptv.data.model.UserProfile
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfilesTest : SignedInTestBase() {
    @Test
    fun withPaidSetByTheTestASecondProfileIsAddedAndShowsItsOwnFavouritesAndHistory() {
        val main = signedIn()
        setPaid()
        // A favourite and a history entry are written for the default profile before switching, so
        // their later absence shows the switch took effect.
        KoinJavaComponent.get<FavoritesRepo>(FavoritesRepo::class.java).addFavorite(1001, "movie")
        KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java).saveWatchHistory(listOf(
            WatchHistoryEntry("http://x/movie/demo/demo123/1002.mp4", "Steel Horizon", positionMs = 600_000,
                durationMs = 6_000_000, lastWatchedAt = "2024-05-01T20:00:00Z")))
        // Both items are first confirmed on screen for the default profile, so their later absence
        // cannot be a loading delay.
        main.selectTab(4)
        idleUntil { screen(main).contains("Night Runner") }
        main.selectTab(0)
        idleUntil { screen(main).contains("Continue Watching") }

        main.findViewById<View>(R.id.profile_button).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val picker = Robolectric.buildActivity(ProfilePickerActivity::class.java, intent).setup().get()
        (textView(picker.window.decorView, "Add Profile").parent as View).performClick()
        typeAndConfirm("Kids")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's OK result is passed to the main screen by hand, since only receiveResult
        // delivers it here.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        // ReloadSequence waits half a second on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Home shows Edit Rows but no Continue Watching, because the new profile has no history.
        idleUntil { screen(main).contains("Edit Rows") && !screen(main).contains("Continue Watching") }
        main.selectTab(4)
        idleUntil { screen(main).contains("Your Lists") }
        // Waiting for "Your Lists" confirms the favourites tab has loaded before the test checks
        // that the movie is absent.
        assertFalse(screen(main).contains("Night Runner"))
    }

    @Test
    fun aProfileWithAPinOpensOnlyWithItsPin() {
        // The profiles are saved before the picker is built, so it lists Dad.
        PreferencesStore(RuntimeEnvironment.getApplication()).saveProfiles(
            listOf(UserProfile.defaultProfile(), UserProfile(id = "dad", name = "Dad", pin = "1234")))
        val picker = Robolectric.buildActivity(ProfilePickerActivity::class.java).setup().get()
        val store = picker.viewModel
        (textView(picker.window.decorView, "Dad").parent as View).performClick()
        typeAndConfirm("0000")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        // A wrong PIN leaves the picker open and the default profile still active.
        assertEquals("default", store.getActiveProfileId())
        (textView(picker.window.decorView, "Dad").parent as View).performClick()
        typeAndConfirm("1234")
        assertTrue(picker.isFinishing)
        assertEquals("dad", store.getActiveProfileId())
    }
}
