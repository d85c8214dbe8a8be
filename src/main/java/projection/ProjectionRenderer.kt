/*
 * Builds a GLTextureView by looking up its class by name at runtime, so the code compiles and runs
 * whether or not that class is on the classpath.
 */
package projection

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import com.naver.prismplayer.logger.Logger

/**
 * Creates a GLTextureView through reflection, or returns null if that class is not available.
 */
fun createGLTextureView(context: Context, attrs: AttributeSet? = null): TextureView? {
    return try {
        // A missing class raises ClassNotFoundException here, which is handled separately below.
        val clazz = Class.forName("com.naver.prismplayer.android.apps.muzei.render.GLTextureView")
        val ctor = clazz.getConstructor(Context::class.java, AttributeSet::class.java)
        (ctor.newInstance(context, attrs) as TextureView)
            .also { Logger.log(TAG, "createGLTextureView : Loaded GLTextView") }

    } catch (e: ClassNotFoundException) {
        // Absence of the class is treated as normal, so callers must handle a null view.
        null
    } catch (e: Exception) {
        // Any other failure, such as a missing constructor, a failing constructor or a failed cast
        // to TextureView, is rethrown with its cause.
        throw RuntimeException("Error instantiating GLTextureView", e)
    }
}

private const val TAG = "ProjectionRenderer"
