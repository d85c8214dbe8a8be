package com.naver.prismplayer.player

import com.naver.prismplayer.error.ErrorType
import playinfo.error.code.PlayInfoErrorCodes

/**
 * PlayInfo 오류
 * @param code [PlayInfoErrorCodes]에서 얻은 정수 값
 * @param label 식별하기 위한 이름
 * @param repeatMode [ErrorType]에 정의된 정수 값
 *
 */
@Deprecated("playInfoErrorOf", ReplaceWith("playInfoErrorOf"))
enum class PlayInfoError(val code: Int, val label: String, val repeatMode: Int = ErrorType.DEFAULT) {
    /**
     * Entries without a third argument take ErrorType.DEFAULT as repeatMode; here UNKNOWN_ERROR is
     * also the fallback that find returns when no label matches.
     */
    UNKNOWN_ERROR(PlayInfoErrorCodes.unknownError(), "UNKNOWN_ERROR"),

    /** 잘못된 미디어 ID일때 응답되는 오류 */
    INVALID_VIDEOID(PlayInfoErrorCodes.invalidVideoId(), "INVALID_VIDEOID", ErrorType.INVALID_MEDIA),

    /** 재생 인증 정보가 잘못되었을때 응답되는 오류 */
    INVALID_PLAYAUTH(PlayInfoErrorCodes.invalidPlayAuth(), "INVALID_PLAYAUTH", ErrorType.INVALID_AUTH),

    /** 잘못된 key일때 응답되는 오류 */
    INVALID_KEY(PlayInfoErrorCodes.invalidKey(), "INVALID_KEY", ErrorType.INVALID_MEDIA),

    /** 잘못된 파라미터가 전송되었을때 응답되는 오류 */
    INVALID_PARAM(PlayInfoErrorCodes.invalidParam(), "INVALID_PARAM", ErrorType.INVALID_MEDIA),

    /** key가 만료된 경우 응답되는 오류 */
    EXPIRED_KEY(PlayInfoErrorCodes.expiredKey(), "EXPIRED_KEY", ErrorType.EXPIRED),

    /** 서비스되지 않는 경우 응답되는 오류 */
    NO_SERVICE(PlayInfoErrorCodes.noService(), "NO_SERVICE", ErrorType.NO_SERVICE),

    /** 미디어가 없을때 응답되는 오류 */
    NO_VIDEO(PlayInfoErrorCodes.noVideo(), "NO_VIDEO", ErrorType.INVALID_MEDIA),

    /** 삭제 미디어 */
    DELETED_VIDEO(PlayInfoErrorCodes.deletedVideo(), "DELETED_VIDEO", ErrorType.DELETED),

    /** 인코딩된 미디어가 없는 경우 응답되는 오류 */
    NO_ENCODED_VIDEO(PlayInfoErrorCodes.noEncodedVideo(), "NO_ENCODED_VIDEO"),

    /** 해당 미디어의 프리뷰가 없는 경우 응답되는 오류 */
    NO_PREVIEW_VIDEOID(PlayInfoErrorCodes.noPreviewVideoId(), "NO_PREVIEW_VIDEOID"),

    /** 이 미디어를 재생시키기 위한 연령이 조건이 맞지 않을때 응답되는 오류 */
    NOT_SATISFIED_AGE_RATE(PlayInfoErrorCodes.notSatisfiedAgeRate(), "NOT_SATISFIED_AGE_RATE", ErrorType.AGE_RESTRICTED),

    /** 음원 인증 오류 */
    MUSIC_AUTH_ERROR(PlayInfoErrorCodes.musicAuthError(), "MUSIC_AUTH_ERROR"),

    /** DRM 데이터가 만료된 경우 응답되는 오류 */
    DRM_EXPIRED_DATA(PlayInfoErrorCodes.drmExpiredData(), "DRM_EXPIRED_DATA"),

    /** DRM 관련 오류 */
    DRM_ERROR(PlayInfoErrorCodes.drmError(), "DRM_ERROR"),

    /** 운영 원칙을 위반한 경우 응답되는 오류 */
    VIOLATE_PRINCIPLE(PlayInfoErrorCodes.violatePrinciple(), "VIOLATE_PRINCIPLE"),

    /** 명예훼손으로 게시 중단된 경우 응답되는 오류 */
    SUSPEND_POST_DEFAMATION(PlayInfoErrorCodes.suspendPostDefamation(), "SUSPEND_POST_DEFAMATION", ErrorType.SUSPENDED),

    /** 저작권 침해로 게시 중단된 경우 응답되는 오류 */
    SUSPEND_POST_INFRINGECOPYRIGHT(PlayInfoErrorCodes.suspendPostInfringeCopyright(), "SUSPEND_POST_INFRINGECOPYRIGHT", ErrorType.SUSPENDED),

    /** 저작권 침해 모니터링 중 */
    MONITORING_INFRINGECOPYRIGHT(PlayInfoErrorCodes.monitoringInfringeCopyright(), "MONITORING_INFRINGECOPYRIGHT"),

    /** 모니터링 중 */
    MONITORING_COMMON(PlayInfoErrorCodes.monitoringCommon(), "MONITORING_COMMON"),

    /** 제공자의 요청으로 게시 중단된 경우 응답되는 오류 */
    SUSPEND_POST_BY_REQUEST_OF_PROVIDER(PlayInfoErrorCodes.suspendPostByRequestOfProvider(), "SUSPEND_POST_BY_REQUEST_OF_PROVIDER", ErrorType.SUSPENDED),

    /** 인코딩 중 */
    NOW_ENCODING(PlayInfoErrorCodes.nowEncoding(), "NOW_ENCODING", ErrorType.ENCODING),

    /** KCC 요청: 불법 미디어 삭제 */
    DELETED_ILLEGAL_FROM_KCC(PlayInfoErrorCodes.deletedIllegalFromKcc(), "DELETED_ILLEGAL_FROM_KCC", ErrorType.ILLEGAL_CONTENT);

    /**
     * Lookup is by label, not by code, so a renamed label changes which strings resolve to which
     * entry.
     */
    companion object {

        /** [label]이 대소문자 구분 없이 일치하는 오류를 찾는다. 없으면 [UNKNOWN_ERROR]. */
        @Deprecated("playInfoErrorOf", ReplaceWith("playInfoErrorOf"))
        fun find(value: String): PlayInfoError =
            values().firstOrNull { it.label.equals(value, ignoreCase = true) } ?: UNKNOWN_ERROR
    }
}
