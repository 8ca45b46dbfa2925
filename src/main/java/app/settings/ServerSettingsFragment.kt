/*
 * Lets the user change the server address, username and password of the current login and then
 * reconnect with them. onCreateActions fills three editable rows from the stored credentials.
 * Pressing Reconnect makes onGuidedActionClicked read those rows back by id and check them. A
 * coroutine then logs in, stores the new credentials, resets the cached account and server data
 * and tries a cloud sync before the screen closes. Row ids 10 to 12 and button ids -5 and 20 are
 * the only link between the methods that build the rows and the click handler.
 */
package app.settings

import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.lifecycle.lifecycleScope
import androidx.leanback.widget.GuidanceStylist.Guidance
import app.content.ContentRepository
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.subtitles.XtreamRepository
import app.util.AppUtils
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class ServerSettingsFragment : GuidedStepSupportFragment() {
    /**
     * Each dependency is fetched from Koin on first use, not when the fragment is constructed.
     */
    private val sessionStore by lazy { KoinJavaComponent.get<XtreamRepository>(XtreamRepository::class.java) }

    private val appPreferences by lazy { KoinJavaComponent.get<PreferencesStore>(PreferencesStore::class.java) }

    private val syncService by lazy { KoinJavaComponent.get<FirestoreSync>(FirestoreSync::class.java) }

    private val cacheManager by lazy { KoinJavaComponent.get<ContentRepository>(ContentRepository::class.java) }

    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        return Guidance(
            getString(R.string.settings_server),
            "Changing these will reconnect to the new server.",
            null,
            null
        )
    }

    /**
     * The ids 10, 11 and 12 are read back in onGuidedActionClicked by id, so they must stay the
     * same in both places.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // With no stored credentials, creds is null and every row starts empty. The click handler
        // then rejects the form until all three values are typed.
        val creds = sessionStore.credentials
        val serverTitle = getString(R.string.settings_server_url)
        val serverValue = creds?.server ?: ""
        actions.add(
            SettingsAction().apply {
                id = 10L
                title = serverTitle
                editTitle = null
                description = serverValue
                editDescription = null
                editingMode = 2
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                // The description editor asks for text with the URI keyboard variation, because
                // the description holds the value that is read back.
                descEditInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                flags = 112
                subActions = null
            })
        val usernameTitle = getString(R.string.settings_username)
        val usernameValue = creds?.username ?: ""
        actions.add(
            SettingsAction().apply {
                id = 11L
                title = usernameTitle
                editTitle = null
                description = usernameValue
                editDescription = null
                editingMode = 2
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        val passwordTitle = getString(R.string.settings_password)
        val passwordValue = creds?.password ?: ""
        actions.add(
            SettingsAction().apply {
                id = 12L
                title = passwordTitle
                editTitle = null
                description = passwordValue
                editDescription = null
                editingMode = 2
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                flags = 112
                subActions = null
            })
    }

    /**
     * The -5 row closes the screen in onGuidedActionClicked; id 20 reconnects.
     */
    override fun onCreateButtonActions(buttonActions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Cancel uses the platform's own string rather than an app resource.
        val cancelTitle = requireContext().getString(android.R.string.cancel)
        buttonActions.add(
            SettingsAction().apply {
                id = -5L
                title = cancelTitle
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
        buttonActions.add(
            SettingsAction().apply {
                id = 20L
                title = "Reconnect"
                editTitle = null
                description = null
                editDescription = null
                editingMode = 0
                titleInputType = 524289
                descInputType = 524289
                titleEditInputType = 1
                descEditInputType = 1
                flags = 112
                subActions = null
            })
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // After Cancel pops the back stack, the next check also returns because -5 is not 20. Only
        // Reconnect goes on to validation.
        if (action.id == -5L) parentFragmentManager.popBackStack()
        if (action.id != 20L) return
        // Values are trimmed, so a field holding only spaces counts as empty. A missing row also
        // gives an empty string.
        val server = findActionById(10L)?.description?.toString()?.trim() ?: ""
        val username = findActionById(11L)?.description?.toString()?.trim() ?: ""
        val password = findActionById(12L)?.description?.toString()?.trim() ?: ""
        if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.setup_error_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The URL shape is checked only after all three fields are non-empty, so an empty server
        // shows the empty-field message and not the URL one.
        if (!AppUtils.isValidUrl(server)) {
            Toast.makeText(requireContext(), getString(R.string.setup_error_url), Toast.LENGTH_SHORT).show()
            return
        }

        val creds =
            XtreamCredentials(
                server,
                username,
                password
            )
        // The work runs on the fragment's lifecycleScope, so it is cancelled if the fragment is
        // destroyed before login finishes.
        lifecycleScope.launch {
            try {
                // login runs first. If it throws, none of the steps below run, the stored
                // credentials stay as they were, and the toast shows the text from
                // AppUtils.errorMessage.
                sessionStore.login(creds)
                appPreferences.saveCredentials(creds)
                sessionStore.credentials = creds
                // Account and server info are reset only after the new credentials are set, so
                // these fields hold nothing fetched for the previous server.
                sessionStore.accountInfo = null
                sessionStore.serverInfo = null
                cacheManager.clearCache()
                try {
                    syncService.saveXtreamCredentials(creds)
                } catch (e: Exception) {
                    // A failed cloud sync does not stop the reconnect
                }
                Toast.makeText(requireContext(), getString(R.string.toast_server_updated), Toast.LENGTH_SHORT).show()
                // The screen closes only after a successful login. On failure the user stays here
                // to correct the values.
                parentFragmentManager.popBackStack()
            } catch (e: Exception) {
                Toast.makeText(requireContext(), AppUtils.errorMessage(e), Toast.LENGTH_LONG).show()
            }
        }
    }
}
