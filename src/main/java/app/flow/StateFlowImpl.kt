package app.flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateFlowImpl<T>(initialState: Any?) {
    
    @Volatile
    private var `_state$volatile`: Any? = initialState // T | NULL

    /**
     * Null is stored as SharedFlowBase.NULL, so the state field never holds null; an equal value
     * returns before sequence changes.
     */
    fun setValue(value: Any?) {
        (value ?: NULL).let { newState ->
            var curSequence: Int
            synchronized(this) {
                if (stateUpdater.get(this) == newState) return
                stateUpdater.set(this, newState)
                // Choose the next sequence number for this state update
                curSequence = sequence
                if (curSequence and 1 != 0) { // odd sequence means an update is already in progress
                    curSequence += 2
                    sequence = curSequence // change sequence to notify, keep it odd
                    return
                }
                curSequence++
                sequence = curSequence // make it odd
            }
            // Sequence is even when idle and odd while one caller updates. E.g. 0 becomes 1, a
            // concurrent setter bumps it to 3, and this caller loops until 3 stays unchanged, then
            // sets 4.
            while (true) {
                synchronized(this) {
                    // Check if we need to update again
                    val current = sequence
                    if (current == curSequence) { // nothing changed, we are done
                        curSequence++
                        sequence = curSequence // make sequence even again
                        return // done, normal quiescent state
                    }
                    // reread everything for the next loop iteration
                    curSequence = current
                }
            }
        }
    }

    @JvmField
    var sequence = 0

    companion object {
        // Stored in place of null; the coroutines library keeps its own marker internal.
        private val NULL = Any()

        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateFlowImpl<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowImpl::class.java, Any::class.java, "_state\$volatile")
    }
}
