/*
 * The two kinds of account a viewer user can be signed in with.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** Whose account a viewer user signed in with: the portal's own, or an external service's. */
enum class AccountType {
    NAVER,
    EXTERNAL
}
