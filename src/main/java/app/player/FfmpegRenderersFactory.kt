/*
 * Extends the default renderer set with FFmpeg-based audio and video renderers, each built by
 * reflection after the superclass has filled the list. If a constructor lookup or call throws an
 * Exception, the failure is logged and the list keeps only what the superclass added, so playback
 * still works with the default renderers. The audio renderer goes at the front of the list, and
 * the video renderer goes at the end.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.media3.decoder.ffmpeg.ExperimentalFfmpegVideoRenderer
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener

/**
 * Renderers factory that adds the FFmpeg audio and video renderers when they are available.
 */
class FfmpegRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // The superclass runs first, so `out` already holds the default audio renderers before the
        // FFmpeg one is placed relative to them.
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out)
        try {
            // The constructor is looked up by its exact parameter types. A missing class or a
            // different signature fails here, inside the try, not when this class loads.
            val ctor = FfmpegAudioRenderer::class.java
                .getConstructor(Handler::class.java, AudioRendererEventListener::class.java, AudioSink::class.java)
            val ffmpegRenderer = ctor.newInstance(eventHandler, eventListener, audioSink)
            // Index 0 puts the FFmpeg audio renderer ahead of every renderer the superclass added,
            // so it comes first in the renderer order.
            out.add(0, ffmpegRenderer as Renderer)
            Log.d("PlayerActivity", "FfmpegAudioRenderer added")
        } catch (e: Exception) {
            // Only Exception is caught, so the factory keeps going with the default audio
            // renderers.
            Log.w("PlayerActivity", "FfmpegAudioRenderer not available: ${e.message}")
        }
    }

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: androidx.media3.exoplayer.video.VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // As with audio, the default video renderers are added first.
        super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs, out)
        try {
            // In Kotlin, `Long::class.java` and `Int::class.java` resolve to the primitive `long`
            // and `int` classes. That is what lets a constructor declared with primitive
            // parameters be found.
            val ctor = ExperimentalFfmpegVideoRenderer::class.java
                .getConstructor(
                    Long::class.java,
                    Handler::class.java,
                    androidx.media3.exoplayer.video.VideoRendererEventListener::class.java,
                    Int::class.java
                )
            val ffmpegRenderer = ctor.newInstance(
                allowedVideoJoiningTimeMs, eventHandler, eventListener, 50
            )
            // Appended rather than inserted, so the FFmpeg video renderer comes after every
            // default video renderer in the list.
            out.add(ffmpegRenderer as Renderer)
            Log.d("PlayerActivity", "ExperimentalFfmpegVideoRenderer added")
        } catch (e: Exception) {
            Log.w("PlayerActivity", "ExperimentalFfmpegVideoRenderer not available: ${e.message}")
        }
    }
}
