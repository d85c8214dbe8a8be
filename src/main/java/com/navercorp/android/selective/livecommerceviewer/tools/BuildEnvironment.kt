/*
 * Defines the build environments and maps them to and from server group names, plain names, build
 * flavors and host names. Any input that matches nothing falls back to REAL.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

/**
 * 앱 빌드 환경을 정의하는 enum 클래스입니다.
 */
enum class BuildEnvironment {
    DEV, QA, QA2, BETA, STAGE, REAL;

    /**
     * Test environments share the DEV group and BETA shares the STAGE group. For example, QA2
     * gives "DEV" and BETA gives "STAGE".
     */
    fun getServerGroup(): String {
        return when (this) {
            DEV, QA, QA2 -> DEV.name
            STAGE, BETA -> STAGE.name
            REAL -> REAL.name
            else -> REAL.name
        }
    }

    /**
     * 테스트 서버(DEV, QA, QA2) 환경인지 여부를 반환합니다.
     */
    fun isTestServer(): Boolean {
        return when (this) {
            DEV, QA, QA2 -> true
            else -> false
        }
    }

    companion object {

        /**
         * 문자열로부터 BuildEnvironment를 반환합니다.
         */
        fun fromName(value: String?): BuildEnvironment {
            // The match is exact and case-sensitive, so "dev", null or any unknown value gives
            // REAL.
            return when (value) {
                DEV.name -> DEV
                QA.name -> QA
                QA2.name -> QA2
                STAGE.name -> STAGE
                BETA.name -> BETA
                REAL.name -> REAL
                else -> REAL
            }
        }

        /**
         * BuildFlavor로부터 BuildEnvironment를 반환합니다.
         */
        fun fromFlavor(flavor: BuildFlavor): BuildEnvironment {
            return when (flavor) {
                BuildFlavor.DEV -> DEV
                BuildFlavor.QA -> QA
                BuildFlavor.QA2 -> QA2
                BuildFlavor.STAGE -> STAGE
                BuildFlavor.BETA -> BETA
                else -> REAL
            }
        }

        /**
         * 호스트명에 포함된 환경 이름을 반환합니다.
         */
        fun resolveFromHost(host: String): String {
            // The check ignores case and its order matters. QA2 is tested before QA because a host
            // containing "qa2" also contains "qa". A host that contains both "dev" and "qa" gives
            // DEV. This method returns the name, not the enum value.
            return when {
                host.contains(DEV.name, ignoreCase = true) -> DEV.name
                host.contains(QA2.name, ignoreCase = true) -> QA2.name
                host.contains(QA.name, ignoreCase = true) -> QA.name
                host.contains(BETA.name, ignoreCase = true) -> BETA.name
                host.contains(STAGE.name, ignoreCase = true) -> STAGE.name
                else -> REAL.name
            }
        }
    }
}
