package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.app.Application
import android.content.Context
import com.naver.prismplayer.DefaultPlayerConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerImpl
import com.naver.prismplayer.DefaultPlayerFactory
import com.naver.prismplayer.player.Action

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
) : DefaultPlayerConfig(application, port, "SELECTIVE") {
    /**
     * 쇼핑 라이브 전용 플레이어 팩토리 클래스입니다.
     */
    class CalreDexPlayerFactory : PrismPlayerApi.Factory {
        /**
         * 새로운 플레이어 인스턴스를 생성합니다.
         *
         * @param context 애플리케이션 컨텍스트
         * @param arg 추가 인자
         * @return 생성된 플레이어 인스턴스
         */
        override fun create(context: Context, arg: Any?): PrismPlayerApi {
            // Every call builds a new player and gives it a new ExoPlayer engine factory before returning it.
            val player = PrismPlayerImpl()
            player.sendAction(Action.PLAYER_FACTORY, DefaultPlayerFactory())
            return player
        }
    }

    /**
     * 플레이어 팩토리를 반환합니다.
     *
     * @return 쇼핑 라이브 전용 플레이어 팩토리
     */
    override fun getEngineFactory(): PrismPlayerApi.Factory = CalreDexPlayerFactory()

    /**
     * @return 항상 null
     */
    override fun getHeaders(): Map<String, String>? = null

    /**
     * enabled starts false and is never changed in this class, so isDebug() returns false.
     */
    override fun isDebug(): Boolean = enabled

    private var enabled = false
}
