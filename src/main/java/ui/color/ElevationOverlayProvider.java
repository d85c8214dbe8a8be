package ui.color;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

/**
 * 테마 속성에 따라 고도(elevation) 기반 오버레이 색을 합성한다.
 *
 * <p>
 * {@link #isElevationOverlayEnabled() 오버레이가 꺼져 있거나} 색이 표면색이 아니면
 * {@code maybe*} 변형은 전달된 색을 그대로 돌려주고, 대응되는 비 maybe 메소드는
 * 항상 합성을 계산한다.
 * </p>
 */
public class ElevationOverlayProvider {

    private static final float LOG_SCALE_FACTOR = 4.5f;
    private static final float LOG_OFFSET = 2f;

    private final boolean elevationOverlayEnabled;
    private final int elevationOverlayColor;
    private final int surfaceColor;
    // displayDensity = context.getResources().getDisplayMetrics().density
    private final float displayDensity;

    /**
     * 지정된 {@link Context}에서 테마 속성을 읽어 {@code ElevationOverlayProvider} 를
     * 생성한다.
     *
     * @param context 컨텍스트(예: Activity 컨텍스트)
     */
    public ElevationOverlayProvider(@NonNull Context context) {
        elevationOverlayEnabled = MaterialAttributes.resolveBoolean(
                context,
                R.attr.elevationOverlayEnabled,
                false
        );
        elevationOverlayColor = MaterialColors.getColor(
                context,
                R.attr.elevationOverlayColor,
                Color.TRANSPARENT
        );
        surfaceColor = MaterialColors.getColor(
                context,
                R.attr.colorSurface,
                Color.TRANSPARENT
        );
        displayDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 주어진 고도에서 요구되는 오버레이 투명도 비율을 계산한다.
     *
     * @param elevation 픽셀 단위의 고도, 0 이상의 값
     * @return 0.0 ~ 1.0 범위의 오버레이 투명도. 밀도나 고도가 0 이하이면 0
     */
    public float calculateOverlayFraction(float elevation) {
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }

        float elevationDp = elevation / displayDensity;
        float alpha = LOG_SCALE_FACTOR * (float) Math.log1p(elevationDp) + LOG_OFFSET;
        return Math.min(alpha / 100f, 1f);
    }

    /**
     * {@code color} 색에 주어진 고도의 오버레이 색을 합성해 반환한다.
     *
     * <p>
     * 색의 투명도는 합성 결과에 유지된다.
     * </p>
     *
     * @param color     오버레이를 적용할 색
     * @param elevation 픽셀 단위의 고도, 0 이상의 값
     * @return 오버레이가 합성된 색
     */
    @ColorInt
    public int compositeOverlay(@ColorInt int color, float elevation) {
        float overlayFraction = calculateOverlayFraction(elevation);
        int alpha = Color.alpha(color);
        color = ColorUtils.setAlphaComponent(color, 0xFF);
        color = MaterialColors.layer(color, elevationOverlayColor, overlayFraction);
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * 주어진 {@link View} 조상들의 고도 합과 사용자 고도를 합쳐 오버레이를 합성한다.
     *
     * @param color     합성 오버레이가 적용될 색
     * @param elevation 픽셀 단위의 고도
     * @param view      색이 적용될 뷰(조상 고도 합계 계산에 사용됨).
     * @return 오버레이가 합성된 색
     */
    @ColorInt
    public int compositeOverlayForView(
            @ColorInt int color,
            float elevation,
            @NonNull View view
    ) {
        float totalElevation = elevation + getParentElevation(view);
        return compositeOverlay(color, totalElevation);
    }

    /**
     * 오버레이가 켜져 있고 전달된 색이 {@code surfaceColor}(알파 무시)인 경우에만
     * 오버레이를 합성한 색을 반환한다. 그 밖에는 원색을 그대로 반환한다.
     *
     * @param color     오버레이가 필요할 수 있는 색
     * @param elevation 픽셀 단위의 고도
     * @return 필요에 따라 오버레이가 합성된 색
     */
    @ColorInt
    public int maybeCompositeOverlay(@ColorInt int color, float elevation) {
        if (!elevationOverlayEnabled || !isSurfaceColor(color)) {
            return color;
        }

        return compositeOverlay(color, elevation);
    }

    /**
     * {@link View} 조상과 사용자 고도 합을 반영해 {@link #maybeCompositeOverlay(int, float)}
     * 를 적용한다.
     *
     * @param color     오버레이가 필요할 수 있는 색
     * @param elevation 픽셀 단위의 고도
     * @param view      색이 적용될 뷰
     * @return 필요에 따라 오버레이가 합성된 색
     */
    @ColorInt
    public int maybeCompositeOverlayForView(
            @ColorInt int color,
            float elevation,
            @NonNull View view
    ) {
        float parentElevation = getParentElevation(view);
        float elevationSum = elevation + parentElevation;
        return maybeCompositeOverlay(color, elevationSum);
    }

    /**
     * View 의 조상 고도와 지정된 고도의 합을 사용해 {@link #getElevatedSurfaceColor(float)}
     * 를 반환한다.
     *
     * @param elevation 픽셀 단위의 고도
     * @param view      서피스 색이 적용될 대상 뷰
     * @return 필요에 따라 오버레이가 합성된 표면 색
     */
    @ColorInt
    public int getSurfaceColorForView(float elevation, @NonNull View view) {
        return getElevatedSurfaceColor(elevation + getParentElevation(view));
    }

    /**
     * 알파를 무시했을 때 전달된 색이 테마의 {@code surfaceColor} 인지 검사한다.
     *
     * @param color 테스트할 대상 색
     * @return 주어진 값이 표면 색이면 {@code true}
     */
    private boolean isSurfaceColor(@ColorInt int color) {
        return ColorUtils.setAlphaComponent(color, 0xFF) == surfaceColor;
    }

    /**
     * 주어진 고도에서 필요한 오버레이 투명도를 0~255 범위의 int 값으로 반환한다.
     *
     * @param elevation 픽셀 단위의 고도
     * @return 정수 형태(0~255)의 알파 값
     */
    public int calculateOverlayAlpha(float elevation) {
        float alphaFraction = calculateOverlayFraction(elevation);
        return Math.round(alphaFraction * 0xFF);
    }

    /**
     * 테마의 서피스 색에 {@link #maybeCompositeOverlay(int, float)} 를 적용한 색을 반환한다.
     *
     * @param elevation 픽셀 단위의 고도
     * @return 필요에 따라 오버레이가 합성된 표면 색
     */
    @ColorInt
    public int getElevatedSurfaceColor(float elevation) {
        return maybeCompositeOverlay(surfaceColor, elevation);
    }

    /**
     * 주어진 뷰의 조상들의 고도 합을 반환한다.
     *
     * @param view 대상 view
     * @return 부모 고도 합
     */
    public float getParentElevation(@NonNull View view) {
        return ViewUtils.getParentAbsoluteElevation(view);
    }

    /**
     * {@link #compositeOverlay}에 사용되는 오버레이 색을 반환한다.
     *
     * @return 오버레이 색
     */
    @ColorInt
    public int getElevationOverlayColor() {
        return elevationOverlayColor;
    }

    /**
     * 표면색을 반환한다.
     *
     * @return 해당 테마 컨텍스트의 표면색
     */
    @ColorInt
    public int getSurfaceColor() {
        return surfaceColor;
    }

    /**
     * 오버레이가 활성화되어 있는지 여부를 반환한다.
     *
     * <p>이 값은 테마 속성 {@code elevationOverlayEnabled}에서 설정된다.</p>
     *
     * @return 오버레이가 활성화되어 있다면 {@code true}
     */
    public boolean isElevationOverlayEnabled() {
        return elevationOverlayEnabled;
    }

}
