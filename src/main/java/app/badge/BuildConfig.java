package app.badge;

public final class BuildConfig {

    // region 필드

    /**
     * 디버깅 모드 여부
     */
    public static final boolean DEBUG = false;

    /**
     * 애플리케이션 ID
     */
    public static final String APPLICATION_ID = "fr.g123k.flutterappbadge.flutterappbadger";

    /**
     * 빌드 유형
     */
    public static final String BUILD_TYPE = "release";

    // endregion
}
