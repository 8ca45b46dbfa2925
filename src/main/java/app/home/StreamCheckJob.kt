/*
 * Checks a batch of streams for health and shows progress on the button, then toasts how many came
 * back Dead or Timeout and refreshes the fragment's list. Whether the check finishes or is
 * cancelled, the finally block resets the button label and clears fragment.checkJob.
 */
package app.home

import android.widget.Button
import android.widget.Toast
import app.vellavia.checkBatch
import app.vellavia.StreamResult
import app.vellavia.HealthStatus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.coroutineScope

suspend fun checkStreams(
    fragment: BaseListFragment,
    streams: ArrayList<Pair<Int, String>>,
    button: Button,
) {
    try {
        val done = AtomicInteger(0)
        val total = streams.size
        val store = fragment.healthStore

        val results = coroutineScope {
            checkBatch(streams, store) { _, _ ->
                val count = done.incrementAndGet()
                button.post { button.text = "Checking... $count/$total" }
            }
        }

        if (!fragment.isAdded) return

        // Dead and timed-out streams both count as broken
        var broken = 0
        if (results.isNotEmpty()) {
            results.entries.forEach { (_, result) ->
                val status = (result as StreamResult).status
                if (status == HealthStatus.Dead || status == HealthStatus.Timeout) broken++
            }
        }

        Toast.makeText(
            fragment.requireContext(),
            "Checked ${streams.size} · $broken broken",
            Toast.LENGTH_SHORT,
        ).show()

        fragment.refreshList()
    } catch (e: CancellationException) {
        fragment.refreshList()
    } finally {
        button.text = "Check Streams"
        fragment.checkJob = null
    }
}
