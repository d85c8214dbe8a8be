/*
 * Lists the attribute names the log SDK keeps for itself, in three groups with different rules for
 * setting and removing.
 */
package keywords;

/**
 * Attribute keys the log SDK manages itself. Keys are compared ignoring case.
 */
public final class ReservedWords {
    /** Fields every log carries; they can be neither set nor removed by the caller. */
    public static final String[] COMMON_WORDS = {
            "body", "logLevel", "logSource", "logTime", "logType", "sendTime", "host", "projectName",
            "projectVersion", "txtToken", "NeloSDK", "NeloInstallID", "NeloEvent", "SessionID", "SessionSaved"
    };

    /** Keys the SDK's own setters and crash reports write; addAttribute refuses them, removal is allowed. */
    public static final String[] RESERVED_WORDS = {
            "UserId", "Tag", "VersionCode", "Exception", "Cause", "ExceptionType", "StackTraceHashkey"
    };

    /** Device fields filled by the SDK; a caller may override them but not remove them. */
    public static final String[] RESTRICTED_WORDS = {
            "Platform", "DeviceModel", "Locale", "CountryCode", "processName"
    };

    /**
     * The private constructor leaves the class as a holder of these arrays that is never
     * instantiated.
     */
    private ReservedWords() {
    }
}
