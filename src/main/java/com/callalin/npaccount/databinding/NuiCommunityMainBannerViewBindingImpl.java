/*
 * Keeps the main banner RecyclerView's aspect ratio in step with an ObservableInt orientation.
 * setOrientation registers the value as local field 0, stores it, marks dirty bit 0x1 and requests
 * a rebind. Later set() calls on the same observable reach onChangeOrientation and mark the same
 * bit. executeBindings then reads the value and passes a wider ratio to the binding adapter when
 * it equals 2.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.board.adapter.NUICommunityBindingAdapter;

public class NuiCommunityMainBannerViewBindingImpl extends NuiCommunityMainBannerViewBinding {

	@Nullable
	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		// The indicators carry ids rather than binding tags, so they are mapped by id into slots 2
		// and 3.
		sViewsWithIds = new android.util.SparseIntArray();
		sViewsWithIds.put(R.id.left_indicator, 2);
		sViewsWithIds.put(R.id.right_indicator, 3);
	}

	// views
	@NonNull
	private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

	public NuiCommunityMainBannerViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// There are four slots: root 0, RecyclerView 1, and the left and right indicators at 2 and
		// 3.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	private NuiCommunityMainBannerViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// There is one local observable field, the orientation registered as id 0. The indicators
		// come from slots 2 and 3 and the RecyclerView from slot 1, ordered to match the parent
		// constructor's parameters.
		super(bindingComponent, root, 1
			, (android.widget.ImageView) bindings[2]
			, (androidx.recyclerview.widget.RecyclerView) bindings[1]
			, (android.widget.ImageView) bindings[3]
			);
		// Only the views that held binding tags have them cleared here.
		this.mainBannerRecyclerview.setTag(null);
		this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Bit 0x2 is the all bit, and the 0x3 mask in executeBindings includes it, so this
				// forces the ratio to be set.
				mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// Any other id returns false and changes nothing.
		if (BR.orientation == variableId) {
			setOrientation((androidx.databinding.ObservableInt) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
		// Moves the change listener from any previous ObservableInt to this one.
		updateRegistration(0, Orientation);
		this.mOrientation = Orientation;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.orientation);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Only id 0 is registered; any other id asks for no rebind.
		switch (localFieldId) {
			case 0 :
				return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
		}
		return false;
	}
	private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
		if (fieldId == BR._all) {
			synchronized(this) {
			
					mDirtyFlags |= 0x1L;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Copying and clearing under the lock lets a change made during this pass schedule
			// another one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String mainBannerRecyclerviewDimensionRatio = null;
		androidx.databinding.ObservableInt orientation = mOrientation;
		int orientationGet = 0;
		boolean orientationVAL2 = false;

		if ((dirtyFlags & 0x3L) != 0) {

			// read orientation.get()
			orientationGet = 0;
			// A null orientation reads as 0, which gives the narrower ratio.
			if (orientation != null) {
				orientationGet = orientation.get();
			}


			// read orientation.get() == 2
			orientationVAL2 = (orientationGet) == (2);
			if((dirtyFlags & 0x3L) != 0) {
				if(orientationVAL2) {
						// These bits only record the branch in the local copy and are not kept.
						dirtyFlags |= 0x8L;
				}
				else {
						dirtyFlags |= 0x4L;
				}
			}


			// Example: orientation 2 gives 660:146, twice as wide for the same height as 330:146,
			// which any other value such as 0 or 1 gets.
			mainBannerRecyclerviewDimensionRatio = orientationVAL2 ? "660:146" : "330:146";
		}
		if ((dirtyFlags & 0x3L) != 0) {
			// The adapter runs on every pass that saw the orientation bit or the all bit.
			NUICommunityBindingAdapter.setConstraintDimensionRatio(this.mainBannerRecyclerview, mainBannerRecyclerviewDimensionRatio);
		}
	}
	// dirty flag
	private   long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): orientation
		flag 1 (0x2L): null
	flag mapping end*/
}
