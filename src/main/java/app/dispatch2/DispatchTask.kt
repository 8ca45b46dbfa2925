package app.dispatch2

import app.transport.BuiltEvent
import app.transport.EventQuery
import app.transport.EventSink
import app.transport.TransportConfig
import app.backend.TransportBackend
import app.executor.TaskExecutor
import app.emoji.FontRequestCallback
import app.emoji.FontMetadataLoader
import app.emoji.MetadataLoader
import app.fonts.DefaultFontConfig
import app.loading.LoadCallback

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.G0_2
import androidx.fragment.app.u0_2
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.D_2
import com.google.common.util.concurrent.q_2
import com.google.common.util.concurrent.x_2
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor

// Runs one of several deferred calls; [kind] selects which one and how the three values are used.
class DispatchTask(val receiver: Any?, val payload: Any?, val extra: Any?, val kind: Int) : Runnable {
    // The sink is accepted but not kept.
    constructor(runtime: TransportRuntime?, query: EventQuery?, sink: EventSink?, event: BuiltEvent?)
            : this(runtime, query, event, 0)

    override fun run() {
        when (kind) {
            0 -> {
                val query = payload as EventQuery
                val backendName = query.backendName
                val event = extra as BuiltEvent?
                val runtime = receiver as TransportRuntime
                val logger = TransportRuntime.logger

                try {
                    val targetBackend = runtime.transportFactories.get(backendName)
                    if (targetBackend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val encodedPayload: BuiltEvent = (targetBackend as TransportBackend).encode(event)

                        (runtime.eventQueue as TaskExecutor).execute(
                            EventTask(
                                runtime, query, encodedPayload, 0,
                            ),
                        )
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                }
            }

            1 -> {
                val config = (receiver as TransportConfig)
                val callback = (payload as LoadCallback)
                val executor = (extra as ThreadPoolExecutor)

                try {
                    val fontConfig = DefaultFontConfig.create(config.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = fontConfig.loader as FontMetadataLoader
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    (fontConfig.loader as MetadataLoader).load(FontRequestCallback(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    executor.shutdown()
                }

            }

            2 -> {
                val container = (receiver as ViewGroup)
                val effect = (extra as androidx.fragment.app.e_2)

                container.endViewTransition((payload as View?))
                effect.c.a.c(effect)
            }

            3 -> {
                val effect = (extra as androidx.fragment.app.p_2)
                val inFragment = (receiver as G0_2).c
                val outFragment = (payload as G0_2).c
                val transitionImpl = u0_2.a

                if (effect.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }

            4 -> {
                Util.a(
                    this@DispatchTask.receiver.let { it as D_2? },
                    this@DispatchTask.payload.let { it as Runnable? },
                    this@DispatchTask.extra
                )
            }

            5 -> {
                Util.c(
                    (receiver as x_2?),
                    (payload as D_2?),
                    (extra as q_2?)
                )
            }

            6 -> {
                AudioRendererEventListener.EventDispatcher.h(
                    (receiver as AudioRendererEventListener.EventDispatcher?),
                    (payload as Format?),
                    (extra as DecoderReuseEvaluation?)
                )
            }

            7 -> {
                DrmSessionEventListener.EventDispatcher.e(
                    (receiver as DrmSessionEventListener.EventDispatcher?),
                    (payload as DrmSessionEventListener?),
                    (extra as Exception?),
                )
            }

            8 -> {
                BasePreloadManager.d(
                    (receiver as BasePreloadManager?),
                    (payload as PreloadException?),
                    (extra as MediaSource?),
                )
            }

            9 -> {
                AsyncEventListener.a(
                    (receiver as AsyncEventListener<*>?),
                    (payload),
                    (extra as FirebaseFirestoreException?),
                )
            }

            10 -> {
                FirestoreClient.c(
                    (receiver as FirestoreClient?),
                    (payload as BundleReader?),
                    (extra as LoadBundleTask?),
                )
            }

            11 -> {
                FirestoreClient.e(
                    (receiver as FirestoreClient?),
                    (payload as List<*>?),
                    (extra as TaskCompletionSource<*>?),
                )
            }

            12 -> {
                FirestoreClient.i(
                    (receiver as FirestoreClient?),
                    (payload as String?),
                    (extra as TaskCompletionSource<*>?),
                )
            }

            13 -> {
                AsyncQueue.b(
                    (receiver as Runnable?),
                    (payload as Array<Throwable>?),
                    (extra as Semaphore?),
                )
            }

            else -> {
                AsyncQueue.c(
                    (receiver as Callable<*>?),
                    (payload as Executor?),
                    (extra as TaskCompletionSource<*>?),
                )
            }
        }
    }
}
