package com.telnenex.lit_iptv.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.home.BaseListFragment
import app.main.tasks.DependencyFactory
import app.main.tasks.KeyNavListener
import app.main.tasks.KoinServiceProvider
import app.main.tasks.M3uStartup
import app.main.tasks.MainUiRunnable
import app.main.tasks.NavTab
import app.main.tasks.PausePushWithTimeout
import app.main.tasks.PeriodicPushWithTimeout
import app.main.tasks.PlaylistChannelLoader
import app.main.tasks.PullAndRefreshHome
import app.main.tasks.ReloadSequence
import app.main.tasks.StartupAuthFlow
import app.main.tasks.StartupCloudPull
import app.main.tasks.SummaryOrUpgradeCallback
import app.main.tasks.TabClickListener
import app.main.tasks.TabFocusListener
import app.main.tasks.TabKeyListener
import app.parser.M3uParser
import app.player.ActionClick
import app.subtitles.XtreamRepository
import app.tv.cards.LoadingFragment
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.Category
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Launcher: loads the catalogue (Xtream or M3U) behind a loading screen, then shows the tab bar. */
class MainActivity : FragmentActivity() {

    // Koin lazies, by KoinServiceProvider index.
    private val prefsLazy = koinLazy<PreferencesStore>(1)
    val sessionLazy = koinLazy<XtreamRepository>(2)
    private val contentLazy = koinLazy<ContentRepository>(3)
    val historySync by koinLazy<WatchHistoryRepo>(4)
    val favoritesSync by koinLazy<FavoritesRepo>(5)
    val customListsSyncLazy = koinLazy<CustomListRepo>(6)
    val firestoreSyncLazy = koinLazy<FirestoreSync>(7)

    private val tabs = listOf(
        NavTab(android.R.drawable.ic_menu_myplaces, "Home", DependencyFactory(6)),
        NavTab(android.R.drawable.ic_menu_view, "Live TV", DependencyFactory(0)),
        NavTab(android.R.drawable.ic_media_play, "Movies", DependencyFactory(1)),
        NavTab(android.R.drawable.ic_menu_slideshow, "Series", DependencyFactory(2)),
        NavTab(android.R.drawable.star_big_on, "Favourites", DependencyFactory(3)),
        NavTab(android.R.drawable.ic_menu_search, "Search", DependencyFactory(4)),
        NavTab(android.R.drawable.ic_menu_preferences, "Settings", DependencyFactory(5)),
    )
    val tabViews = ArrayList<TextView>()
    var selectedTab = -1
    var isSwitchingTab = false
    var loadingFragment: LoadingFragment? = null

    @Suppress("UNCHECKED_CAST")
    private fun <T> koinLazy(index: Int) = lazy(KoinServiceProvider(this, index)) as Lazy<T>

    fun getPrefs(): PreferencesStore = prefsLazy.value

    fun getContentStore(): ContentRepository = contentLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val m3uMode = getPrefs().isM3uMode()
        val credentials = getPrefs().getCredentials()
        if (credentials == null && !m3uMode) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.profile_button).apply {
            setOnClickListener(ActionClick(this@MainActivity, 1))
            setOnKeyListener(KeyNavListener(this@MainActivity, 0))
        }
        val loading = LoadingFragment().also { loadingFragment = it }
        supportFragmentManager.beginTransaction().replace(R.id.loading_fragment_container, loading).commit()

        lifecycleScope.launch {
            if (m3uMode || credentials == null) {
                M3uStartup(this@MainActivity).execute()
            } else {
                StartupAuthFlow(this@MainActivity, credentials).start()
            }
            // A failed login has already opened LoginActivity and finished this one.
            if (isActive && !isFinishing) MainUiRunnable(this@MainActivity, 0).run()
        }
        // Cloud pull of the profile's data, then the home sections refresh.
        lifecycleScope.launch(Dispatchers.IO) { StartupCloudPull(this@MainActivity).run { execute() } }
        // Periodic cloud push of history and favourites while the screen is in front.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    delay(5 * 60_000L)
                    PeriodicPushWithTimeout(this@MainActivity).execute()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        lifecycleScope.launch { PausePushWithTimeout(this@MainActivity).execute() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the profile picker: reload the user data and the current tab.
        if (requestCode == 2001) lifecycleScope.launch { ReloadSequence(this@MainActivity).execute() }
    }

    fun setLoadingMessage(title: String, subtitle: String) {
        val fragment = loadingFragment?.takeIf { it.view != null } ?: return
        fragment.titleText.text = title
        fragment.subtitleText.text = subtitle
    }

    fun buildTabBar() {
        val bar = findViewById<LinearLayout>(R.id.tab_bar)
        val pad = (12 * resources.displayMetrics.density).toInt()
        tabs.forEachIndexed { i, tab ->
            val view = TextView(this).apply {
                text = tab.label
                textSize = 16f
                setCompoundDrawablesWithIntrinsicBounds(tab.icon, 0, 0, 0)
                compoundDrawablePadding = pad / 2
                setPadding(pad * 2, pad, pad * 2, pad)
                isFocusable = true
                setOnClickListener(TabClickListener(this@MainActivity, i))
                setOnKeyListener(TabKeyListener(this@MainActivity, i))
                onFocusChangeListener = TabFocusListener(this@MainActivity, i)
            }
            bar.addView(view)
            tabViews.add(view)
        }
    }

    fun updateTabHighlight(position: Int) {
        tabViews.forEachIndexed { i, view ->
            view.setTextColor(ContextCompat.getColor(this, if (i == position) R.color.text_primary else R.color.text_hint))
        }
    }

    fun selectTab(index: Int) {
        if (index == selectedTab || isSwitchingTab) return
        isSwitchingTab = true
        selectedTab = index
        updateTabHighlight(index)
        val fragment = tabs[index].fragmentFactory.invoke() as Fragment
        // Down from a list screen's tab goes straight to its first row.
        if (fragment is BaseListFragment) tabViews[index].setOnKeyListener(KeyNavListener(fragment, 2))
        supportFragmentManager.beginTransaction()
            .replace(R.id.tab_content_container, fragment)
            .runOnCommit { isSwitchingTab = false }
            .commitAllowingStateLoss()
    }

    /** Asked by the home screen: pull the cloud data again and reload its sections. */
    fun refresh() {
        lifecycleScope.launch { PullAndRefreshHome(this@MainActivity).execute() }
    }

    suspend fun refreshM3uPlaylists() = loadM3uContent(this)

    companion object {
        /** 1234567 -> "1,234,567". */
        @JvmStatic
        fun formatCount(count: Int): String = "%,d".format(count)

        /** Xtream catalogue (memory, disk or server), reporting progress to the loading screen. */
        @JvmStatic
        suspend fun loadContent(activity: MainActivity) {
            val content = activity.getContentStore()
            content.progressCallback = SummaryOrUpgradeCallback(activity, 0)
            content.loadContent(false)
        }

        /** Channels of the enabled M3U playlists become the live channel list. */
        @JvmStatic
        suspend fun loadM3uContent(activity: MainActivity) {
            val list = ArrayList<Channel>()
            @Suppress("UNCHECKED_CAST")
            val playlists = activity.getPrefs().getM3uPlaylists() as List<Map<String, Any?>>
            withContext(Dispatchers.IO) {
                PlaylistChannelLoader(playlists, activity, Ref.IntRef(), M3uParser(), LinkedHashSet(), list).execute()
            }
            activity.getContentStore().cache.liveChannels = list
            // Each group-title is a category of its own.
            activity.getContentStore().cache.liveCategories = list.map { it.categoryId }.distinct().map { Category(it, it) }
        }

        /** The first focusable view shown inside [root], or null. */
        fun findNextFocusOnScreen(root: View): View? =
            root.getFocusables(View.FOCUS_DOWN).firstOrNull { it !== root && it.isShown }
    }
}
