/*
 * The kinds of action that may require agreeing to terms first.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** What a viewer is about to do that may first need the user's agreement. */
enum class AgreementType {
    SHARE,
    CHAT,
    PROMOTION
}
