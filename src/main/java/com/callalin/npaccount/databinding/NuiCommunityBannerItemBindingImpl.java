/*
 * Binds one community banner item. Setters store a banner model, a banner type and two
 * ObservableInt values (main banner width and orientation), and each one sets a dirty bit and
 * requests a rebind. executeBindings later reads those bits and recomputes only the view
 * properties they affect. The banner image gets a width, an aspect ratio and an image URL chosen
 * by orientation, with placeholder and error drawables. The error image and the error text get
 * their visibility from whether the banner is empty or missing. Only the two ObservableInt values
 * are registered for change events, through onFieldChange; the model and the type rebind only when
 * their setters are called again.
 */
package com.callalin.npaccount.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableInt;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.toy.android.ui.board.adapter.NUIBannerType;
import kr.co.callalin.toy.android.ui.board.adapter.NUICommunityBindingAdapter;

public class NuiCommunityBannerItemBindingImpl extends NuiCommunityBannerItemBinding {

	@Nullable
	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		// There are no included layouts and no views mapped by id, so mapBindings finds all four
		// views by their binding tags alone.
		sIncludes = null;
		sViewsWithIds = null;
	}

	// views
	@NonNull
	private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

	public NuiCommunityBannerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// The 4 is the number of bound views: slot 0 is the root ConstraintLayout, 1 is
		// bannerImage, 2 is errorImage and 3 is errorText, as the private constructor casts them.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	private NuiCommunityBannerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 2 is the count of observable local fields, ids 0 (mainBannerWidth) and 1
		// (orientation), matching the updateRegistration calls and the onFieldChange switch.
		super(bindingComponent, root, 2
			, (android.widget.ImageView) bindings[1]
			, (android.widget.ImageView) bindings[2]
			, (android.widget.TextView) bindings[3]
			);
		// Binding tags are cleared once the views are collected. The root is then tagged with this
		// binding, and everything is marked dirty so the first pass sets every property.
		this.bannerImage.setTag(null);
		this.errorImage.setTag(null);
		this.errorText.setTag(null);
		this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Bit 0x10 stands for everything, and every mask tested in executeBindings
				// includes it, so this one bit forces all properties to be recomputed.
				mDirtyFlags = 0x10L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// Any set bit, including the all-ones initial value, means a rebind is still owed.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		// Unknown variable ids return false and leave all state untouched.
		boolean variableSet = true;
		if (BR.banner == variableId) {
			setBanner((kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner) variable);
		}
		else if (BR.mainBannerWidth == variableId) {
			setMainBannerWidth((androidx.databinding.ObservableInt) variable);
		}
		else if (BR.type == variableId) {
			setType((kr.co.callalin.toy.android.ui.board.adapter.NUIBannerType) variable);
		}
		else if (BR.orientation == variableId) {
			setOrientation((androidx.databinding.ObservableInt) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setBanner(@Nullable kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner Banner) {
		// The banner is a plain field with no registration, so edits inside the same object are
		// not seen until setBanner is called again.
		this.mBanner = Banner;
		synchronized(this) {
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(BR.banner);
		super.requestRebind();
	}
	@Override
	public void setMainBannerWidth(@Nullable androidx.databinding.ObservableInt MainBannerWidth) {
		// Local field id 0 moves the change listener from the old ObservableInt to this one, so
		// later set() calls on it arrive at onFieldChange case 0.
		updateRegistration(0, MainBannerWidth);
		this.mMainBannerWidth = MainBannerWidth;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.mainBannerWidth);
		super.requestRebind();
	}
	@Override
	public void setType(@Nullable kr.co.callalin.toy.android.ui.board.adapter.NUIBannerType Type) {
		this.mType = Type;
		synchronized(this) {
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(BR.type);
		super.requestRebind();
	}
	@Override
	public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
		// Local field id 1 ties orientation changes to onFieldChange case 1.
		updateRegistration(1, Orientation);
		this.mOrientation = Orientation;
		synchronized(this) {
			mDirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(BR.orientation);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Ids other than 0 and 1 are not registered here, and returning false asks for no rebind.
		switch (localFieldId) {
			case 0 :
				return onChangeMainBannerWidth((androidx.databinding.ObservableInt) object, fieldId);
			case 1 :
				return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
		}
		return false;
	}
	private boolean onChangeMainBannerWidth(androidx.databinding.ObservableInt MainBannerWidth, int fieldId) {
		// Only whole-object notifications mark the bit; returning true tells the base class to
		// schedule a rebind.
		if (fieldId == BR._all) {
			synchronized(this) {
			
					mDirtyFlags |= 0x1L;
				return true;
			}
		}
		return false;
	}
	private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
		if (fieldId == BR._all) {
			synchronized(this) {
			
					mDirtyFlags |= 0x2L;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// The flags are copied and cleared under the lock, so a setter running during this pass
		// sets fresh bits and schedules another pass instead of being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		NXToyCommunityBanner banner = mBanner;
		ObservableInt mainBannerWidth = mMainBannerWidth;
		NUIBannerType type = mType;
		ObservableInt orientation = mOrientation;
		boolean typeMAINBANNER = false;
		boolean bannerEmptyBanner = false;
		boolean orientationLandscape = false;
		boolean bannerNull = false;
		boolean bannerNotNull = false;
		Drawable bannerEmptyBannerPlaceholderDrawable = null;
		Drawable typeMAINBANNERErrorDrawable = null;
		java.lang.String bannerImageDimensionRatio = null;
		int mboundView0Width = 0;
		float errorImageSize = 0;
		java.lang.String bannerVerticalImageUrl = null;
		java.lang.String bannerHorizontalImageUrl = null;
		int mainBannerWidthGet = 0;
		int errorImageVisibility = 0;
		int errorTextVisibility = 0;
		int bannerImageWidth = 0;
		java.lang.String bannerImageUrl = null;

		// 0x1e covers orientation, banner, type and the all bit, which are the inputs of the image
		// URL and its drawables. Example: after only setType, 0x8 passes this mask and also 0x18,
		// 0x19 and 0x1c, but not 0x14, so the error image visibility is left as it was.
		if ((dirtyFlags & 0x1eL) != 0) {
			// read banner.isEmptyBanner()
			if (banner != null) {
				bannerEmptyBanner = banner.isEmptyBanner();
			}
			if((dirtyFlags & 0x1eL) != 0) {
				if(bannerEmptyBanner) {
						// Bits from 0x20 upward only record which branch was taken in this local
						// copy and are never stored back.
						dirtyFlags |= 0x40L;
				}
				else {
						dirtyFlags |= 0x20L;
				}
			}
			// read orientation.get()
			int orientationGet = 0;
			if (orientation != null) {
				orientationGet = orientation.get();
			}
			// A placeholder is used only for an empty banner; a null banner counts as not empty
			// here.
			bannerEmptyBannerPlaceholderDrawable = bannerEmptyBanner ? AppCompatResources.getDrawable(bannerImage.getContext(), R.drawable.community_no_banner_default_bg) : null;
			// orientation value 2 selects the horizontal image
			orientationLandscape = orientationGet == 2;
			if((dirtyFlags & 0x1eL) != 0) {
				if(orientationLandscape) {
						dirtyFlags |= 0x4000L;
				}
				else {
						dirtyFlags |= 0x2000L;
				}
			}
			// 0x1c is banner, type and the all bit, the inputs of the error text visibility.
			if ((dirtyFlags & 0x1cL) != 0) {
				bannerNull = banner == null;
				if((dirtyFlags & 0x1cL) != 0) {
					dirtyFlags |= bannerNull ? 0x100000L : 0x80000L;
				}
			}
			// 0x14 is banner plus the all bit, the inputs of the error image visibility.
			if ((dirtyFlags & 0x14L) != 0) {
				bannerNotNull = banner != null;
				if((dirtyFlags & 0x14L) != 0) {
					dirtyFlags |= bannerNotNull ? 0x40000L : 0x20000L;
				}
			}
		}
		// 0x1f is every input bit, so the type comparison runs on any change.
		if ((dirtyFlags & 0x1fL) != 0) {
			// read type == MAIN_BANNER
			typeMAINBANNER = type == NUIBannerType.MAIN_BANNER;
			// 0x18 is type plus the all bit; these branch bits choose the ratio, the root width
			// and the error image size below.
			if((dirtyFlags & 0x18L) != 0) {
				if(typeMAINBANNER) {
						dirtyFlags |= 0x100L;
						dirtyFlags |= 0x10000L;
						dirtyFlags |= 0x4000000L;
				}
				else {
						dirtyFlags |= 0x80L;
						dirtyFlags |= 0x8000L;
						dirtyFlags |= 0x2000000L;
				}
			}
			if((dirtyFlags & 0x1eL) != 0) {
				dirtyFlags |= typeMAINBANNER ? 0x400L : 0x200L;
			}
			// 0x19 adds mainBannerWidth, because a main banner takes its image width from that
			// value.
			if((dirtyFlags & 0x19L) != 0) {
				if(typeMAINBANNER) {
						dirtyFlags |= 0x1000L;
				}
				else {
						dirtyFlags |= 0x800L;
				}
			}
			if ((dirtyFlags & 0x18L) != 0) {
				// Main banners use a 330:146 ratio and sub banners use 165:52.
				bannerImageDimensionRatio = typeMAINBANNER ? "330:146" : "165:52";
				// The values -2 and -1 equal the LayoutParams constants WRAP_CONTENT and
				// MATCH_PARENT.
				mboundView0Width = typeMAINBANNER ? -2 : -1;
				// Main and sub banners each read their own error image size dimension, which is
				// used for both width and height below.
				errorImageSize = errorImage.getResources().getDimension(typeMAINBANNER ? R.dimen.community_main_banner_error_image_size : R.dimen.community_sub_banner_error_image_size);
			}
			if ((dirtyFlags & 0x1eL) != 0) {
				// Main banners fall back to img_no_event and all other types to img_no_board.
				typeMAINBANNERErrorDrawable = AppCompatResources.getDrawable(bannerImage.getContext(), typeMAINBANNER ? R.drawable.img_no_event : R.drawable.img_no_board);
			}
		}
		// Only the URL for the chosen orientation is read: 0x2000 is set when orientation is not
		// 2, and 0x4000 when it is.
		if ((dirtyFlags & 0x2000L) != 0) {
				if (banner != null) {
					// read banner.verticalImageUrl
					bannerVerticalImageUrl = banner.verticalImageUrl;
			}
		}
		if ((dirtyFlags & 0x4000L) != 0) {
				if (banner != null) {
					// read banner.horizontalImageUrl
					bannerHorizontalImageUrl = banner.horizontalImageUrl;
			}
		}
		// The width is read only when 0x1000 was set, meaning the type is MAIN_BANNER.
		if((dirtyFlags & 0x1000L) != 0) {
			if(mainBannerWidth != null) {
				// read mainBannerWidth.get()
				mainBannerWidthGet = mainBannerWidth.get();
			}
		}
		if ((dirtyFlags & 0x14L) != 0) {
			// the error image shows only for an existing but empty banner
			boolean bannerNotNullBannerEmptyBanner = bannerNotNull && bannerEmptyBanner;
			if((dirtyFlags & 0x14L) != 0) {
				if(bannerNotNullBannerEmptyBanner) {
						dirtyFlags |= 0x1000000L;
				}
				else {
						dirtyFlags |= 0x800000L;
				}
			}
			// Example: a present banner whose isEmptyBanner is true gives VISIBLE; a null banner
			// or a non-empty banner gives GONE.
			errorImageVisibility = bannerNotNullBannerEmptyBanner ? View.VISIBLE : View.GONE;
		}
		if ((dirtyFlags & 0x1cL) != 0) {
			// the error text shows only for a missing main banner
			boolean bannerNullTypeMAINBANNER = bannerNull && typeMAINBANNER;
			if((dirtyFlags & 0x1cL) != 0) {
				dirtyFlags |= bannerNullTypeMAINBANNER ? 0x400000L : 0x200000L;
			}
			// Example: a null banner with type MAIN_BANNER gives VISIBLE; a null sub banner or any
			// present banner gives GONE.
			errorTextVisibility = bannerNullTypeMAINBANNER ? View.VISIBLE : View.GONE;
		}
		if ((dirtyFlags & 0x19L) != 0) {
				if (typeMAINBANNER) {
					// If mainBannerWidth is null, the width read above stays 0.
					bannerImageWidth = mainBannerWidthGet;
				}
				else {
					// Sub banners always pass -1, whatever mainBannerWidth holds.
					bannerImageWidth = -1;
				}
		}
		if ((dirtyFlags & 0x1eL) != 0) {
			// With orientation 2 the horizontal URL is used, otherwise the vertical one; a null
			// banner leaves both null.
			bannerImageUrl = orientationLandscape ? bannerHorizontalImageUrl : bannerVerticalImageUrl;
		}
		if ((dirtyFlags & 0x19L) != 0) {
				// Each view update below runs only when one of its inputs changed, using the same
				// mask as the values it receives.
				NUICommunityBindingAdapter.setWidth(this.bannerImage, bannerImageWidth);
		}
		if ((dirtyFlags & 0x18L) != 0) {
				NUICommunityBindingAdapter.setConstraintDimensionRatio(this.bannerImage, bannerImageDimensionRatio);
				NUICommunityBindingAdapter.setWidth(this.errorImage, errorImageSize);
				NUICommunityBindingAdapter.setHeight(this.errorImage, errorImageSize);
				NUICommunityBindingAdapter.setWidth(this.mboundView0, mboundView0Width);
		}
		if ((dirtyFlags & 0x1eL) != 0) {
				// The URL, the placeholder and the error drawable go to the adapter in one call,
				// so it has all three when loading.
				NUICommunityBindingAdapter.setImageUrl(this.bannerImage, bannerImageUrl, bannerEmptyBannerPlaceholderDrawable, typeMAINBANNERErrorDrawable);
		}
		if ((dirtyFlags & 0x14L) != 0) {
				this.errorImage.setVisibility(errorImageVisibility);
		}
		if ((dirtyFlags & 0x1cL) != 0) {
				this.errorText.setVisibility(errorTextVisibility);
		}
	}
	// dirty flag
	private   long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): mainBannerWidth
		flag 1 (0x2L): orientation
		flag 2 (0x4L): banner
		flag 3 (0x8L): type
		flag 4 (0x10L): null
	flag mapping end*/
}
