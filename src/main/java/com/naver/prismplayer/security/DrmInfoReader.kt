/*
 * Reads Widevine DRM capability properties from the platform MediaDrm into a DrmInfo. getDrmInfo
 * delegates to openDrmInfo, which checks scheme support, creates a MediaDrm, opens and closes one
 * session, reads the properties and releases the instance.
 */
package com.naver.prismplayer.security

import android.media.MediaDrm
import android.util.Base64
import com.naver.prismplayer.DrmScheme

private val WIDEVINE_UUID = DrmScheme.WIDEVINE.uuid()

/** drm info 의 값 읽기 */
private fun MediaDrm.readDrmInfo(): DrmInfo {
  // Any exception from a property lookup is swallowed and replaced by the default, so one
  // unreadable property never aborts the whole read.
  fun String.getPropOrDefault(default: String = "<unknown>"): String =
    kotlin.runCatching { this@readDrmInfo.getPropertyString(this) }.getOrDefault(default)

  fun String.getBytePropOrDefault(default: String = "<unknown>") =
    kotlin.runCatching {
      Base64.encodeToString(this@readDrmInfo.getPropertyByteArray(this), Base64.NO_WRAP)
    }.getOrDefault(default)

  // Arguments are positional, so their order must match the DrmInfo constructor; the session
  // counts default to "0", and a non-numeric value also becomes 0.
  return DrmInfo(
    // 읽지 못하면 <unknown>
    "vendor".getPropOrDefault(),
    "version".getPropOrDefault(),
    "description".getPropOrDefault(),
    "algorithms".getPropOrDefault(),
    "securityLevel".getPropOrDefault().parseSecurityLevel(),
    "systemId".getPropOrDefault(),
    "privacyMode".getPropOrDefault(),
    "sessionSharing".getPropOrDefault(),
    "usageReportingSupport".getPropOrDefault(),
    "appId".getPropOrDefault(),
    "origin".getPropOrDefault(),
    "hdcpLevel".getPropOrDefault(),
    "maxHdcpLevel".getPropOrDefault(),
    "maxNumberOfSessions".getPropOrDefault("0").toIntOrNull() ?: 0,
    "numberOfOpenSessions".getPropOrDefault("0").toIntOrNull() ?: 0,
    // 읽지 못하면 <unknown>, 읽으면 Base64
    "deviceUniqueId".getBytePropOrDefault(),
    "provisioningUniqueId".getBytePropOrDefault(),
    "serviceCertificate".getBytePropOrDefault(),
  )
}

/**
 * Maps "L1".."L3" to 1..3; any other text, including the "<unknown>" default, gives -1.
 */
private fun String.parseSecurityLevel(): Int = when (this) {
  "L1" -> 1
  "L2" -> 2
  "L3" -> 3
  else -> -1
}

/** Widevine 에 대한 DRM 기기의 지원 정보 가져오기 */
private fun openDrmInfo(): DrmInfo? {
  val uuid = WIDEVINE_UUID
  if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
    return null
  }

  val mediaDrm = runCatching { MediaDrm(uuid) }.getOrNull() ?: return null
  // 세션을 한 번 열고 닫아 봅니다. 실패는 무시합니다.
  runCatching {
    val sessionId = mediaDrm.openSession()
    mediaDrm.closeSession(sessionId)
  }
  return try {
    mediaDrm.readDrmInfo()
  } finally {
    // Runs even when readDrmInfo throws, so the MediaDrm is released on every path after
    // construction; a failing release is ignored.
    runCatching { mediaDrm.release() }
  }
}

/**
 * DRM 지원 정보
 */
fun getDrmInfo(): DrmInfo? = openDrmInfo()
