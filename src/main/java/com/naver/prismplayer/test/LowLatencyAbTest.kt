/*
 * Keeps remote A/B test settings for low-latency and traffic experiments and answers per-media
 * lookups from them. applyRemoteConfig picks a bucket from 0 to 99, reusing the stored one or
 * storing a new random one. applyAbTestData turns the JSON "ull" and "traffic" arrays into service
 * lists, keeping only services with a group entry for that bucket. The getters then search those
 * lists by service id and session key. Every read and write of the lists and of group takes the
 * shared lock, so a lookup never sees a list that is only half replaced.
 */
package com.naver.prismplayer.test

import com.naver.prismplayer.Media
import com.naver.prismplayer.constant.ServiceId
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.utils.asIntOrNull
import com.naver.prismplayer.utils.optArray
import com.naver.prismplayer.utils.optIntOrNull
import com.naver.prismplayer.utils.optLongOrNull
import com.naver.prismplayer.utils.optStringOrNull
import com.naver.prismplayer.utils.optValue
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

object LowLatencyAbTest {

    private val lock = Object()
    private const val STORE_KEY = "LowLatencyAbTest"
    private const val GROUP_KEY = "group"

    /**
     * Stays -1 until applyAbTestData has run at least once.
     */
    @JvmStatic
    var group: Int = -1
        get() = synchronized(lock) { field }
        private set

    private val lowLatencyServices = mutableListOf<LowLatencyService>()
    private val trafficServices = mutableListOf<TrafficService>()

    enum class AbGroup {
        A, B, OFF
    }

    open class BaseService(
        val id: Int = 0,
        val name: String? = null
    )

    class LowLatencyService(
        id: Int,
        name: String?,
        val lowLatency: Boolean,
        val warnInterval: Long = 0,
        val bufferingCount: Int = 0,
        val bufferingDuration: Long = 0,
    ) : BaseService(id = id, name = name)

    class TrafficService(id: Int, name: String?) : BaseService(id = id, name = name)

    /**
     * A non-live media is OFF whatever the config says. A live media with no matching traffic
     * entry is B, and one with a match is A.
     */
    fun getTrafficState(media: Media, id: Int = Player.player.serviceId) =
        findTrafficService(id, media.mediaMeta.sessionKey).let {
            when {
                !media.isLive -> AbGroup.OFF
                it == null -> AbGroup.B
                else -> AbGroup.A
            }
        }

    fun findTrafficService(id: Int, name: String? = null) =
        synchronized(lock) { findService(trafficServices, id, name) }

    /**
     * Unlike traffic, a missing entry here gives OFF, not B. Only a matching entry's lowLatency
     * flag chooses between A and B.
     */
    fun getLowLatencyState(media: Media, id: Int = Player.player.serviceId) =
        if (!media.isUnstableLowLatency()) {
            AbGroup.OFF
        } else {
            findLowLatencyService(id, media.mediaMeta.sessionKey)?.run {
                if (lowLatency) AbGroup.A else AbGroup.B
            } ?: AbGroup.OFF
        }

    fun findLowLatencyService(id: Int, name: String? = null) =
        synchronized(lock) { findService(lowLatencyServices, id, name) }

    // An entry whose name matches wins; otherwise falls back to an entry without a name.
    private fun <T : BaseService> findService(list: List<T>, id: Int, name: String?) =
        (if (name != null) {
            list.firstOrNull { ServiceId.matches(it.id, id) && name.equals(it.name, ignoreCase = true) }
        } else null)
            ?: list.firstOrNull { ServiceId.matches(it.id, id) && it.name.isNullOrEmpty() }

    fun applyRemoteConfig(data: JSONObject) {
        // The bucket is saved in testStore on first use, so later calls reuse it and the device
        // stays in the same group.
        val groupId = Player.player.testStore.get<Int>(STORE_KEY, GROUP_KEY) ?: Random.nextInt(100).also {
            Player.player.testStore.put(STORE_KEY, GROUP_KEY, it)
        }
        applyAbTestData(data, groupId)
    }

    fun applyJsonConfig(data: String, groupId: Int) {
        applyAbTestData(JSONObject(data), groupId)
    }

    private fun parseGroupIds(json: JSONObject): Set<Int> {
        // group_id may be an inclusive {start, end} range, an array, or a single value. For
        // example, {"start":0,"end":49} yields 0..49. A reversed range, a range with a missing
        // bound, or a missing key all yield an empty set, which pickGroupEntry treats as an entry
        // that matches any bucket.
        val groupValue = json.optValue("group_id") ?: return setOf()
        return when (groupValue) {
            is JSONObject -> {
                val start = groupValue.optIntOrNull("start")
                val end = groupValue.optIntOrNull("end")
                if (start != null && end != null && start <= end) {
                    (start..end).toSet()
                } else null
            }
            is JSONArray -> {
                val ids = ArrayList<Int>(groupValue.length())
                for (i in 0 until groupValue.length()) {
                    // Elements that asIntOrNull cannot turn into an Int are skipped rather than
                    // failing the whole array.
                    groupValue.get(i).asIntOrNull()?.let { ids.add(it) }
                }
                ids.toSet()
            }
            else -> groupValue.asIntOrNull()?.let { setOf(it) }
        } ?: setOf()
    }

    // Prefers the entry whose group ids contain groupId, then one without group ids.
    private fun pickGroupEntry(candidates: List<JSONObject>?, groupId: Int) =
        candidates?.firstOrNull { parseGroupIds(it).contains(groupId) }
            ?: candidates?.firstOrNull { parseGroupIds(it).isEmpty() }

    private fun applyAbTestData(data: JSONObject, groupId: Int) {
        // A service with no group entry for this bucket is dropped. A service without service_id
        // makes getInt throw, which aborts the whole apply.
        val ll = data.optArray("ull")?.mapNotNull { obj ->
            val item = pickGroupEntry(obj.optArray("group"), groupId) ?: return@mapNotNull null
            LowLatencyService(
                id = obj.getInt("service_id"),
                name = obj.optStringOrNull("service_name"),
                lowLatency = item.optStringOrNull("live_latency") == "low",
                warnInterval = item.optLongOrNull("warn_interval") ?: 0,
                bufferingCount = item.optIntOrNull("buffering_count") ?: 0,
                bufferingDuration = item.optLongOrNull("buffering_duration") ?: 0,
            )
        }
        val ts = data.optArray("traffic")?.mapNotNull { obj ->
            pickGroupEntry(obj.optArray("group"), groupId) ?: return@mapNotNull null
            TrafficService(
                id = obj.getInt("service_id"),
                name = obj.optStringOrNull("service_name")
            )
        }
        Logger.log("AbTest", "group: $groupId, lowLatency: ${ll?.size}, traffic: ${ts?.size}")

        // A missing "ull" or "traffic" array leaves the previous list in place, while a present
        // but empty array clears it.
        synchronized(lock) {
            group = groupId
            if (ll != null) {
                lowLatencyServices.clear()
                lowLatencyServices.addAll(ll)
            }
            if (ts != null) {
                trafficServices.clear()
                trafficServices.addAll(ts)
            }
        }
    }
}
