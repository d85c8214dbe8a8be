/*
 * Signals that no device meta could be produced for a model.
 */
package com.naver.prismplayer.metadata.device

class DeviceMetaException(message: String) : Exception(message)
