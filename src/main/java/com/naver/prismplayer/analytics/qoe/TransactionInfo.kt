package com.naver.prismplayer.analytics.qoe

import u3.a_2
import u3.c_2

/**
 * The c_2 values are short serialized keys, such as "tid" for transactionId.
 */
internal data class TransactionInfo(
    @a_2 @c_2("tid") var transactionId: String,
    @a_2 @c_2("tidgt") var tidGenerationTime: Long?,
    @a_2 @c_2("sid") var serviceId: Int?,
    @a_2 @c_2("osid") var ownerServiceId: Int?,
    @a_2 @c_2("st") var serviceType: String?
) {
    /**
     * Null optional fields are left out, so only set values are logged; simple drops the
     * "TransactionInfo" label from the opening line.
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
