/*
 * Holds one process-wide build flavor and derives every flavor-dependent choice from it. The
 * flavor is fixed when the object is first accessed: debug builds read it from PreferenceStore,
 * and release builds always start as REAL. setFlavor replaces it and writes its name back under
 * BUILD_FLAVOR_KEY, so the next debug launch restores it. selectByFlavor, flavorName and
 * getFlavorType all read that single field.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import com.navercorp.android.selective.livecommerceviewer.BuildConfig
import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore

internal object BuildFlavorManager {
    internal const val BUILD_FLAVOR_KEY = "build_flavor"

    /**
     * Example: a debug build whose stored value is "qa2" gets QA2. A missing value reads as the
     * default "real", and a value matching no enum name falls back to REAL through parse.
     */
    internal var flavor: BuildFlavor = if (isDebugBuild()) {
        BuildFlavor.parse(
            PreferenceStore.getString(
                BUILD_FLAVOR_KEY,
                "real"
            )
        )
    } else {
        BuildFlavor.parse("real")
    }
        private set

    internal fun selectByFlavor(
        dev: String,
        qa: String,
        qa2: String,
        beta: String,
        stage: String,
        real: String
    ): String =
        when (flavor) {
            BuildFlavor.DEV -> dev
            BuildFlavor.QA -> qa
            BuildFlavor.QA2 -> qa2
            BuildFlavor.BETA -> beta
            BuildFlavor.STAGE -> stage
            BuildFlavor.REAL -> real
        }

    internal val flavorName: String
        get() = when (flavor) {
            BuildFlavor.DEV -> BuildFlavor.DEV.name
            BuildFlavor.QA -> BuildFlavor.DEV.name
            BuildFlavor.QA2 -> BuildFlavor.DEV.name
            BuildFlavor.BETA -> BuildFlavor.STAGE.name
            BuildFlavor.STAGE -> BuildFlavor.STAGE.name
            BuildFlavor.REAL -> BuildFlavor.REAL.name
        }

    internal fun getFlavorType(): BuildEnvironment =
        when (flavor) {
            BuildFlavor.DEV -> BuildEnvironment.DEV
            BuildFlavor.QA -> BuildEnvironment.QA
            BuildFlavor.QA2 -> BuildEnvironment.QA2
            BuildFlavor.BETA -> BuildEnvironment.BETA
            BuildFlavor.STAGE -> BuildEnvironment.STAGE
            BuildFlavor.REAL -> BuildEnvironment.REAL
        }

    internal fun setFlavor(context: Context?, flavor: BuildFlavor) {
        // A null context leaves both the field and the stored preference untouched.
        context ?: return

        this.flavor = flavor
        PreferenceStore.putString(BUILD_FLAVOR_KEY, flavor.name)
    }

    private fun isBeta(): Boolean = flavor == BuildFlavor.BETA
    private fun isStage(): Boolean = flavor == BuildFlavor.STAGE
    fun isReal(): Boolean = flavor == BuildFlavor.REAL

    fun isDebugBuild() = BuildConfig.DEBUG

    fun isNonReal() = (isStage() || isReal() || isBeta())
}
