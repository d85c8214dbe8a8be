/*
 * Gives each play-info error its number through a JvmStatic function, so Java callers write
 * PlayInfoErrorCodes.invalidKey() without going through INSTANCE. Each function returns a fixed
 * constant, and the codes run from 0 to 22 with no gaps, so a response's code is compared directly
 * with one of them.
 */
package playinfo.error.code

/** The numeric codes of the errors the play-info API answers with, in the order it lists them. */
object PlayInfoErrorCodes {
    @JvmStatic fun unknownError() = 0
    @JvmStatic fun invalidVideoId() = 1
    @JvmStatic fun invalidPlayAuth() = 2
    @JvmStatic fun invalidKey() = 3
    @JvmStatic fun invalidParam() = 4
    @JvmStatic fun expiredKey() = 5
    @JvmStatic fun noService() = 6
    @JvmStatic fun noVideo() = 7
    @JvmStatic fun deletedVideo() = 8
    @JvmStatic fun noEncodedVideo() = 9
    @JvmStatic fun noPreviewVideoId() = 10
    @JvmStatic fun notSatisfiedAgeRate() = 11
    @JvmStatic fun musicAuthError() = 12
    @JvmStatic fun drmExpiredData() = 13
    @JvmStatic fun drmError() = 14
    @JvmStatic fun violatePrinciple() = 15
    @JvmStatic fun suspendPostDefamation() = 16
    @JvmStatic fun suspendPostInfringeCopyright() = 17
    @JvmStatic fun monitoringInfringeCopyright() = 18
    @JvmStatic fun monitoringCommon() = 19
    @JvmStatic fun suspendPostByRequestOfProvider() = 20
    @JvmStatic fun nowEncoding() = 21
    /**
     * 22 is the highest code; a number above it matches none of these functions.
     */
    @JvmStatic fun deletedIllegalFromKcc() = 22
}
