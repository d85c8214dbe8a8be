package com.naver.prismplayer.api.audioplatform

/** The licence address of an [AudioDrm]; nothing reads its parts yet. */
class ContentUri
