package com.naver.prismplayer.offline

import android.net.Uri
import java.io.File

/**
 * What a download request carries besides its address: where the file goes and the MD5 that it
 * must have when done.
 */
data class DownloadMeta(
    val uri: Uri,
    val outputFile: File? = null,
    val md5: String? = null
)
