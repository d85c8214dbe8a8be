/*
 * Holds one transaction's identifiers under short Gson keys, with each field marked @Expose, and
 * prints them as a nested QoE log object.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName values are short keys, such as "tid" for transactionId.
 */
internal data class TransactionInfo(
    @Expose @SerializedName("tid") var transactionId: String,
    @Expose @SerializedName("tidgt") var tidGenerationTime: Long?,
    @Expose @SerializedName("sid") var serviceId: Int?,
    @Expose @SerializedName("osid") var ownerServiceId: Int?,
    @Expose @SerializedName("st") var serviceType: String?
) {
    /**
     * transactionId is always logged, while each nullable field gets its own line only when it is
     * non-null. The whole object is skipped if the shared filter is non-empty and does not contain
     * "TransactionInfo".
     */
    fun print(simple: Boolean = false) {
        printObject("TransactionInfo", simple) {
            print("transactionId: $transactionId")
            tidGenerationTime?.apply {
                print("tidGenerationTime: $this")
            }
            serviceId?.apply {
                print("serviceId: $this")
            }
            ownerServiceId?.apply {
                print("ownerServiceId: $this")
            }
            serviceType?.apply {
                print("serviceType: $this")
            }
        }
    }
}
