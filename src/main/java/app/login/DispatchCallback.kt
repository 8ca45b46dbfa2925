package app.login

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.core.TransactionRunner
import com.telnenex.lit_iptv.ui.auth.LoginActivity
import java.util.HashMap
import java.util.HashSet

/**
 * One class serves several callback interfaces, and `kind` picks the call each one forwards. The
 * types of `first` and `second` depend on `kind`, so a mismatched pair fails with
 * ClassCastException only when the callback fires.
 */
class DispatchCallback(val first: Any?, val second: Any?, val kind: Int) : OnCompleteListener<Any?>, ListenerSet.Event<Any>, Q0.b_2, P0.f_2, ListenerSet.IterationFinishedEvent<Any>, DefaultTrackSelector.TrackInfo.Factory {
    override fun create(rendererIndex: Int, trackGroup: TrackGroup?, formatSupport: IntArray?): List<*> {
        return when (kind) {
            // Kind 15 reads `second` as an IntArray. Every other kind reads it as a String.
            15 -> DefaultTrackSelector.d(first as DefaultTrackSelector.Parameters?, second as IntArray?, rendererIndex, trackGroup, formatSupport)
            else -> DefaultTrackSelector.b(first as DefaultTrackSelector.Parameters?, second as String?, rendererIndex, trackGroup, formatSupport)
        }
    }

    /**
     * Loads up to the limit in `taskExecutor.d.b`, starting with the priority of `eventQuery`,
     * then attaches each event's metadata rows.
     */
    override fun apply(obj: Any?): Any? {
        val taskExecutor = first as P0.h_2
        val eventQuery = second as I0.l_2
        val events = taskExecutor.s(obj as SQLiteDatabase, eventQuery, taskExecutor.d.b)
        // Fill the remaining batch with events of the other priorities
        for (priority in F0.c_2.values()) {
            // With a limit of 200 and 150 events from the first query, the next priority is asked
            // for at most 50.
            if (priority != eventQuery.c) {
                var size = events.size
                val maxStorageSize = taskExecutor.d.b
                // Leaves the whole loop, so once the batch is full no later priority is queried.
                if (size >= maxStorageSize) {
                    break
                }
                size = maxStorageSize - events.size
                val builder = I0.l_2.a()
                builder.F(eventQuery.a)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                builder.d = priority
                builder.c = eventQuery.b
                events.addAll(taskExecutor.s(obj, builder.m(), size))
            }
        }
        val hashMap = HashMap<Long, MutableSet<P0.g>>()
        // Event ids 3, 7 and 9 give "event_id IN (3,7,9)".
        val sb = StringBuilder("event_id IN (")
        for (i in events.indices) {
            sb.append(events[i].a)
            if (i < events.size - 1) {
                sb.append(',')
            }
        }
        sb.append(')')
        // `use` closes the cursor even if reading throws. Column indexes 0 to 2 follow the
        // projection order.
        obj.query("event_metadata", arrayOf("event_id", "name", "value"), sb.toString(), null as Array<String?>?, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // One event can have many metadata rows, so rows are grouped per event id.
                val metadataSet = hashMap.getOrPut(eventId) { HashSet() }
                metadataSet.add(P0.g(cursor.getString(1), cursor.getString(2)))
            }
        }
        // Attach the loaded metadata to each event
        val listIterator = events.listIterator()
        // `set` replaces in place, so the order of events is kept. Events without metadata stay
        // unchanged.
        while (listIterator.hasNext()) {
            val next = listIterator.next()
            if (hashMap.containsKey(next.a)) {
                val eventBuilder = next.c.c()
                val id = next.a
                for (metadata in hashMap[id]!!) {
                    eventBuilder.a(metadata.a, metadata.b)
                }
                listIterator.set(P0.b_2(id, next.b, eventBuilder.c()))
            }
        }
        return events
    }

    override fun execute(): Any? {
        when (kind) {
            1 -> {
                val taskExecutor = (first as O0.j_2).c as P0.h_2
                val iterable = second as Iterable<*>
                // An empty iterable skips the DELETE entirely.
                if (iterable.iterator().hasNext()) {
                    taskExecutor.b().compileStatement("DELETE FROM events WHERE _id in " + P0.h_2.v(iterable)).execute()
                }
                return null
            }
            else -> {
                val eventStoreHolder = first as O0.j_2
                // Map values must be Int and keys String, otherwise the cast throws.
                for (entry in (second as HashMap<*, *>).entries) {
                    (eventStoreHolder.i as P0.h_2).t(((entry.value as Int).toLong()), L0.c_2.INVALID_PAYLOD, entry.key as String)
                }
                return null
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // The task's result is not read here. Completion alone triggers the intent.
            0 -> {
                val signInClient = second as b1.a_2
                val applicationContext: Context = signInClient.applicationContext
                val implementation = signInClient.c()
                // `implementation` counts from 1, and 0 is rejected with NullPointerException.
                val index = implementation - 1
                if (implementation == 0) {
                    throw NullPointerException()
                }
                // Pick the sign-in intent that fits the client's implementation
                val intent: Intent
                // Implementation 3 gets the fallback intent and 4 gets the plain intent. Any other
                // value gets the NO_IMPL action.
                if (index != 2) {
                    if (index != 3) {
                        val apiOptions = signInClient.apiOptions
                        c1.h_2.a.a("getNoImplementationSignInIntent()")
                        intent = c1.h_2.a(applicationContext, apiOptions)
                        intent.action = "com.google.android.gms.auth.NO_IMPL"
                    } else {
                        intent = c1.h_2.a(applicationContext, signInClient.apiOptions)
                    }
                } else {
                    val apiOptions = signInClient.apiOptions
                    c1.h_2.a.a("getFallbackSignInIntent()")
                    intent = c1.h_2.a(applicationContext, apiOptions)
                    intent.action = "com.google.android.gms.auth.APPAUTH_SIGN_IN"
                }
                (first as LoginActivity).startActivityForResult(intent, 100)
            }
            // Kind 17 reads `second` as a Task. Every other kind reads it as a Transaction.
            17 -> TransactionRunner.c(first as TransactionRunner, second as Task<*>, task)
            else -> TransactionRunner.a(first as TransactionRunner, second as Transaction, task)
        }
    }

    override fun invoke(listener: Any) {
        val listener = listener as AnalyticsListener
        // Any kind not listed here, 6 included, reads `second` as TrackSelectionParameters.
        when (kind) {
            4 -> DefaultAnalyticsCollector.H(first as AnalyticsListener.EventTime?, second as PlaybackParameters?, listener)
            5 -> DefaultAnalyticsCollector.c0(first as AnalyticsListener.EventTime?, second as Player.Commands?, listener)
            7 -> DefaultAnalyticsCollector.h(first as AnalyticsListener.EventTime?, second as AudioAttributes?, listener)
            8 -> DefaultAnalyticsCollector.D(first as AnalyticsListener.EventTime?, second as Metadata?, listener)
            9 -> DefaultAnalyticsCollector.u(first as AnalyticsListener.EventTime?, second as Tracks?, listener)
            10 -> DefaultAnalyticsCollector.L(first as AnalyticsListener.EventTime?, second as List<*>?, listener)
            11 -> DefaultAnalyticsCollector.v(first as AnalyticsListener.EventTime?, second as DeviceInfo?, listener)
            12 -> DefaultAnalyticsCollector.o(first as AnalyticsListener.EventTime?, second as VideoSize?, listener)
            13 -> DefaultAnalyticsCollector.k0(first as AnalyticsListener.EventTime?, second as CueGroup?, listener)
            else -> DefaultAnalyticsCollector.a(first as AnalyticsListener.EventTime?, second as TrackSelectionParameters?, listener)
        }
    }

    /**
     * Ignores `kind`: `first` must be the collector and `second` the player.
     */
    override fun invoke(listener: Any, flagSet: FlagSet) {
        val listener = listener as AnalyticsListener
        DefaultAnalyticsCollector.z(first as DefaultAnalyticsCollector, second as Player, listener, flagSet)
    }
}
