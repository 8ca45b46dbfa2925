package app.tasks

import kotlinx.coroutines.CompletableDeferred

/** The name BillingCallbacks uses for the deferred that receives a billing result. */
typealias TaskQueue = CompletableDeferred<Any>
