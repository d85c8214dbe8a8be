/*
 * Role is a Descriptor that also carries an optional LoudnessNormalize, passing scheme, value and
 * id to Descriptor.
 */
package com.naver.prismplayer.api.playinfo.dash

class Role : Descriptor {
    /**
     * Null unless the constructor is given a LoudnessNormalize; it is read-only after
     * construction.
     */
    val normalize: LoudnessNormalize?

    constructor(
            schemeIdUri: String,
            value: String? = null,
            id: String? = null,
            normalize: LoudnessNormalize? = null
    ) : super(schemeIdUri, value, id) {
        this.normalize = normalize
    }
}
