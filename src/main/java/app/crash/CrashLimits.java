/*
 * Keeps size, count, delay and batch constants, plus five tunable limits in private static fields
 * that are read and written through the shared INSTANCE. Because those limits are static, all
 * callers see one global setting; each setter stores its argument as given, and clampInt or
 * clampLong can bound a value first.
 */
package app.crash;

import androidx.annotation.NonNull;

/**
 * 크기, 개수, 지연 시간 등의 상수와 변경 가능한 현재 설정값을 보관합니다.
 */
public final class CrashLimits {
    /**
     * 500 × 1024 = 512,000 bytes, slightly less than BLOCK_SIZE_BYTES, which is 512 × 1024 =
     * 524,288.
     */
    public static final int BUFFER_SIZE_BYTES = 500 * 1024;
    public static final int BLOCK_SIZE_BYTES = 512 * 1024;
    public static final int MAX_IMAGE_COUNT = 64;

    public static final int IMAGE_CHUNK_BYTES = 30720;

    public static final int MAX_CONCURRENT_REQUESTS = 20;

    public static final long MAX_CACHE_ENTRY_BYTES = 512 * 1024L;

    @NonNull
    public static final CrashLimits INSTANCE = new CrashLimits();

    /**
     * The three sizes are 10,485,760, 16,777,216 and 31,457,280 bytes, and MEDIUM_FILE_SIZE is the
     * starting maxFileSize.
     */
    public static final long SMALL_FILE_SIZE = 10 * 1024 * 1024L;
    public static final long MEDIUM_FILE_SIZE = 16 * 1024 * 1024L;
    public static final long LARGE_FILE_SIZE = 30 * 1024 * 1024L;

    private static final long MAX_DISK_USAGE_BYTES = 252_000_000L;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is the starting maxAge.
     */
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    public static final long DEFAULT_DELAY_MS = 5_000L;
    public static final long MAX_DELAY_MS = 30_000L;

    public static final int SMALL_BATCH_SIZE = 50;
    public static final int MEDIUM_BATCH_SIZE = 100;
    public static final int LARGE_BATCH_SIZE = 200;

    public static final long DEFAULT_INTERVAL_MS = 5_000L;

    private static long maxFileSize = MEDIUM_FILE_SIZE;
    private static long maxDiskUsage = MAX_DISK_USAGE_BYTES;

    private static long delayMs = DEFAULT_DELAY_MS;
    private static int batchSize = MEDIUM_BATCH_SIZE;

    private static long maxAge = ONE_DAY_MS;


    private CrashLimits() {
    }

    // value 를 [min, max] 범위로 제한한다.
    public final int clampInt(int value, int min, int max) {
        // Example: clampInt(150, 50, 200) returns 150, while clampInt(20, 50, 200) returns 50 and
        // clampInt(300, 50, 200) returns 200.
        return value < min ? min : (value > max ? max : value);
    }

    // value 를 [min, max] 범위로 제한한다.
    public final long clampLong(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }

    public final long getMaxFileSize() {
        return maxFileSize;
    }

    public final long getMaxDiskUsage() {
        return maxDiskUsage;
    }

    public final long getDelayMs() {
        return delayMs;
    }

    public final int getBatchSize() {
        return batchSize;
    }

    public final long getMaxAge() {
        return maxAge;
    }

    public final void setMaxFileSize(long value) {
        maxFileSize = value;
    }

    public final void setMaxDiskUsage(long value) {
        maxDiskUsage = value;
    }

    public final void setDelayMs(long value) {
        delayMs = value;
    }

    public final void setBatchSize(int value) {
        batchSize = value;
    }

    public final void setMaxAge(long value) {
        maxAge = value;
    }
}
