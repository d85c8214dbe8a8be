/*
 * Immutable value that bundles the stereo mode, projection type, interaction, pinch and display
 * mode for a projection setup.
 */
package projection

import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.StereoMode
import com.naver.prismplayer.video.DisplayMode

data class ProjectionConfig(val stereoMode: StereoMode,
                            val projection: ProjectionType,
                            val interaction: Interaction,
                            val pinch: Pinch,
                            val displayMode: DisplayMode)
