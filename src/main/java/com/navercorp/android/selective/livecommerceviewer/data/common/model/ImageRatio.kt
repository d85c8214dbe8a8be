/*
 * Resolves the ratio name stored under the editor_media_ratio preference to an enum entry and
 * reports its height part. Every lookup goes through findByName, which turns a null or unknown
 * name into TYPE_1, and a missing preference also reads as TYPE_1's name.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore

enum class ImageRatio(val ratio: Float, private val label: String) {
    TYPE_1(1f, "1:1");

    // "width:height" 형식의 label 에서 뒤쪽 값을 읽음
    fun parseHeight(): Int {
        // Takes the text after the colon: for "1:1" the colon is at index 1, the substring starts
        // at 2 and gives height 1.
        return label.substring(label.indexOf(":") + 1, label.length).toInt()
    }

    companion object {
        fun isSavedRatio(imageRatio: ImageRatio): Boolean {
            return findByName(
                PreferenceStore.getString(
                    "editor_media_ratio",
                    TYPE_1.name
                )
            ) == imageRatio
        }

        fun findByName(name: String?): ImageRatio {
            if (name == null) {
                return TYPE_1
            }
            entries.forEach {
                if (it.name == name) {
                    return it
                }
            }
            return TYPE_1
        }

        fun getSavedRatioHeight(): Int {
            return findByName(
                PreferenceStore.getString(
                    "editor_media_ratio",
                    TYPE_1.name
                )
            ).parseHeight()
        }
    }
}
