/*
 * Shows the regions as radio buttons and maps the checked one back to a community id. Each
 * button's view id is its list index plus one, and setCurrentCommunityIndex and the confirm click
 * both convert between index and id by that offset. setRegionChangeList must run before the index
 * is set, or no button carries that id.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult.NXPCommunityRegionChange;

/**
 * The community's region tab (layout nxp_community_region_change_view): one choice per region, the
 * current one checked; the confirm button hands on the chosen region's community id.
 */
public class NXPCommunityRegionChangeView extends LinearLayout {
    public interface ConfirmButtonClickListener {
        void onClick(long communityId);
    }

    /**
     * The list's contents are copied here, so the index taken from the checked id still matches
     * after the caller changes its own list.
     */
    private final List<NXPCommunityRegionChange> regions = new ArrayList<>();

    public NXPCommunityRegionChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RadioGroup regionGroup() {
        return findViewById(R.id.regionList);
    }

    public void setRegionChangeList(List<NXPCommunityRegionChange> regionChangeList) {
        regions.clear();
        regions.addAll(regionChangeList);
        RadioGroup group = regionGroup();
        group.removeAllViews();
        for (int i = 0; i < regions.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1, not 0, and the confirm click subtracts 1 again, so button 3 is
            // region index 2.
            button.setId(i + 1);
            button.setText(regions.get(i).regionName);
            group.addView(button);
        }
    }

    public void setCurrentCommunityIndex(int index) {
        regionGroup().check(index + 1);
    }

    public void setConfirmButtonClickListener(ConfirmButtonClickListener listener) {
        findViewById(R.id.regionConfirmBtn).setOnClickListener(v -> {
            // With nothing checked the id is -1, giving index -2; the range test drops it, so the
            // listener is not called.
            int index = regionGroup().getCheckedRadioButtonId() - 1;
            if (index >= 0 && index < regions.size()) {
                listener.onClick(regions.get(index).communityId);
            }
        });
    }
}
