package ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/**
 * {@link View} 계층에서 특정 리소스 id를 가진 하위 view 를 찾는 유틸리티 모음.
 *
 * <p>
 * 루트 view 자신은 검사하지 않고, 각 자식의 서브 트리만 탐색한다.
 * </p>
 */
public class ViewFinder {

    /**
     * {@code view} 의 각 자식에서 {@code id}를 재귀 탐색한다.
     *
     * @param view 루트 뷰
     * @param id   찾을 뷰의 리소스 id
     * @param <T>  {@link View} 하위 타입
     * @return 발견된 뷰, 또는 {@code null} ({@code view} 가 {@link ViewGroup} 이 아니어도 {@code null})
     */
    @Nullable
    public static <T extends View> T findDescendantById(View view, @IdRes int id) {
        // The root itself is never checked against id, even if it matches. A non-group root yields
        // null.
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup viewGroup = (ViewGroup) view;
        int count = viewGroup.getChildCount();
        View found = null;
        for (int index = 0; index < count; index++) {
            // findViewById also checks the child itself. The first child in index order wins, so a
            // deep match under an earlier child beats a later direct child.
            found = viewGroup.getChildAt(index).findViewById(id);
            if (found != null) break;
        }

        // Unchecked cast. If T does not match, the ClassCastException surfaces at the caller's
        // assignment.
        return (T) found;
    }

    private ViewFinder() { /* 인스턴스화 방지 */ }
}
