package com.naver.nelo.sdk.android.buffer

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.crash.CrashLimits
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.log.LogDefaults
import com.naver.nelo.sdk.android.log.NeloLog
import com.naver.nelo.sdk.android.utils.AppInfoUtils
import com.naver.nelo.sdk.android.utils.ContextHolder
import com.naver.nelo.sdk.android.utils.formatJson
import java.io.File

/**
 * [NeloLog] 이벤트 데이터를 저장하고 관리하는 오브젝트.
 *
 * 이 오브젝트는 [NeloLog] 이벤트 데이터를 삽입, 삭제, 쿼리하는 기능을 제공합니다.
 * 또한, 이벤트 데이터를 배치로 생성하고, 캐시 크기, 설치 ID, 프로젝트 버전 등의 메타 정보를 관리합니다.
 */
@SuppressLint("StaticFieldLeak")
internal object EventBufferStore {
    const val MAX_BATCH_SIZE = 32
    const val MIN_BATCH_SIZE = 1
    /**
     * The bound equals 20, so grow applies when freed*20 < deficit, meaning under 5% was freed.
     */
    const val GROW_PERCENT_BOUND = 100 / 5
    /**
     * The bound equals 4, so shrink applies when freed*4 > deficit, meaning over 25% was freed.
     */
    const val SHRINK_PERCENT_BOUND = 100 / 25
    const val DEFAULT_STEP = 2

    /**
     * The context is captured once when this object is first initialized, and all URIs and the
     * database path derive from it.
     */
    private val context = AppLogger.context

    /**
     * ContentResolver 인스턴스입니다.
     *
     * 이 필드는 ContentProvider를 통해 데이터베이스 작업을 수행하는 데 사용됩니다.
     *
     * 기본값은 현재 context의 ContentResolver입니다.
     */
    var resolver: ContentResolver = context.contentResolver

    /**
     * NeloLog 데이터가 저장되는 데이터베이스 파일입니다.
     *
     * 이 필드는 데이터베이스 작업을 수행하는 데 사용됩니다.
     *
     * 기본값은 애플리케이션의 데이터베이스 경로입니다.
     */
    private val databaseFile: File = context.getDatabasePath("nelologdata")

    /**
     * ContentProvider의 events 테이블에 대한 URI입니다.
     *
     * 이 필드는 ContentProvider를 통해 이벤트 데이터를 쿼리, 삽입, 삭제하는 데 사용됩니다.
     *
     * 기본값은 애플리케이션의 패키지 이름과 "/events" 경로로 구성된 URI입니다.
     */
    private val eventsUri = Uri.parse(
        "content://" + context.applicationContext.packageName + ".NeloDataContentProvider" + "/events"
    )

    /**
     * ContentProvider의 events_cache_size 테이블에 대한 URI입니다.
     *
     * 이 필드는 ContentProvider를 통해 캐시 크기 데이터를 쿼리, 삽입, 삭제하는 데 사용됩니다.
     *
     * 기본값은 애플리케이션의 패키지 이름과 "/events_cache_size" 경로로 구성된 URI입니다.
     */
    private val cacheSizeUri = Uri.parse(
        "content://" + context.applicationContext.packageName + ".NeloDataContentProvider" + "/events_cache_size"
    )

    /**
     * ContentProvider의 install_id 테이블에 대한 URI입니다.
     *
     * 이 필드는 ContentProvider를 통해 설치 ID 데이터를 쿼리, 삽입, 삭제하는 데 사용됩니다.
     *
     * 기본값은 애플리케이션의 패키지 이름과 "/install_id" 경로로 구성된 URI입니다.
     */
    private val installIdUri = Uri.parse(
        "content://" + context.applicationContext.packageName + ".NeloDataContentProvider" + "/install_id"
    )
    private val projectVersionUri = Uri.parse(
        "content://" + context.applicationContext.packageName + ".NeloDataContentProvider" + "/project_version"
    )

    /**
     * NeloLog 데이터의 최대 저장 크기입니다.
     *
     * 초기 값은 -1입니다.
     */
    var cachedMaxSize: Long = -1

    /**
     * NeloLog 데이터를 저장할 데이터베이스에 이벤트를 추가합니다.
     *
     * @param log 저장할 로그 데이터입니다.
     * @return 저장소에 있는 로그 데이터의 총 개수를 반환합니다. 공간 확보에 실패하면 -2, 오류가 발생하면 -1을 반환합니다.
     */
    @Synchronized
    fun addEvent(log: NeloLog): Int {
        var data: String = log.json.toString()
        val url = log.url
        var numEvents = -1
        var cursor: Cursor? = null
        // Deletion starts one row at a time and grows only if single rows free too little.
        var batchSize: Int = MIN_BATCH_SIZE
        try {
            // If the new event would make the size of the events bigger than the allowed max, take
            // out the oldest events from the data store:
            var spaceNeeded: Long = spaceNeededForLog(log)
            // Measure how much space is needed to store the log.
            while (spaceNeeded > 0) {
                // If there is not enough space in the nelo db, try to free up some space.
                ContextHolder.getLogger()
                    .logError("Not enough space will delete some old events to free $spaceNeeded bytes")

                // Delete as many old events as necessary(depends on the batch size).
                numEvents = deleteOldestEvents(batchSize)
                ContextHolder.getLogger().logDebug("cleanupEvents result: $numEvents")

                // Nothing could be removed, so the loop would never end. Stop, and do not insert.
                if (numEvents <= 0) {
                    // Give up if no event could be deleted.
                    ContextHolder.getLogger().logError("Delete old events failed")
                    // -2 means the space could not be freed, as distinct from -1 for an exception.
                    return -2
                }

                // If there is still not enough space, delete more events:
                val lastSpaceNeeded: Long = spaceNeeded
                // Recompute from the real file length, because a deleted row may not shrink the
                // file by its own size.
                spaceNeeded = spaceNeededForLog(log)

                // Determine whether to use larger or smaller batches depending on whether the last
                // batch of deleted log data had the desired effect.
                if (batchSize < MAX_BATCH_SIZE && (spaceNeeded > 0) && (GROW_PERCENT_BOUND * (lastSpaceNeeded - spaceNeeded)) < lastSpaceNeeded) {
                    batchSize *= DEFAULT_STEP
                } else if (batchSize > MIN_BATCH_SIZE && (spaceNeeded > 0) && (SHRINK_PERCENT_BOUND * (lastSpaceNeeded - spaceNeeded)) > lastSpaceNeeded) {
                    batchSize /= DEFAULT_STEP
                }
            }
            // Try to insert the event into the database.
            val values: ContentValues = ContentValues()
            ContextHolder.getLogger().logDebug("addJSON: Log(projectUrl='" + log.url + "', logType=" + log.logType + ", time=" + log.time + ", attributes=" + formatJson(data) + ")")
            // Store the JSON followed by a tab and its String.hashCode(), so that
            // buildPayloadBatch can split on the first tab and drop rows whose body no longer
            // matches the checksum.
            data = StringBuilder(data).append("\t").append(data.hashCode()).toString()
            values.put("data", DataCodec.encrypt(data))
            values.put("upload_mark", 0)
            values.put("created_at", log.time)
            values.put("url", url)
            values.put("log_type", log.logType.getCode())
            resolver.insert(eventsUri, values)

            // Check whether the event was inserted successfully, if so the returned cursor should contain the id:
            cursor =
                resolver.query(eventsUri, arrayOf<String>("_id"), null, null, null)
            if (cursor != null) {
                // This is the total number of stored rows after the insert, not just the ones
                // added here.
                numEvents = cursor.getCount()
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("addJSON error", e)
        } finally {
            cursor?.close()
        }
        return numEvents
    }

    /**
     * 여러 개의 NeloLog 데이터를 저장할 데이터베이스에 한 번에 추가합니다.
     *
     * 이 메서드는 제공된 로그 데이터 목록을 데이터베이스에 일괄적으로 삽입합니다.
     * 각 로그 데이터는 JSON 문자열로 변환되어 데이터베이스에 저장됩니다.
     *
     * 데이터베이스의 저장 공간이 부족할 경우, 이벤트 버퍼 크기 제한에 도달할 때까지
     * 가장 오래된 데이터를 삭제합니다. 삭제할 배치 크기는 직전 삭제로 확보된 공간에 따라 조정됩니다.
     *
     * @param logList 저장할 로그 데이터 목록입니다.
     * @return 저장소에 있는 로그 데이터의 총 개수입니다. 공간 확보에 실패하면 -2, 오류가 발생하면 -1을 반환합니다.
     */
    @Synchronized
    fun addEvents(logList: List<NeloLog>): Int {
        var numEvents = -1
        var cursor: Cursor? = null

        try {
            var batchSize: Int = MIN_BATCH_SIZE

            // If the new event would make the size of the events bigger than the allowed max, take
            // out the oldest events from the data store:
            var spaceNeeded: Long = spaceNeededForLogs(logList)
            // Measure how much space is needed to store the log.
            while (spaceNeeded > 0) {
                // If there is not enough space in the nelo db, try to free up some space.
                ContextHolder.getLogger()
                    .logError("Not enough space will delete some old events to free $spaceNeeded bytes")

                // Delete as many old events as necessary(depends on the batch size).
                numEvents = deleteOldestEvents(batchSize)
                ContextHolder.getLogger().logDebug("cleanupEvents result: $numEvents")
                if (numEvents <= 0) {
                    // Give up if no event could be deleted.
                    ContextHolder.getLogger().logError("Delete old events failed")
                    return -2
                }

                // If there is still not enough space, delete more events:
                val lastSpaceNeeded: Long = spaceNeeded
                spaceNeeded = spaceNeededForLogs(logList)

                // Determine whether to use larger or smaller batches depending on whether the last
                // batch of deleted log data had the desired effect.
                if (batchSize < MAX_BATCH_SIZE && (spaceNeeded > 0) && (GROW_PERCENT_BOUND * (lastSpaceNeeded - spaceNeeded)) < lastSpaceNeeded) {
                    batchSize *= DEFAULT_STEP
                } else if (batchSize > MIN_BATCH_SIZE && (spaceNeeded > 0) && (SHRINK_PERCENT_BOUND * (lastSpaceNeeded - spaceNeeded)) > lastSpaceNeeded) {
                    batchSize /= DEFAULT_STEP
                }
            }

            val valuess: Array<ContentValues> = logList.map { log ->
                val data: String = log.json.toString()

                val values: ContentValues = ContentValues()
                ContextHolder.getLogger().logDebug("addJSONList: Log(projectUrl='" + log.url + "', logType=" + log.logType + ", time=" + log.time + ", attributes=" + formatJson(data) + ")")
                val newData = StringBuilder(data).append("\t").append(data.hashCode()).toString()
                values.put("data", DataCodec.encrypt(newData))
                values.put("upload_mark", 0)
                values.put("created_at", log.time)
                values.put("url", log.url)
                values.put("log_type", log.logType.getCode())
                values
            }.toTypedArray()

            // Bulk insert all log data into the database.
            resolver.bulkInsert(eventsUri, valuess)

            // Check whether the event was inserted successfully, if so the returned cursor should contain the id:
            cursor =
                resolver.query(eventsUri, arrayOf<String>("_id"), null, null, null)
            if (cursor != null) {
                // Same as addEvent: this is the total row count across all urls and types.
                numEvents = cursor.getCount()
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("addJSONList error", e)
        } finally {
            try {
                cursor?.close()
            } catch (e: Exception) {
                ContextHolder.getLogger().logError("addJSONList close error", e)
            }
        }

        return numEvents
    }

    /**
     * 주어진 NeloLog 데이터를 저장하기 위해 필요한 공간을 계산하여 반환합니다.
     *
     * 이 메서드는 현재 데이터베이스 파일 크기와 주어진 로그 데이터의 크기, 그리고
     * 설정된 최대 저장 용량을 고려하여 추가적으로 필요한 공간을 계산합니다.
     *
     * @param log 필요한 공간을 계산할 NeloLog 객체입니다.
     * @return 로그 데이터를 저장하기 위해 추가적으로 필요한 공간의 크기(바이트 단위)를 반환합니다.
     */
    @SuppressLint("UsableSpace")
    fun spaceNeededForLog(
        log: NeloLog = LogDefaults.defaultLog()
    ): Long {
        val dbFile = databaseFile
        var spaceNeeded: Long = 0
        if (dbFile.exists()) {
            val dbFileSize: Long = dbFile.length()
            val logRequiredSize = log.size
            // Worked example: file 15 MB, log 2 MB, max 16 MB gives 1 MB to free. A zero or
            // negative result means it fits. If the file doesn't exist yet the result is 0, so
            // nothing is deleted.
            spaceNeeded = (dbFileSize + logRequiredSize) - getMaxStorageSize()
        }

        return spaceNeeded
    }

    /**
     * 여러 NeloLog 데이터를 저장하기 위해 필요한 공간을 계산하여 반환합니다.
     *
     * 이 메서드는 현재 데이터베이스 파일 크기와 제공된 로그 데이터 리스트의 각 로그 데이터 크기를 모두 더한 값을 기반으로,
     * 설정된 최대 저장 용량을 고려하여 추가적으로 필요한 공간을 계산합니다.
     *
     * @param logList 필요한 공간을 계산할 NeloLog 객체 리스트입니다.
     * @return 로그 데이터를 저장하기 위해 추가적으로 필요한 공간의 크기(바이트 단위)를 반환합니다.
     */
    @SuppressLint("UsableSpace")
    fun spaceNeededForLogs(logList: List<NeloLog>): Long {
        val dbFile = databaseFile
        var spaceNeeded: Long = 0
        if (dbFile.exists()) {
            var logRequiredSize: Long = 0
            for (log in logList) {
                logRequiredSize += log.size
            }
            val dbFileSize: Long = dbFile.length()
            // The whole list is treated as one unit. Old rows are freed until all of logList fits,
            // not one log at a time.
            spaceNeeded = (dbFileSize + logRequiredSize) - getMaxStorageSize()
        }

        return spaceNeeded
    }

    /**
     * 특정 ID 이전의 NeloLog 데이터를 삭제합니다.
     *
     * 이 메서드는 주어진 ID 이전의 모든 로그 데이터를 삭제합니다. 선택적으로, 특정 URL과 로그 유형에 해당하는 로그 데이터만 삭제할 수 있습니다.
     * 삭제 후 남아 있는 로그 데이터의 개수를 반환합니다.
     *
     * @param lastId 삭제할 로그 데이터의 마지막 ID입니다. 이 ID와 같거나 작은 ID를 가진 로그 데이터가 삭제됩니다.
     * @param url 삭제할 로그 데이터의 URL입니다. 지정된 URL과 일치하는 로그 데이터만 삭제됩니다.
     * @param logType 삭제할 로그 데이터의 로그 유형입니다. 지정된 로그 유형과 일치하는 로그 데이터만 삭제됩니다.
     * @return 삭제 후 남아 있는 로그 데이터의 개수를 반환합니다. 오류가 발생하면 -1을 반환합니다.
     */
    @Synchronized
    fun deleteEventsBeforeId(lastId: String?, url: String? = null, logType: Int? = null): Int {
        var cursor: Cursor? = null
        var numEvents = -1

        try {
            val projections = arrayOf<String>("_id")
            // Remove events from the data store:
            if (url != null) {
                var whereClause: String = "_id <= ? and url = ?"
                var selectionArgs: Array<String?> = arrayOf<String?>(lastId, url)
                var projectionWhereClause: String = "url = ?"
                var projectionArgs: Array<String> = arrayOf<String>(url)
                if (logType != null) {
                    whereClause = "_id <= ? and url = ? and log_type = ?"
                    selectionArgs = arrayOf<String?>(lastId, url, logType.toString())
                    projectionWhereClause = "url = ? and log_type = ?"
                    projectionArgs = arrayOf<String>(url, logType.toString())
                }

                // The count afterwards uses the same url and log_type filter without the _id
                // bound, so it reports rows left for that url/type only.
                resolver.delete(eventsUri, whereClause, selectionArgs)
                cursor =
                    resolver.query(eventsUri, projections, projectionWhereClause, projectionArgs, null)
            } else {
                val whereClause: String = "_id <= ?"
                val selectionArgs: Array<String?> = arrayOf<String?>(lastId)
                resolver.delete(eventsUri, whereClause, selectionArgs)
                // With no url, every row up to lastId is removed regardless of url or type, and
                // the count covers the whole table.
                cursor = resolver.query(eventsUri, projections, null, null, null)
            }

            // The cursor should contain the current number of events if the above deletion was sucessful:
            if (cursor != null) {
                numEvents = cursor.getCount()
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("cleanupEventsBeforeId error", e)
        } finally {
            try {
                cursor?.close()
            } catch (e: Exception) {
                ContextHolder.getLogger().logError("cleanupEventsBeforeId close error", e)
            }
        }

        return numEvents
    }

    /**
     * 지정된 로그 유형과 생성 시간보다 이전에 생성된 NeloLog 데이터를 삭제합니다.
     *
     * 이 메서드는 주어진 로그 유형(`logType`)과 생성 시간(`createTime`) 이전에 생성된 모든 로그 데이터를 삭제합니다.
     *
     * @param logType 삭제할 로그 데이터의 로그 유형입니다.
     * @param createTime 삭제할 로그 데이터의 생성 시간입니다. 이 시간 이전에 생성된 로그 데이터만 삭제됩니다.
     */
    @Synchronized
    fun deleteEventsBeforeTime(logType: Int, createTime: Long) {
        try {
            // 로그 데이터 삭제를 위한 조건문
            val whereClause: String = "log_type = ? and created_at <= ?"
            // The comparison is inclusive, so rows created exactly at createTime are removed too.
            val selectionArgs: Array<String> = arrayOf<String>(logType.toString(), "$createTime")

            // 주어진 조건에 따라 로그 데이터를 삭제합니다.
            resolver.delete(eventsUri, whereClause, selectionArgs)
        } catch (e: Exception) {
            ContextHolder.getLogger().logError(
                "cleanupEventsBeforeTime error, logType = $logType, createTime = $createTime",
                e
            )
        }
    }

    /**
     * 가장 오래된 NeloLog 데이터부터 지정된 개수만큼 삭제합니다.
     *
     * 이 메서드는 데이터베이스에서 가장 오래된 로그 데이터를 지정된 개수만큼 삭제합니다.
     * 삭제된 로그 데이터의 개수를 반환합니다.
     *
     * @param numberOfEvents 삭제할 로그 데이터의 개수입니다.
     * @return 삭제된 로그 데이터의 개수를 반환합니다. 삭제에 실패한 경우 -1을 반환합니다.
     */
    @Synchronized
    fun deleteOldestEvents(numberOfEvents: Int): Int {
        var cursor: Cursor? = null
        var numEvents = -1
        try {
            val projections = arrayOf<String>("_id")
            // LIMIT is passed in the sort-order argument, so only the numberOfEvents smallest _id
            // rows are returned.
            val order: String = "_id ASC LIMIT $numberOfEvents"
            cursor = resolver.query(eventsUri, projections, null, null, order)
            if (cursor != null) {
                val allIds: MutableList<String> = ArrayList(numberOfEvents)
                val ids: StringBuilder = StringBuilder(numberOfEvents * 2)
                while (cursor.moveToNext()) {
                    val id: Int
                    // Each id becomes a bound "?" argument instead of being concatenated into the
                    // SQL.
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    allIds.add(id.toString())
                    ids.append("?")
                    if (!cursor.isLast()) {
                        ids.append(",")
                    }
                }

                // Create comma - separated list of the IDs to delete when calling
                // delete().
                val deletableIds: String = "_id IN (" + ids + ")"
                // Returns the provider's count of deleted rows. The caller's free-space loop
                // treats 0 or less as failure.
                numEvents =
                    resolver.delete(eventsUri, deletableIds, allIds.toTypedArray<String>())
            } else {
                ContextHolder.getLogger().logError("No event to release")
                // A null cursor is reported as zero deletions, which makes the add methods give up
                // with -2.
                numEvents = 0
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("cleanupEventsByNum error", e)
            numEvents = -1
        } finally {
            cursor?.close()
        }
        return numEvents
    }

    /**
     * NeloLog 데이터 저장소의 최대 크기를 ContentProvider를 통해 저장합니다.
     *
     * @param cacheSize 저장할 NeloLog 데이터 저장소의 최대 크기입니다.
     */
    fun commitCacheSize(cacheSize: Long) {
        try {
            val values: ContentValues = ContentValues()
            values.put("events_cache_size", cacheSize)
            // Insert is the only write path, so the provider decides whether repeated commits
            // replace the stored size.
            resolver.insert(cacheSizeUri, values)
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("commitCacheSize error", e)
        }
    }

    /**
     * 이 메서드는 지정된 설치 ID를 ContentProvider를 통해 저장합니다.
     *
     * @param installId 저장할 설치 ID입니다.
     */
    fun commitInstallId(installId: String) {
        try {
            val values: ContentValues = ContentValues()
            values.put("install_id", installId)
            resolver.insert(installIdUri, values)
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("commitInstallId error", e)
        }
    }

    fun commitProjectVersion(version: String, project: String) {
        try {
            val values: ContentValues = ContentValues()
            values.put("project_version", version)
            values.put("project_token", project)
            resolver.insert(projectVersionUri, values)
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("commitProjectVersion error", e)
        }
    }

    /**
     * NeloLog 데이터베이스에 저장된 모든 이벤트를 삭제합니다.
     *
     * 이 메서드는 데이터베이스 내에 저장된 모든 로그 데이터를 삭제합니다.
     */
    @Synchronized
    fun deleteAllEvents() {
        try {
            // Delete all events from the data store:
            resolver.delete(eventsUri, null, null)
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("deleteAllEvents error", e)
        }
    }

    /**
     * 요청된 URL에 대해 데이터베이스에서 로그 데이터를 가져와 배치 단위로 요청 페이로드를 생성합니다. 가져온 로그 데이터는 암호화된 형식으로 저장되어 있으며,
     * 해당 URL로 전송할 수 있는 하나의 페이로드로 생성됩니다.
     *
     *  @param count 데이터베이스에서 가져올 로그 데이터의 최대 수
     *  @param url 로그 데이터가 전송될 서버의 URL
     *  @param logType 가져올 로그 데이터의 유형 (선택적)
     *  @param maximumSize 요청 페이로드의 최대 크기 (기본값은 512KB)
     *  @return 배치의 마지막 ID와 생성된 요청 페이로드를 담은 배열을 반환하며, 포함된 로그 데이터는 최대 `count`개 까지 일 수 있습니다.
     *  가져올 데이터가 없거나 오류가 발생하면 null을 반환합니다.
     */
    @Synchronized
    fun buildPayloadBatch(
        count: Int,
        url: String? = null,
        logType: Int? = null,
        maximumSize: Long = (512 * 1024).toLong()
    ): Array<String?>? {
        var cursor: Cursor? = null
        var lastId: String? = null
        var data: String? = null
        try {
            // 데이터베이스에서 로그 데이터 가져오기
            if (url != null) {
                var whereClause = "url=?"
                var selectionArgs: Array<String?> = arrayOf<String?>(url)
                if (logType != null) {
                    whereClause = "url=? and log_type=?"
                    selectionArgs = arrayOf<String?>(url, logType.toString())
                }
                cursor = resolver.query(
                    eventsUri,
                    null,
                    whereClause,
                    selectionArgs,
                    "_id ASC LIMIT " + count
                )
            } else {
                cursor = resolver.query(
                    eventsUri,
                    null,
                    null,
                    null,
                    "_id ASC LIMIT " + count
                )
            }
            if (cursor != null) {
                val builder: StringBuilder = StringBuilder()
                var followingSeparator: String = ","
                builder.append("[")
                var isBatchFull: Boolean = false
                while (cursor.moveToNext() && !isBatchFull) {
                    // On the final cursor row the separator becomes "]" and lastId is taken from
                    // that row. Deleting with deleteEventsBeforeId(lastId) then removes exactly
                    // what was read.
                    if (cursor.isLast()) {
                        followingSeparator = "]"
                        lastId = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    }
                    try {
                        val encryptedData: String = cursor.getString(cursor.getColumnIndexOrThrow("data"))
                        var decryptedData: String = DataCodec.decrypt(encryptedData)
                        if (!TextUtils.isEmpty(decryptedData)) {
                            val pos = decryptedData.indexOf("\t")
                            if (pos > -1) {
                                val checksum: String = decryptedData.substring(pos).replace("\t", "")
                                val newData: String = decryptedData.substring(0, pos)
                                if (TextUtils.isEmpty(newData)
                                    || TextUtils.isEmpty(checksum)
                                    || checksum != newData.hashCode().toString()
                                ) {
                                    // A row whose checksum is empty or doesn't match is left out
                                    // of the payload; lastId still covers it, and the array is
                                    // closed after the loop if it was the last row.
                                    continue
                                }
                                // Only the JSON part without the checksum goes into the payload.
                                decryptedData = newData
                            }
                            // The record that overflows maximumSize is still appended. It becomes
                            // the batch's last element and its _id becomes lastId, so a payload
                            // can exceed maximumSize by up to one record. The loop condition ends
                            // the batch after it.
                            if ((builder.length + decryptedData.length > maximumSize)) {
                                isBatchFull = true
                                followingSeparator =
                                    "]"
                                lastId =
                                    cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                            }
                            // Copy the JSON without its last character, which is taken to be the
                            // closing brace. Then append "sendTime" and reclose the object, so
                            // every record carries the time of this build rather than its creation
                            // time.
                            builder.append(decryptedData, 0, decryptedData.length - 1)
                            builder.append(",\"sendTime\":")
                            builder.append(System.currentTimeMillis())
                            builder.append("}")
                            builder.append(followingSeparator)
                        }
                    } catch (e: Exception) {
                        ContextHolder.getLogger().logError("generateDataString error", e)
                    }
                }
                // A left-out or unreadable last row leaves the array open: it is closed here.
                if (builder.endsWith(",")) builder.setLength(builder.length - 1)
                if (!builder.endsWith("]")) builder.append("]")
                data = builder.toString()
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logDebug(
                "Could not pull records for Nelo Data out of database. Waiting to send.",
                e
            )
            // On a query failure lastId is cleared, so the method returns null even if part of a
            // payload was built.
            lastId = null
        } finally {
            cursor?.close()
        }

        // 페이로드와 배치의 마지막 ID 반환
        return if (lastId != null) arrayOf(lastId, data) else null
    }

    /**
     * 주어진 URL과 로그 유형에 해당하는 데이터베이스에 저장된 로그 데이터의 수를 반환합니다.
     *
     * @param url 카운팅할 로그 데이터의 URL. null인 경우, URL에 관계없이 카운팅합니다.
     * @param logType 카운팅할 로그 데이터의 로그 유형. null인 경우, 로그 유형에 관계없이 카운팅합니다.
     * @return 로그 데이터의 수. 오류가 발생하면 -1을 반환합니다.
     */
    @Synchronized
    fun countEvents(url: String? = null, logType: Int? = null): Int {
        var cursor: Cursor? = null
        var count = -1
        try {
            val projections = arrayOf<String>("_id")
            var whereClause: String? = null
            var selectionArgs: Array<String>? = null

            // URL과 logType에 기반한 where 절 구성
            if (url == null) {
                cursor = resolver.query(eventsUri, projections, whereClause, null, null)
                // A null cursor throws here. That is caught below and reported as -1.
                count = cursor!!.getCount()
            } else {
                whereClause = "url=?"
                selectionArgs = arrayOf<String>(url)
                if (logType != null) {
                    whereClause = "url=? and log_type=?"
                    selectionArgs = arrayOf<String>(url, logType.toString())
                }

                // where 조건에 따라 데이터베이스 조회
                cursor =
                    resolver.query(eventsUri, projections, whereClause, selectionArgs, null)
                count = cursor!!.getCount()
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("getCount error", e)
            count = -1
        } finally {
            cursor?.close()
        }

        return count
    }

    /**
     * 데이터베이스에 저장할 수 있는 최대 크기를 반환합니다.
     *
     * 캐시된 최대 크기가 있는 경우 이를 반환합니다.
     * 메인 프로세스인 경우 저장 용량 정책의 최대 크기를 반환하며, 메인 프로세스가 아닌 경우 저장된 캐시 크기를 로드합니다.
     * 설정된 최대 크기를 찾지 못한 경우 기본값으로 16MB를 반환합니다.
     *
     * @return 데이터베이스에 저장할 수 있는 최대 크기(바이트 단위)
     */
    fun getMaxStorageSize(): Long {
        // 캐시된 최대 크기가 있는 경우 반환
        if (cachedMaxSize != -1L) {
            // cachedMaxSize is only filled on the non-main-process path. The main process asks
            // CrashLimits each call.
            return cachedMaxSize
        } else if (AppInfoUtils.isMainProcess(context)) {
            // 저장 용량 정책에 설정된 값을 반환
            return CrashLimits.INSTANCE.maxFileSize
        } else {
            // 메인 프로세스가 아닌 경우 캐시 크기 로드
            val cacheSize = loadCacheSize()
            if (cacheSize != -1L) {
                // Cache the loaded size so later calls skip the provider query.
                cachedMaxSize = cacheSize
                return cacheSize
            }
        }
        // 기본값(16MB) 반환
        return (16 * 1024 * 1024).toLong()
    }

    fun getProjectVersion(project: String): String {
        var cursor: Cursor? = null
        var projectVersion = "NoSavedVersion"

        try {
            cursor = resolver.query(projectVersionUri, null, project, null, null)

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // As with the install id, the last row wins. "NoSavedVersion" is returned when
                    // no row exists or the query throws.
                    projectVersion =
                        cursor.getString(0)
                }
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("getProjectVersion error", e)
        } finally {
            cursor?.close()
        }
        return projectVersion
    }

    /**
     * 지정된 로그 타입에 해당하는 로그 데이터의 고유한 URL 목록을 반환합니다.
     *
     * @param logType 로그의 타입입니다. 지정된 경우 이 로그 타입과 일치하는 로그 데이터의 URL만 반환합니다.
     * @return 고유한 URL 목록을 반환합니다. 결과가 없으면 빈 리스트를 반환합니다.
     */
    @Synchronized
    fun getUrls(logType: Int? = null): MutableList<String?> {
        val urlList = mutableListOf<String?>() // 결과로 반환할 URL 목록
        var cursor: Cursor? = null

        try {
            var whereClause = ""
            var selectionArgs: Array<String>? = null

            // logType이 지정된 경우 해당 로그 타입에 맞춘 조건 설정
            if (logType != null) {
                // GROUP BY is appended inside the selection text. The "MIN(created_at)" ordering
                // depends on that grouping, which sorts urls by their oldest pending event.
                whereClause = "log_type = ? and url IS NOT NULL GROUP BY url"
                selectionArgs = arrayOf(logType.toString()) // selectionArgs로 logType 설정
            } else {
                whereClause = "url IS NOT NULL GROUP BY url"
            }

            // `distinct` 문자열을 사용하여 고유한 URL만 반환
            val columns = arrayOf("distinct url")

            // `distinct url` 열에 대한 쿼리를 수행하며, `MIN(created_at)`을 기준으로 오름차순 정렬
            val orderBy = "MIN(created_at) ASC"

            // 쿼리 실행
            cursor =
                resolver.query(eventsUri, columns, whereClause, selectionArgs, orderBy)

            if (cursor != null) {
                // 쿼리 결과를 순회하며 URL 값을 리스트에 추가
                while (cursor.moveToNext()) {
                    try {
                        // URL 값을 문자열로 변환하여 결과 리스트에 추가
                        val url: String = cursor.getString(cursor.getColumnIndexOrThrow("url"))
                        urlList.add(url)
                    } catch (e: Exception) {
                        ContextHolder.getLogger().logError("generateDataString error", e)
                    }
                }
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("getURLs error", e)
        } finally {
            // 쿼리 결과 커서 닫기
            cursor?.close()
        }

        return urlList
    }

    /**
     * 설치 ID를 가져옵니다. ContentProvider로부터 설치 ID를 가져옵니다.
     *
     * @return 설치 ID를 반환합니다. 저장된 값이 없으면 빈 문자열을 반환합니다.
     */
    fun getInstallId(): String {
        var id: String = ""
        var cursor: Cursor? = null
        try {
            // 지정된 URI로 데이터 쿼리
            cursor =
                resolver.query(installIdUri, null, null, null, null)

            // 커서의 결과 수 확인
            if (cursor != null && cursor.getCount() > 0) {
                // 커서를 통해 결과 집합 이동 및 데이터 처리
                while (cursor.moveToNext()) {
                    // With several rows, the last row's first column wins. An empty string comes
                    // back when nothing is stored or the query fails.
                    id =
                        cursor.getString(0)
                }
            }
        } catch (e: Exception) {
            // 오류 로그 기록
            ContextHolder.getLogger().logError("getInstallId error", e)
        } finally {
            // 커서 닫기
            cursor?.close()
        }
        return id
    }

    /**
     * 캐시 크기를 가져옵니다. ContentProvider로부터 캐시 크기를 가져옵니다.
     *
     * @return 저장된 캐시 크기를 반환합니다. 값(long)을 찾을 수 없다면 -1 을 반환합니다.
     */
    fun loadCacheSize(): Long {
        var cacheSize: Long = -1
        var cursor: Cursor? = null
        try {
            cursor =
                resolver.query(cacheSizeUri, null, null, null, null)

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Only the last row is kept. It stays -1 when there are no rows or on
                        // error, and getMaxStorageSize treats -1 as unset.
                        cacheSize =
                            cursor.getLong(0)
                    }
                }
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().logError("getCacheSize error", e)
        } finally {
            cursor?.close()
        }
        return cacheSize
    }


    /**
     * 현재는 해제할 리소스가 없어 아무 작업도 하지 않습니다.
     */
    fun release() {
    }
}
