package ly.img.android.pesdk.backend.layer

import android.graphics.PorterDuff
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import ly.img.android.pesdk.utils.ThreadUtils.BackgroundTask
import ly.img.android.pesdk.utils.ThreadUtils.MainThreadTask
import ly.img.android.pesdk.utils.ThreadUtils.NamedThread
import ly.img.android.pesdk.utils.clamp
import ly.img.android.opengl.programs.StickerProgram
import ly.img.android.opengl.textures.GlCanvasTexture

object LayerConstants {

  internal class TextSetupTask(
      name: String,
      private val layer: TextLayer
  ) : BackgroundTask(name) {
    /**
     * Prepares the text configuration on a background thread. It then posts UpdateRunnable so
     * refreshTexture runs on the main thread.
     */
    override fun run() {
      layer.settings.textStickerConfig().prepare()
      UpdateRunnable(layer).post()
    }
  }

  internal class TextDrawTask(
      name: String,
      private val layer: TextLayer
  ) : NamedThread(name) {
    override fun run() {
      // The finally block always clears isBitmapInvalid, posts renderRunnable and unlocks,
      // including on the early return before setup.
      val renderLock = layer.renderLock
      renderLock.lock()
      try {
        if (!layer.isSetupDone) return

        val worker = layer.textLayout.renderer.flush()
        val bounds = worker.obtainRealRectWithBounds()

        // Each side is clamped to 1..2048. For example, a 3000x0 render size becomes 2048x1.
        val newWidth = layer.renderSize[0].clamp(1, 2048)
        val newHeight = layer.renderSize[1].clamp(1, 2048)

        if (newWidth >= 1 && newHeight >= 1) {
          val glTextureOf = layer.glTextureOf

          glTextureOf.setSize(newWidth, newHeight)

          // A null canvas skips drawing, but the texture has already been resized. The canvas is
          // always unlocked.
          val bitmap = glTextureOf.lockCanvas()
          if (bitmap != null) {
            try {
              // Clearing to transparent removes the previous text before redrawing.
              bitmap.drawColor(0x00000000, PorterDuff.Mode.CLEAR)

              bitmap.scale(
                  newWidth / bounds.width(), newHeight / bounds.height()
              )
              val textSettings = layer.settings.textStickerConfig()

              layer.drawText(bitmap, textSettings, worker)
            } finally {
              glTextureOf.unlockCanvas()
            }
          }

          layer.isDraggingSprite = true
        }
        bounds.recycle()
      } finally {
        layer.isBitmapInvalid = false
        layer.renderRunnable.post()
        renderLock.unlock()
      }
    }
  }

  internal class UpdateRunnable(
      private val layer: TextLayer
  ) : MainThreadTask() {
    override fun run() {
      layer.refreshTexture()
    }
  }

  /**
   * Each factory call returns a new instance.
   */
  internal class ObjectFactory : () -> StickerProgram {
    override operator fun invoke(): StickerProgram {
      return StickerProgram()
    }
  }

  internal class CanvasFactory : () -> GlCanvas {
    override operator fun invoke(): GlCanvas {
      return GlCanvas()
    }
  }

  internal class TextureFactory : () -> GlCanvasTexture {
    override operator fun invoke(): GlCanvasTexture {
      val textureBuffer = GlCanvasTexture()
      // Linear filtering is set on each new texture buffer.
      textureBuffer.setFilterMode(
          GLES20.GL_LINEAR
      )
      return textureBuffer
    }
  }

  internal class TextLayerTransformSource(
      private val stateHolder: StateHandlerProvider
  ) : () -> SettingsState {
    /**
     * Looked up on every call through getOrCreate, so the settings are created if absent.
     */
    override fun invoke(): SettingsState =
        stateHolder.stateHandler.getOrCreate(
            TransformSettings::class.java
        )
  }

  internal class TextLayerLoadStateSource(
      private val stateHolder: StateHandlerProvider
  ) : () -> SettingsState {
    override fun invoke(): SettingsState =
        stateHolder.stateHandler.getOrCreate(
            LoadState::class.java
        )
  }
}
