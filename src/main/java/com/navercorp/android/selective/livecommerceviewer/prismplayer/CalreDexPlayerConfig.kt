package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.app.Application
import android.content.Context
import com.naver.prismplayer.p3_2
import com.naver.prismplayer.player.f2_2
import com.naver.prismplayer.player.l0_2
import com.naver.prismplayer.s3

/**
 * 쇼핑 라이브 플레이어의 설정을 관리하는 클래스입니다.
 *
 * CalreDex 전용 플레이어 팩토리를 생성합니다.
 *
 * @constructor 애플리케이션 컨텍스트와 포트를 사용하여 플레이어 설정을 초기화합니다.
 * @param application 애플리케이션 컨텍스트
 * @param port 포트 번호 (기본값: 22032)
 */
class CalreDexPlayerConfig(
    application: Application,
    port: Int = 22032
) : p3_2(application, port, "SELECTIVE") {
    /**
     * 쇼핑 라이브 전용 플레이어 팩토리 클래스입니다.
     */
    class CalreDexPlayerFactory : f2_2.c_2 {
        /**
         * 새로운 플레이어 인스턴스를 생성합니다.
         *
         * @param context 애플리케이션 컨텍스트
         * @param arg 추가 인자
         * @return 생성된 플레이어 인스턴스
         */
        override fun a(context: Context, arg: Any?): f2_2 {
            // Every call builds a new l0_2 and passes a new s3 to u0 before returning it.
            val player = l0_2()
            player.u0(s3())
            return player
        }
    }

    /**
     * 플레이어 팩토리를 반환합니다.
     *
     * @return 쇼핑 라이브 전용 플레이어 팩토리
     */
    override fun i(): f2_2.c_2 = CalreDexPlayerFactory()

    /**
     * @return 항상 null
     */
    override fun a(): Map<String, String>? = null

    /**
     * enabled starts false and is never changed in this class, so m() returns false.
     */
    override fun m(): Boolean = enabled

    private var enabled = false
}
