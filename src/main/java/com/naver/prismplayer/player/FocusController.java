package com.naver.prismplayer.player;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FocusController는 여러 플레이어의 포커스를 관리한다.
 *
 * 현재 포커스 된 플레이어가 무엇인지 등을 알려준다.
 */
public interface FocusController {
    /**
     * 컨트롤 이름
     */
    @NotNull
    String getName();

    /**
     * 플레이어
     */
    @Nullable
    PrismPlayerApi getPlayer();

    /**
     * 플레이어 설정
     */
    void setPlayer(@Nullable PrismPlayerApi player);

    /**
     * Priority of the current focus; see FocusControllerDefaults.getPriority for the no-focus
     * value.
     */
    int getPriority();

    /**
     * 현재 포커싱된 플레이어
     */
    @Nullable
    PlayerHandle getFocus();

    /**
     * 그룹 리스너
     */
    @Nullable
    PlayerHandle.GroupListener getFocusListener();

    /**
     * 그룹 리스너 설정
     */
    void setFocusListener(@Nullable PlayerHandle.GroupListener listener);

    boolean isActive();

    void setPaused(boolean pause);

    /**
     * 플레이어 목록 크기
     */
    int size();

    /**
     * @param index 컨트롤 내 위치
     * @return 해당 위치의 PlayerHandle
     */
    @Nullable
    PlayerHandle get(int index);

    /**
     * {@link #get(int)}로 가져올 수 있는 모든 priority 를 반환한다.
     */
    @NotNull
    Set<Integer> getIds();


    /**
     * True when the given focus is registered in this controller.
     */
    boolean contains(@NotNull PlayerFocus focus);

    /**
     * 포커싱 해제
     */
    void reset();

    /**
     * 플레이어 등록
     */
    void add(@NotNull PlayerFocus focus);

    /**
     * 플레이어 등록
     */
    void insert(@NotNull PlayerFocus focus, int index);

    /**
     * 플레이어 등록 해제; false when the focus was not registered
     */
    boolean remove(@NotNull PlayerFocus focus);


    /**
     * 기본 구현: getPriority()는 getFocus().getPriority()를, 포커스가 없으면 Integer.MAX_VALUE를 반환한다.
     */
    final class FocusControllerDefaults {
        /**
         * Returns Integer.MAX_VALUE when nothing is focused, so callers comparing priorities treat
         * "no focus" as larger than any real priority.
         */
        public static int getPriority(@NotNull FocusController focusController) {
            PlayerHandle focus = focusController.getFocus();
            return focus != null ? focus.getPriority() : Integer.MAX_VALUE;
        }

        /**
         * Intentionally empty; implementations that hold focus state must override reset
         * themselves.
         */
        public static void reset(@NotNull FocusController focusController) {
            // Do nothing
        }
    }

}
