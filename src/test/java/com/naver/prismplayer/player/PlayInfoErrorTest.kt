/*
 * Tests PlayInfoError.find. A label is matched to its enum entry regardless of case, and each
 * entry carries its code and an ErrorType read through repeatMode. An unknown label gives
 * UNKNOWN_ERROR with ErrorType.DEFAULT.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.error.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Test
import playinfo.error.code.PlayInfoErrorCodes

@Suppress("DEPRECATION")
class PlayInfoErrorTest {

    @Test
    fun aLabelFindsItsErrorWhateverItsCaseAndAnUnknownOneFallsBackToUnknown() {
        val age = PlayInfoError.find("not_satisfied_age_rate")
        assertEquals(PlayInfoError.NOT_SATISFIED_AGE_RATE, age)
        assertEquals(PlayInfoErrorCodes.notSatisfiedAgeRate(), age.code)
        assertEquals(ErrorType.AGE_RESTRICTED, age.repeatMode)
        // Upper-case labels find their entries just as lower-case ones do.
        assertEquals(ErrorType.SUSPENDED, PlayInfoError.find("SUSPEND_POST_DEFAMATION").repeatMode)
        assertEquals(ErrorType.DEFAULT, PlayInfoError.find("DRM_ERROR").repeatMode)

        val unknown = PlayInfoError.find("SOMETHING_NEW")
        assertEquals(PlayInfoError.UNKNOWN_ERROR, unknown)
        assertEquals(ErrorType.DEFAULT, unknown.repeatMode)
    }
}
