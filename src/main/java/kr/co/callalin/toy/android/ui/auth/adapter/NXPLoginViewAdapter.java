/*
 * Turns a list of integer login types into full-width buttons in a RecyclerView. Each button gets
 * its label and icon through NPLoginUIUtil and carries its login type as its tag, and all buttons
 * share one click listener that can read the tag back. A spacing decoration pads each button for
 * grid layouts.
 */
package kr.co.callalin.toy.android.ui.auth.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/** One sign-in button per login type; each button's tag is its login type. */
public class NXPLoginViewAdapter extends RecyclerView.Adapter<NXPLoginViewAdapter.LoginButtonHolder> {
    /**
     * Held by reference, not copied; getItemCount and binding read it directly.
     */
    private final List<Integer> membershipList;
    private final View.OnClickListener clickListener;

    public NXPLoginViewAdapter(List<Integer> membershipList, View.OnClickListener clickListener) {
        this.membershipList = membershipList;
        this.clickListener = clickListener;
    }

    static class LoginButtonHolder extends RecyclerView.ViewHolder {
        LoginButtonHolder(Button button) {
            super(button);
        }
    }

    /** A list without a layout manager gets a one-column grid (the screens set its span count). */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1));
        }
    }

    @Override
    public LoginButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Buttons are built in code with no layout file; MATCH_PARENT width makes each button fill
        // its grid cell.
        Button button = new Button(parent.getContext());
        button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LoginButtonHolder(button);
    }

    @Override
    public void onBindViewHolder(LoginButtonHolder holder, int position) {
        // The tag is an Integer; NXPLoginSelectView turns it into a string with String.valueOf
        // before passing it to its listener.
        int loginType = membershipList.get(position);
        Button button = (Button) holder.itemView;
        button.setTag(loginType);
        button.setText(NPLoginUIUtil.getNameFromLoginType(loginType));
        int icon = NPLoginUIUtil.loginIconType(loginType);
        // Only a positive resource id is used, as the left icon; 0 or a negative result means no
        // icon. The top, right and bottom drawables are always empty.
        button.setCompoundDrawablesWithIntrinsicBounds(icon > 0 ? icon : 0, 0, 0, 0);
        button.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return membershipList.size();
    }

    /** Space between the buttons. */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingItemDecoration(Context context) {
            // 8dp converted to pixels: at density 2.0 that is 16px, and at 1.5 it is 12px; any
            // fraction is cut toward zero.
            spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each button gets the full spacing on the left and right and half above and below.
            // With 16px, stacked buttons end up 8 + 8 = 16px apart, while side-by-side columns are
            // 16 + 16 = 32px apart.
            outRect.set(spacing, spacing / 2, spacing, spacing / 2);
        }
    }
}
