/*
 * Provides data-binding adapters for community views: date text, layout size and ratio overrides,
 * headline styling, and asynchronous image loading through Universal Image Loader. initImageLoader
 * configures the ImageLoader singleton with disk caching and has to run before setImageUrl.
 * setImageUrl loads into a NonViewAware target and applies bitmaps itself. requestedUrls records
 * the latest URL for each ImageView, so callbacks for URLs that were since replaced are dropped
 * when views are reused.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter

import com.callalin.core.util.NXDateUtil
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.assist.ViewScaleType
import com.nostra13.universalimageloader.core.imageaware.NonViewAware
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

import java.util.Calendar
import java.util.WeakHashMap

object NUICommunityBindingAdapter {

	// Latest URL bound to each view, so a late load for an older URL is ignored.
	private val requestedUrls = WeakHashMap<ImageView, String>()

	/**
	 * These options become the defaults for every displayImage call that passes none, including
	 * the one in setImageUrl.
	 */
	fun initImageLoader(context: Context) {
		ImageLoader.getInstance().run {
			val defaultOptions: DisplayImageOptions = DisplayImageOptions.Builder().cacheOnDisk(true).build()
			init(ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build())
		}
	}

	@JvmStatic
	@BindingAdapter("dateText")
	fun setDateText(view: TextView, dateText: String) {
		// The cutoff is midnight today in the device time zone: timestamps from today or later
		// show HH:mm, and earlier ones show yyyy.MM.dd. dateText holds epoch seconds, and
		// non-numeric text makes toLong throw NumberFormatException.
		val ref = Calendar.getInstance()
		ref[Calendar.HOUR_OF_DAY] = 0
		ref[Calendar.MINUTE] = 0
		ref[Calendar.SECOND] = 0
		ref[Calendar.MILLISECOND] = 0
		val nowTime = ref.timeInMillis

		ref.timeInMillis = dateText.toLong() * 1000L

		view.text = if (ref.timeInMillis >= nowTime) {
			NXDateUtil.formattedDate(ref.time, "HH:mm")
		} else {
			NXDateUtil.formattedDate(ref.time, "yyyy.MM.dd")
		}
	}

	@JvmStatic
	@BindingAdapter("layout_constraintDimensionRatio")
	fun setConstraintDimensionRatio(view: View, ratio: String) {
		// Skips views whose parent is not a ConstraintLayout, where the cast would fail.
		if (view.parent is ConstraintLayout) {
			val params: ConstraintLayout.LayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
			params.dimensionRatio = ratio
			view.layoutParams = params
		}
	}

	@JvmStatic
	@BindingAdapter("android:layout_height")
	fun setHeight(view: View, height: Number) {
		// Number accepts Int or Float bindings, and fractions are truncated, so 12.7 becomes 12;
		// reassigning layoutParams requests a relayout.
		view.layoutParams = view.layoutParams.apply { this.height = height.toInt() }
	}

	@JvmStatic
	@BindingAdapter("android:layout_width")
	fun setWidth(view: View, width: Number) {
		view.layoutParams = view.layoutParams.apply { this.width = width.toInt() }
	}

	@JvmStatic
	@BindingAdapter("imageUrl", "empty", "placeholder")
	fun setImageUrl(imageView: ImageView, imageUrl: String?, empty: Drawable?, placeholder: Drawable?) {
		if (!imageUrl.isNullOrBlank()) {
			// Cleared first so a reused view does not keep showing its previous image while the
			// new one loads.
			imageView.setImageDrawable(null)
			requestedUrls[imageView] = imageUrl
			// NonViewAware keeps the loader from setting the image on the view; the listener
			// applies each result only after checking the URL.
			ImageLoader.getInstance().displayImage(imageUrl, NonViewAware(ImageSize(0, 0), ViewScaleType.fromImageView(imageView)), object : SimpleImageLoadingListener() {
				override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
					// Ignores a stale result when the view has since been bound to another URL or
					// cleared.
					if (requestedUrls[imageView] != imageUrl) return
					imageView.setImageBitmap(loadedImage)
				}

				override fun onLoadingCancelled(imageUri: String?, view: View?) {
					if (requestedUrls[imageView] != imageUrl) return
					// On cancel or failure, shows empty if given, otherwise placeholder.
					imageView.setImageDrawable(empty ?: placeholder)
				}

				override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
					if (requestedUrls[imageView] != imageUrl) return
					imageView.setImageDrawable(empty ?: placeholder)
				}
			})
		} else {
			// Removing the entry makes any pending load for this view be ignored when it
			// completes.
			requestedUrls.remove(imageView)
			imageView.setImageDrawable(empty ?: placeholder)
		}
	}

	@BindingAdapter("threadWithHeadLineIfExist")
	@JvmStatic
	fun setThreadWithHeadline(view: TextView, thread: NXPCommunityThread) {
		thread.apply {
			// For example, headline "Notice" and title "Update" become "[Notice] Update" with only
			// "[Notice]" in bold. A null or empty headline shows the title alone.
			when (headlineName.isNullOrEmpty()) {
				false -> {
					val headline = "[$headlineName]"
					view.text = headline.plus(" ").plus(title).let {
						SpannableString.valueOf(it)
								.apply {
									setSpan(StyleSpan(Typeface.BOLD), 0, headline.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
								}
					}
				}
				true -> view.text = title
			}
		}
	}
}
