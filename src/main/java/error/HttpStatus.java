/*
 * Gives each status constant one fixed int code, read through getCode; codes are not in
 * declaration order, since NOT_FOUND (404) follows INTERNAL_SERVER_ERROR (500).
 */
package error;

public enum HttpStatus {
    UNKNOWN(0),
    UNKNOWN_HOST(1),
    NETWORK_ERROR(2),
    TIMEOUT(3),
    JSON_PARSE(4),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    INTERNAL_SERVER_ERROR(500),
    NOT_FOUND(404);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
