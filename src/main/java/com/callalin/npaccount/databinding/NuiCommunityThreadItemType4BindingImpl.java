/*
 * Concrete binding for the thread row. It maps the inflated views to the ten fields, stores the
 * thread and author that callers set, and on each rebind turns them into text and visibility. Each
 * setter records its change as a bit in mDirtyFlags and asks for a rebind. executeBindings then
 * takes and clears those bits under the object lock and updates only the views that depend on
 * them. Bit 0x1 marks the thread, 0x2 the author and 0x4 a full refresh, so mask 0x5 means thread
 * or everything and mask 0x6 means author or everything.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread;
import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

public class NuiCommunityThreadItemType4BindingImpl extends NuiCommunityThreadItemType4Binding   {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get the fixed slots 8 to 10 in the
        // lookup array. The remaining slots are found through the binding tags in the layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon_layout, 8);
        sViewsWithIds.put(R.id.thread_author_layout, 9);
        sViewsWithIds.put(R.id.separator, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public NuiCommunityThreadItemType4BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 11 slots: 0 for the root and 1 to 10 for the child views, matching the
        // indexes cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private NuiCommunityThreadItemType4BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Tags are cleared on each view that was found through its binding tag; the three views
        // found only by id are left alone.
        this.boardTitle.setTag(null);
        this.date.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mediaIcon.setTag(null);
        this.pictureIcon.setTag(null);
        this.surveyIcon.setTag(null);
        this.threadBorder.setTag(null);
        this.threadTitle.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first pass fills every view before any setter runs. At
        // that point the thread is null, so the thread-dependent views start out GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because bit 0x4 already covers every input and any
                // earlier bits add nothing.
                mDirtyFlags = 0x4L;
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
        if (BR.thread == variableId) {
            setThread((com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread) variable);
        }
        else if (BR.threadAuthor == variableId) {
            setThreadAuthor((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setThread(@Nullable NXPCommunityThread Thread) {
        this.mThread = Thread;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.thread);
        super.requestRebind();
    }
    @Override
    public void setThreadAuthor(@Nullable String ThreadAuthor) {
        this.mThreadAuthor = ThreadAuthor;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.threadAuthor);
        super.requestRebind();
    }

    /**
     * The local field count passed up is 0, so no observable field is tracked and no field change
     * ever asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags inside the lock means a setter that runs during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread thread = mThread;
        java.lang.String threadAuthor = mThreadAuthor;
        java.lang.String threadThreadType = null;
        java.lang.String threadCreateDate = null;
        boolean threadNotNull = false;
        int threadVisibility = 0;
        boolean threadThreadTypeEqualsSurvey = false;
        boolean threadThreadTypeNotSurvey = false;
        int surveyIconVisibility = 0;
        int threadPictureCount = 0;
        boolean threadPictureCountGT0 = false;
        int threadVideoCount = 0;
        boolean threadVideoCountGT0 = false;
        boolean showPictureIcon = false;
        boolean showMediaIcon = false;
        int pictureIconVisibility = 0;
        int mediaIconVisibility = 0;

        // Every decision below is made only when the thread or everything changed. The bits from
        // 0x8 upward only record which branch was taken, and of those only 0x40 and 0x4000 are
        // read later.
        if ((dirtyFlags & 0x5L) != 0) {
            threadNotNull = thread != null;
            if((dirtyFlags & 0x5L) != 0) {
                if(threadNotNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if (thread != null) {
                threadThreadType = thread.getThreadType();
                threadCreateDate = thread.getCreateDate();
            }
            threadVisibility = (threadNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            if (threadThreadType != null) {
                // Compares the raw type string with the enum constant's name, case-sensitively; a
                // null type counts as not a survey.
                threadThreadTypeEqualsSurvey = threadThreadType.equals(kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread.NXToyCommunityThreadType.SURVEY.name());
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(threadThreadTypeEqualsSurvey) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            threadThreadTypeNotSurvey = !threadThreadTypeEqualsSurvey;
            surveyIconVisibility = (threadThreadTypeEqualsSurvey) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            if((dirtyFlags & 0x5L) != 0) {
                if(threadThreadTypeNotSurvey) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        // picture and video counts are only read for threads that are not surveys
        if ((dirtyFlags & 0x4000L) != 0) {
            // A null thread still reaches this point, because its null type counts as not a
            // survey. The count then stays 0 and the icon stays hidden.
            if (thread != null) {
                threadPictureCount = thread.getPictureCount();
            }
            threadPictureCountGT0 = ((threadPictureCount) > (0));
        }
        if ((dirtyFlags & 0x40L) != 0) {
            if (thread != null) {
                threadVideoCount = thread.getVideoCount();
            }
            threadVideoCountGT0 = ((threadVideoCount) > (0));
        }
        // Example: a non-survey thread with 3 pictures and 0 videos gives showPictureIcon true and
        // showMediaIcon false, so only pictureIcon is VISIBLE. A survey thread skips both counts,
        // so both icons are GONE and only surveyIcon is VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
            showMediaIcon = (threadThreadTypeNotSurvey) ? (threadVideoCountGT0) : (false);
            showPictureIcon = (threadThreadTypeNotSurvey) ? (threadPictureCountGT0) : (false);
            if((dirtyFlags & 0x5L) != 0) {
                if(showMediaIcon) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(showPictureIcon) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            mediaIconVisibility = (showMediaIcon) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            pictureIconVisibility = (showPictureIcon) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // boardTitle takes its text from the author string but its visibility from the thread,
            // so an author shown with a null thread stays hidden.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.boardTitle, threadAuthor);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.boardTitle.setVisibility(threadVisibility);
            this.date.setVisibility(threadVisibility);
            // Date formatting and the headline text are left to the adapter methods; both get null
            // when there is no thread.
            kr.co.callalin.toy.android.ui.board.adapter.NUICommunityBindingAdapter.setDateText(this.date, threadCreateDate);
            this.mediaIcon.setVisibility(mediaIconVisibility);
            this.pictureIcon.setVisibility(pictureIconVisibility);
            this.surveyIcon.setVisibility(surveyIconVisibility);
            this.threadBorder.setVisibility(threadVisibility);
            kr.co.callalin.toy.android.ui.board.adapter.NUICommunityBindingAdapter.setThreadWithHeadline(this.threadTitle, thread);
            this.threadTitle.setVisibility(threadVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
