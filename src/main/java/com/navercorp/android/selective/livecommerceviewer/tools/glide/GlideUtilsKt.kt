/*
 * Helpers that start Glide image loads into an ImageView or a custom bitmap target. Most of them
 * build a request, apply the RequestOptions from buildRequestOptions (disk-cache strategy,
 * optional placeholder and error drawables, and dontAnimate when asked), then add a 200 ms
 * cross-fade and an optional listener before calling into. The variants differ in whether they
 * decode a Bitmap or a Drawable, in cache strategy (RESOURCE or DATA), in transformations (center
 * crop plus rounded corners), and in size overrides. Some return early on a null or blank URL and
 * leave the view untouched; the others pass the URL to Glide as is.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import logging.Logger
import resources.R

private const val DEFAULT_SIZE = 200

/**
 * 이미지 비트맵으로 로드
 */
fun loadBitmap(
	url: String?,
	context: Context,
	@DrawableRes placeholderResId: Int? = null,
	@DrawableRes errorResId: Int? = null,
	target: CustomTarget<Bitmap>
) {
	// The decoded bitmap reaches the caller only through the target's callbacks, so the caller
	// owns the target and its lifecycle.
	Glide.with(context)
		.asBitmap()
		.load(url)
		.into(target)
}

/**
 * 이미지 요청 옵션 생성
 */
@SuppressLint("CheckResult")
fun buildRequestOptions(
	@DrawableRes placeholderResId: Int? = R.drawable.image_placeholder,
	diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE,
	@DrawableRes errorResId: Int? = null,
	noAnimation: Boolean = true
): RequestOptions {
	// The results of placeholder, error and dontAnimate are dropped inside apply; each call is
	// relied on to change the receiver itself, which is why CheckResult is suppressed.
	return RequestOptions().diskCacheStrategy(diskCacheStrategy).apply {
		// A null placeholder sets none, so a caller passing null explicitly gets no placeholder
		// rather than the default image_placeholder.
		placeholderResId?.let { placeholder(it) }
		errorResId?.let { error(it) }
		if (noAnimation) dontAnimate()
	}
}

fun ImageView.loadDrawable(
	url: String?,
	@DrawableRes placeholderResId: Int? = null,
	@DrawableRes errorResId: Int? = null,
	listener: RequestListener<Drawable>? = null,
	doNotCache: Boolean = false
) {
	val request = Glide.with(context).load(url)
	// The options turn dontAnimate on, and a cross-fade transition is still added to the request
	// below.
	val options = buildRequestOptions(placeholderResId, DiskCacheStrategy.RESOURCE, errorResId, true)
	// Despite its name, doNotCache leaves the cache strategy at RESOURCE and only adds AT_MOST
	// downsampling, so the decoded image is not larger than the target size.
	if (doNotCache) {
		options.downsample(DownsampleStrategy.AT_MOST)
	}
	request.apply(options)
		.transition(DrawableTransitionOptions.withCrossFade(200))
		.listener(listener)
		.into(this)
}

fun ImageView.loadAsBitmap(
	url: String?,
	@DrawableRes placeholderResId: Int? = R.drawable.image_placeholder,
	doNotCache: Boolean = true,
	thumbnailType: ThumbnailType? = null
) {
	// A null or blank URL only logs a warning; no request is made, so the view keeps whatever it
	// showed before.
	if (url.isNullOrBlank()) {
		Logger.warn("Glide", "loadGlideAsBitmap error > url:$url")
		return
	}

	val request = Glide.with(context)
		.asBitmap()
		.load(url)
		.apply(buildRequestOptions(placeholderResId, DiskCacheStrategy.RESOURCE, null, false))

	// Here doNotCache only decides whether the cross-fade is added; the transition call updates
	// request in place.
	if (doNotCache) {
		request.transition(BitmapTransitionOptions.withCrossFade(200))
	}

	// The override needs both sides positive: a ThumbnailType of 0×300 is skipped and Glide sizes
	// the image to the view.
	if (thumbnailType != null && thumbnailType.width > 0 && thumbnailType.height > 0) {
		request.override(thumbnailType.width, thumbnailType.height)
	}

	request.into(this)
}

/**
 * Loads a thumbnail at [thumbnailType]'s size; with [enableCacheOnly] only an image Glide holds
 * already is shown, and nothing is fetched.
 */
fun ImageView.loadThumbnail(model: String?, enableCacheOnly: Boolean, thumbnailType: ThumbnailType) {
	if (model.isNullOrBlank()) return
	// Unlike loadAsBitmap, the override is applied without checking that width and height are
	// positive.
	Glide.with(context)
		.load(model)
		.onlyRetrieveFromCache(enableCacheOnly)
		.override(thumbnailType.width, thumbnailType.height)
		.into(this)
}

fun ImageView.loadUrl(url: String) {
	// No RequestOptions are applied, so Glide's defaults hold: no placeholder, no error drawable
	// and the default cache strategy.
	Glide.with(context)
		.asBitmap()
		.load(url)
		.transition(BitmapTransitionOptions.withCrossFade(200))
		.into(this)
}

fun ImageView.loadResource(@DrawableRes resId: Int) {
	Glide.with(context)
		.load(resId)
		.into(this)
}

fun ImageView.loadBitmapAndClear(
	url: String?,
	@DrawableRes placeholderResId: Int = R.drawable.image_fallback,
	diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE,
	@DrawableRes errorResId: Int? = null
) {
	Glide.with(context)
		.asBitmap()
		.load(url)
		.apply(buildRequestOptions(placeholderResId, diskCacheStrategy, errorResId, false).clone())
		.transition(BitmapTransitionOptions.withCrossFade(200))
		.listener(object : RequestListener<Bitmap> {
			// The view's current bitmap is cleared just before Glide sets the new one.
			override fun onResourceReady(
				resource: Bitmap,
				model: Any,
				target: Target<Bitmap>?,
				dataSource: DataSource,
				isFirstResource: Boolean
			): Boolean {
				// 새 비트맵이 적용되기 전에 기존 이미지를 비움
				this@loadBitmapAndClear.setImageBitmap(null)
				// Returning false lets Glide go on and set the bitmap into the view.
				return false
			}

			// Returning false on failure leaves error handling to Glide, which shows errorResId if
			// one was given.
			override fun onLoadFailed(
				e: GlideException?,
				model: Any?,
				target: Target<Bitmap>,
				isFirstResource: Boolean
			): Boolean = false
		})
		.into(this)
}

fun ImageView.loadTransformed(
	url: String?,
	cornerSize: Int,
	@DrawableRes errorResId: Int? = null,
	listener: RequestListener<Bitmap>? = null,
	@DrawableRes placeholderResId: Int? = null
) {
	// A null or blank URL returns at once, without placeholder or error drawable.
	if (url.isNullOrBlank()) return

	// DATA caches the source bytes on disk, so the crop and corners are applied again on each
	// load; CenterCrop runs first so the corners are cut on the cropped rectangle.
	Glide.with(context)
		.asBitmap()
		.load(url)
		.apply(
			buildRequestOptions(placeholderResId, DiskCacheStrategy.DATA, errorResId, false)
				.transform(
					CenterCrop(),
					RoundedCorners(cornerSize.dpToPx())
				)
		)
		.transition(BitmapTransitionOptions.withCrossFade(200))
		.listener(listener)
		.into(this)
}

fun ImageView.loadRounded(
	url: String?,
	radiusDp: Int,
	cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL,
	@DrawableRes errorResId: Int? = null,
	listener: RequestListener<Bitmap>? = null,
	@DrawableRes placeholderResId: Int? = null
) {
	// A margin of 0 and the cornerType choose which corners are rounded; ALL rounds all four,
	// while TOP, for example, rounds only the upper two.
	Glide.with(context)
		.asBitmap()
		.load(url)
		.apply(
			buildRequestOptions(placeholderResId, DiskCacheStrategy.DATA, errorResId, false)
				.transform(
					CenterCrop(),
					RoundedCornersTransformation(
						ResourceUtils.dpToPx(radiusDp),
						0,
						cornerType
					)
				)
		)
		.transition(BitmapTransitionOptions.withCrossFade(200))
		.listener(listener)
		.into(this)
}

fun ImageView.loadCircular(
	url: String?,
	diameterDp: Int,
	@DrawableRes errorResId: Int? = null,
	listener: RequestListener<Bitmap>? = null,
	@DrawableRes placeholderResId: Int? = null
) {
	// diameterDp, converted to pixels, is used as the corner radius, and no CenterCrop is applied,
	// so the bitmap keeps its own aspect ratio.
	Glide.with(context)
		.asBitmap()
		.load(url)
		.apply(
			buildRequestOptions(placeholderResId, DiskCacheStrategy.DATA, errorResId, false)
				.transform(RoundedCorners(ResourceUtils.dpToPx(diameterDp)))
		)
		.transition(BitmapTransitionOptions.withCrossFade(200))
		.listener(listener)
		.into(this)
}
