package app.dispatch

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.l_2
import androidx.activity.n_2
import androidx.core.app.ActivityRecreator
import androidx.core.app.ActivityRecreator.LifecycleCheckCallbacks
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.installations.FirebaseInstallations
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import app.compat.ColorCompat
import app.controllers.RefreshController
import app.controllers.SessionController
import app.controllers.TaskController
import app.dropdown.ColorTarget
import app.dropdown.ToggleTarget
import app.executors.TaskExecutor
import app.fontloader.FontMetadataLoader
import app.home.ChannelFragment
import app.home.FavouritesFragment
import app.home.SearchFragment
import app.metadata.EmojiMetadataRepo
import app.playback.PlaybackTask
import app.reader.ResultKt
import app.scheduling.TaskScheduler
import app.sessions.SessionTask
import app.sidesheet.SettlingTracker
import app.state.TaskState
import app.tracing.TaskAwaiter
import app.transactions.TransactionTask
import app.typeface.TypefaceHelper

// Runnable that performs one of several small posted tasks on its target, chosen by kind.
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Every branch casts target without checking it, so a kind paired with the wrong target type
     * throws ClassCastException. Any kind outside 0 to 26 falls through to the
     * FirebaseInstallations branch.
     */
    override fun run() {
        when (kind) {

            // CarouselLayoutManager
            0 -> (target as CarouselLayoutManager).E0()

            // MovieDetailActivity — sizes the content container's parent to 45% of the root width
            1 -> {
                val a = target as MovieDetailActivity
                val contentContainer = a.binding.contentContainer
                contentContainer.layoutParams
                val parent = contentContainer.parent as? View
                // Nothing changes when the parent is not a View or has no layout params.
                parent?.layoutParams?.let {
                    // For example, a root 1080 px wide gives a width of 486 px.
                    it.width = (a.binding.root.width * 0.45).toInt()
                }
            }

            // ChannelFragment — loads the sections while the fragment still has a view
            2 -> {
                val a = target as ChannelFragment
                // The post may run after the fragment is detached or its view destroyed. In that
                // case nothing is loaded.
                if (a.isAdded && a.view != null) {
                    a.loadSections()
                }
            }

            // ProfilePickerActivity — buildProfileList()
            3 -> {
                val a = target as ProfilePickerActivity
                a.buildProfileList()
            }

            // TaskScheduler — hands a new task to its executor
            4 -> {
                val a = target as TaskScheduler
                val b = TransactionTask(a, 7)
                val c = a.executor as TaskExecutor
                c.execute(b)
            }

            // FavouritesFragment — focuses the selected chip
            5 -> {
                val a = target as FavouritesFragment
                val chips = a.chipsContainer
                for (i in 0 until chips.childCount) {
                    val view = a.chipsContainer.getChildAt(i)
                    // Only the first selected chip takes focus. If none is selected, focus stays
                    // where it is.
                    if (view.isSelected) {
                        view.requestFocus()
                        break
                    }
                }
            }

            // SearchFragment — focuses the search field
            6 -> {
                val a = target as SearchFragment
                val field = a.searchField
                field?.requestFocus()
            }

            // Shows the soft keyboard for the view
            7 -> {
                val view = target as View
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. The !! throws if the service is
                // unavailable.
                ColorCompat.getSystemService(view.context, InputMethodManager::class.java)!!.showSoftInput(view, 1)
            }

            // TaskController — cancels a running task, then clears the pending one
            8 -> {
                val controller = target as TaskController
                val handle = controller.handle
                // Cancel is skipped for a task already cancelled or finished. A null handle is
                // allowed.
                if (handle != null) {
                    val state = handle.state as TaskState
                    if (!state.cancelled && !state.finished) {
                        handle.cancel()
                    }
                }
                // The pending reference is cleared in every case, including when there was no
                // handle.
                controller.pending = null
            }

            9 -> (target as RefreshController).refresh()

            10 -> {
                val session = (target as SessionController).session
                session.executor.execute(SessionTask(session, 15))
            }

            // FontMetadataLoader — loads the emoji font and reports the result to the callback
            11 -> {
                val loader = target as FontMetadataLoader
                // The lock guards only the callback reads. The font work below runs outside it, so
                // the callback may be cleared meanwhile and is null-checked again before each
                // report.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // A non-zero code throws into the catch below, so the caller sees it through
                    // onFailed rather than onLoaded.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fonts = arrayOf(fontInfo)
                        TaskAwaiter.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceHelper.impl.p(context, fonts, 0)
                        } finally {
                            // This finally pairs with the section opened just above, and the
                            // finally further down pairs with the outer buildTypeface section, so
                            // the sections stay balanced even when creation throws.
                            Trace.endSection()
                        }
                        val buffer = TaskAwaiter.mmap(loader.context, fontInfo.uri)
                        // A null buffer or typeface is also reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadataRepo(typeface, ResultKt.readMetadata(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(repo)
                    }
                    // cleanUp runs on success and on failure alike.
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }

            // SideSheetBehavior — continues settling towards the target state
            12 -> {
                val tracker = target as SettlingTracker
                // The flag is cleared first so a further settling pass can be posted from
                // continueSettlingToState.
                tracker.settlingPosted = false
                val behavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                // While the drag helper is still settling, another pass is scheduled. Otherwise
                // the target state is handed to r, and only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.continueSettlingToState(tracker.targetState)
                } else if (behavior.h == 2) {
                    behavior.r(tracker.targetState)
                }
            }

            13 -> (target as ColorTarget).animateIcon(true)

            // Syncs the end icon with the dropdown popup state
            14 -> {
                val delegate = target as ToggleTarget
                val popupShowing = delegate.autoCompleteTextView.isPopupShowing
                delegate.setEndIconChecked(popupShowing)
                // The dirty flag mirrors the popup state read at this moment.
                delegate.dropdownPopupDirty = popupShowing
            }

            // TextInputLayout
            15 -> {
                val a = target as TextInputLayout
                a.d.requestLayout()
            }

            16 -> (target as ComponentActivity).invalidateMenu()

            // Runs the pending runnable once
            17 -> {
                val executor = target as l_2
                val runnable = executor.b
                if (runnable != null) {
                    // b is cleared only after run() returns. If it throws, b stays set and a later
                    // post runs it again.
                    runnable.run()
                    executor.b = null
                }
            }

            18 -> n_2.a(target as n_2)

            // Recreates the activity unless it is finishing
            19 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 28 the platform recreate() is used directly.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Relaunch through the activity thread by reflection; plain recreate() if that fails
                        val relaunched = run relaunch@{
                            // On API 26 and 27 the reflected relaunch method is required. Without
                            // it, or without both e and d on other levels, this returns false and
                            // falls back to recreate().
                            val needsRelaunch = sdk == 26 || sdk == 27
                            val relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod
                            if ((needsRelaunch && relaunchMethod == null) ||
                                (ActivityRecreator.e == null && ActivityRecreator.d == null)
                            ) {
                                return@relaunch false
                            }
                            try {
                                val token = ActivityRecreator.tokenField.get(activity) ?: return@relaunch false
                                val activityThread = ActivityRecreator.mainThreadField.get(activity) ?: return@relaunch false
                                val application = activity.application
                                val callbacks = LifecycleCheckCallbacks(activity)
                                // The callbacks are registered before the relaunch so they observe
                                // the activity's lifecycle during it.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                val handler = ActivityRecreator.mainHandler
                                handler.post(PlaybackTask(callbacks, token, 11))
                                try {
                                    if (sdk == 26 || sdk == 27) {
                                        relaunchMethod!!.invoke(
                                            activityThread, token, null, null, 0, false, null, null, false, false
                                        )
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    // Removal is posted to the main handler, so it runs after the
                                    // current relaunch work even when invoke throws.
                                    handler.post(PlaybackTask(application, callbacks, 12))
                                }
                                true
                            } catch (e: Throwable) {
                                false
                            }
                        }
                        if (!relaunched) {
                            activity.recreate()
                        }
                    }
                }
            }

            // ProcessLifecycleOwner — dispatches pause and stop when no activity is resumed or started
            20 -> {
                val owner = target as ProcessLifecycleOwner
                val resumed = owner.resumedCounter
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed.
                if (resumed == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP also requires pauseSent, so stop is never dispatched ahead of pause.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }

            21 -> DefaultAnalyticsCollector.Q(target as DefaultAnalyticsCollector)

            22 -> DefaultPreloadManager.h(target as DefaultPreloadManager)

            23 -> PlaybackVideoGraphWrapper.b(target as PlaybackVideoGraphWrapper)

            24 -> (target as e_2).m()

            25 -> (target as ListenerRegistration).remove()

            26 -> TransactionRunner.b(target as TransactionRunner)

            else -> FirebaseInstallations.d(target as FirebaseInstallations)
        }
    }
}
