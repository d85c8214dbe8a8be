/*
 * Exercises the logging SDK end to end under Robolectric. Logs are stored encrypted through the
 * SDK's content provider, read back in size-limited batches, posted gzipped to a local LogServer
 * on flush, and deleted once accepted. The SDK is built once per process, so one LogServer lives
 * in the companion and every test posts to the same URL. startSdk must run before each test to
 * attach the provider and point the SDK at that test's new Application and resolver. The tests
 * share the SDK's logger, crash handler and stored install id.
 */
package com.naver.nelo.sdk.android

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import app.crash.CrashLimits
import com.naver.nelo.sdk.android.buffer.EventBufferStore
import com.naver.nelo.sdk.android.buffer.NeloDataContentProvider
import com.naver.nelo.sdk.android.crash.CrashHandler
import com.naver.nelo.sdk.android.log.LogType
import com.naver.nelo.sdk.android.log.NeloLog
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.installIdFile
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLoggerTest {
    companion object {
        /**
         * The server is shared by all tests because only the first build passes its url to the
         * SDK. A server made per test would leave later tests posting to a closed port.
         */
        val server = LogServer()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Content URI of the provider's events table; it is queried directly so tests see the rows
     * exactly as stored.
     */
    private val eventsUri = Uri.parse("content://${app.packageName}.NeloDataContentProvider/events")
    private lateinit var logger: NeloLogger

    @Before
    fun startSdk() {
        // The manifest's provider starts the SDK (attachInfo calls AppLogger.init), once per
        // process. Android attaches it at process start, Robolectric only on first use, so it is
        // set up here; as every test gets a new Application, the started SDK is pointed at it.
        Robolectric.setupContentProvider(NeloDataContentProvider::class.java, "${app.packageName}.NeloDataContentProvider")
        AppLogger.context = app
        EventBufferStore.resolver = app.contentResolver
        // The builder runs only when nothing has been built yet. Later tests reuse that logger,
        // with the url and flush settings of the first build.
        logger = if (AppLogger.built.get()) AppLogger.getBuiltLogger() else AppLogger.Builder(server.url, "token", "1.0.0")
            .setFlushTriggerSize(10).setFlushInterval(60_000).build()
        // Drops posts left over from earlier tests, so server.next() returns this test's upload.
        server.bodies.clear()
    }

    /**
     * Reads the data column of every stored event row in cursor order; use closes the cursor
     * afterwards.
     */
    private fun storedData(): List<String> = app.contentResolver.query(eventsUri, arrayOf("data"), null, null, null)!!.use {
        generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    /**
     * Polls every 20 ms for up to 10 s for work the SDK may finish later. The final assert checks
     * the condition again, so a timeout fails the test.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun logIsStoredEncryptedThenUploadedOnFlush() {
        logger.logInfo("hello nelo", attributes = mapOf<String?, Any?>("screen" to "home"))
        var rows = emptyList<String>()
        // Keeps the rows from the successful poll so that the next assertion inspects those same
        // rows.
        await { storedData().also { rows = it }.size == 1 }
        // The message text must not appear in the stored row.
        assertFalse(rows[0].contains("hello"))

        AppLogger.flush()

        // next() waits up to 10 s for the uploaded body, a JSON array of logs; its first entry is
        // the log just written.
        val log = JSONArray(server.next()).getJSONObject(0)
        assertEquals("hello nelo", log.getString("body"))
        assertEquals("INFO", log.getString("logLevel"))
        assertEquals("token", log.getString("txtToken"))
        assertEquals("home", log.getString("screen"))
        assertTrue(log.has("sendTime") && log.has("NeloInstallID"))
        // Once the server has answered 200, the uploaded row is removed from the store.
        await { storedData().isEmpty() }
    }

    @Test
    fun aFreshInstallsFirstSessionIsReportedAsInstalled() {
        // A new process on an install that has no install id yet.
        AppLogger.enabled = false
        NeloLogger.Builder(server.url, "fresh", "2.0.0").setSessionMode(SessionMode.SEND_WITH_SAVE).build()
        await { storedData().isNotEmpty() }
        AppLogger.flush()

        val log = JSONArray(server.next()).getJSONObject(0)
        // The session event of an install with no install id yet is named AppInstalled.
        assertEquals("AppInstalled", log.getString("NeloEvent"))
    }

    @Test
    fun outOfRangeSettingsAreClamped() {
        // Waits rather than asserting at once, because the clamped limits may be applied after
        // startSdk returns.
        await { CrashLimits.INSTANCE.delayMs == 30_000L }
        assertEquals(50, CrashLimits.INSTANCE.batchSize)
    }

    @Test
    fun silentCrashIsReportedThenPassedOn() {
        var seen: Throwable? = null
        var passedOn: Throwable? = null
        // In SILENT mode the crash is posted as a FATAL log without a call to flush(). The same
        // Throwable is then handed to the crash callback and to defaultHandler.
        AppLogger.setCrashReportMode(CrashReportMode.SILENT)
        AppLogger.setCrashCallback { seen = it }
        // The handler the crash is passed on to is replaced, so passing it on only records it
        // here.
        CrashHandler.defaultHandler = Thread.UncaughtExceptionHandler { _, t -> passedOn = t }
        val crash = IllegalStateException("boom")

        CrashHandler.uncaughtException(Thread.currentThread(), crash)

        val log = JSONArray(server.next()).getJSONObject(0)
        assertEquals("FATAL", log.getString("logLevel"))
        assertTrue(log.getString("Exception").contains("boom"))
        assertSame(crash, seen)
        assertSame(crash, passedOn)
    }

    @Test
    fun storeKeepsEventsEncryptedAndHandsThemOutInSizedBatches() {
        // Rows are stored under this server's URL. Because it answers 500, any upload to it leaves
        // the rows in place for the batch calls below.
        LogServer(code = 500).use { refusing ->
            (1..3).forEach { EventBufferStore.addEvent(NeloLog("{\"n\":$it}", refusing.url, LogType.NORMAL, it.toLong())) }
            // None of the stored rows shows the plain JSON, so each event was encrypted before
            // storage.
            assertTrue(storedData().none { it.contains("\"n\"") })

            // The record that crosses maximumSize still goes in and closes the batch.
            val (lastId, payload) = EventBufferStore.buildPayloadBatch(10, refusing.url, maximumSize = 12)!!
            val batch = JSONArray(payload)
            assertEquals(listOf(1, 2), (0 until batch.length()).map { batch.getJSONObject(it).getInt("n") })
            assertEquals(1, EventBufferStore.deleteEventsBeforeId(lastId, refusing.url))
            // The next batch for this URL starts at the third record; element 1 of the returned
            // value holds the JSON payload.
            assertEquals(3, JSONArray(EventBufferStore.buildPayloadBatch(10, refusing.url)!![1]).getJSONObject(0).getInt("n"))

            // A last row that can't be read is left out, and the batch is still a JSON array.
            app.contentResolver.insert(eventsUri, ContentValues().apply {
                // The row is inserted straight through the provider with plain text as data, so
                // the store cannot read it back as an event.
                put("data", "unreadable"); put("url", refusing.url); put("log_type", LogType.NORMAL.getCode()); put("upload_mark", 0); put("created_at", 4L)
            })
            // Only the third record comes back, and the unreadable row is skipped.
            assertEquals(1, JSONArray(EventBufferStore.buildPayloadBatch(10, refusing.url)!![1]).length())
        }
        // getInstallId returns the same id on repeated calls, and the id's text never appears in
        // the install id file.
        val installId = EventBufferStore.getInstallId()
        assertEquals(installId, EventBufferStore.getInstallId())
        assertFalse(app.installIdFile().readBytes().decodeToString().contains(installId))
    }
}
