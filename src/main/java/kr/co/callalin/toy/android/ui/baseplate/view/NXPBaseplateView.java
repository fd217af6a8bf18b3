/*
 * Builds a grid of tappable tiles from a NXToyBasePlate and passes taps on to the registered
 * listeners. initView looks up the grid, scroll view, title and buttons, hides the back button and
 * routes the close button through the shared click listener. setBaseplateInfo creates one tile per
 * plate entry and picks its icon from the entry's code, using the "grbRating" meta value for
 * "gameinfo". It tags the tile with its entry and chooses a border background from the tile's
 * position in the grid. One listener serves the close button and every tile, and it ignores all
 * clicks while interaction is disabled.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPBaseplateView extends NXPLinearLayout {

    /**
     * Receives the NXToyPlateInfo that createBasePlateItem stored as the tag of the tapped tile.
     */
    public interface BaseplateItemClickListener {
        void onItemClick(NXToyPlateInfo item);
    }

    private GridLayout baseplateContainer;
    private NPScrollView scrollview;
    private BaseplateItemClickListener itemClickListener;
    private View.OnClickListener closeButtonClickListener;
    private TextView titleTextView;
    /**
     * Read on every click; while false, taps on the close button and on the tiles are both
     * ignored.
     */
    private boolean interactionEnabled = true;

    /**
     * Shared by the close button and every tile so that the interaction gate covers both; it tells
     * them apart by view id, and any other view is treated as a tile.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if(interactionEnabled == false) return;

            if (v.getId() == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            } else if (itemClickListener != null) {
                // A view whose tag is not an NXToyPlateInfo is logged and then ignored.
                Object tag = v.getTag();
                ToyLog.d("NXPBasePlateItem tag info:"+tag);
                if (tag instanceof NXToyPlateInfo) {
                    itemClickListener.onItemClick((NXToyPlateInfo) tag);
                }
            }
        }
    };

    @Override
    protected void initView() {
        // setBaseplateInfo reads baseplateContainer without a null check, so it depends on this
        // lookup having run first.
        baseplateContainer = (GridLayout) findViewById(R.id.baseplate_container);
        scrollview = (NPScrollView) findViewById(R.id.baseplate_scrollview);
        titleTextView = (TextView) findViewById(R.id.title);
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            // INVISIBLE rather than GONE keeps the back button's space in the layout.
            backButton.setVisibility(View.INVISIBLE);
        }
        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setTitle(String title){
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setInteractionEnabled(boolean enabled){
        this.interactionEnabled = enabled;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    public void setItemClickListener(BaseplateItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public NXPBaseplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NXPBaseplateView(Context context) {
        super(context);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends tiles to whatever the grid already holds, and the border index restarts at 0 on each
     * call; a null items list leaves the grid unchanged.
     */
    public void setBaseplateInfo(NXToyBasePlate basePlate) {
        if (basePlate.items == null) {
            return;
        }

        // The column count comes from the grid's own configuration, and each tile's row and column
        // are derived from its index with it.
        final int columnCount = baseplateContainer.getColumnCount();
        final int basePlateItemCount = basePlate.items.size();

        ToyLog.d("Set baseplate info. columnCount:"+columnCount+" , basePlateItem count:"+basePlateItemCount);

        for (int index = 0; index < basePlateItemCount; index++) {
            NXPBasePlateItem basePlateItem = createBasePlateItem(basePlate.items.get(index));
            baseplateContainer.addView(basePlateItem);
            adjustBorderLine(basePlateItem,  columnCount, index);
        }
    }

    /**
     * Picks the background by grid position, with index 0 first; for a 3-column grid, index 0 gets
     * type1, 1 and 2 get type2 (first row), 3 and 6 get type3 (first column of later rows), and 4,
     * 5, 7 and 8 get type4.
     */
    private void adjustBorderLine(NXPBasePlateItem baseplateItem, int columnCount, int index){
        if(index == 0) {
            // 첫 행 첫 열 아이템
            baseplateItem.setBackgroundResource(R.drawable.baseplate_item_type1_selector);
        } else if(index < columnCount ) {
            // 첫 행 아이템
            baseplateItem.setBackgroundResource(R.drawable.baseplate_item_type2_selector);
        } else if(index % columnCount == 0) {
            // 첫 행을 제외한 첫 열
            baseplateItem.setBackgroundResource(R.drawable.baseplate_item_type3_selector);
        } else {
            // 첫 행과 첫 열을 제외한 모든열
            baseplateItem.setBackgroundResource(R.drawable.baseplate_item_type4_selector);
        }
    }

    public void setScrollEnabled(boolean enable){
        if (scrollview != null) {
            scrollview.setScrollEnabled(enable);
        }
    }

    /**
     * Inflates a new tile without a parent on each call; setBaseplateInfo adds it to the grid.
     */
    public NXPBasePlateItem createBasePlateItem(NXToyPlateInfo baseplateItemInfo) {
        NXPBasePlateItem result = (NXPBasePlateItem)View.inflate(getContext(), R.layout.nxp_baseplate_view_item, null);
        result.setTitle(baseplateItemInfo.title);

        // Stays empty if meta is null, has no "grbRating" entry or that entry is null, because any
        // exception from the lookup is swallowed; for "gameinfo" an empty value reaches the
        // switch's default branch.
        String grbRating = "";
        try {
            grbRating = baseplateItemInfo.meta.get("grbRating").toString();
        }  catch (Exception e) {
            // Do nothing
        }

        result.setIconResource(getBaseplateItemResourceIdByCode(baseplateItemInfo.code, grbRating));
        // The tile uses the shared listener, and the tag set next is how that listener finds the
        // entry.
        result.setOnClickListener(onSwallowClickListener);
        result.setTag(baseplateItemInfo);

        return result;
    }

    /**
     * Compares codes case-insensitively, in order; a null code matches nothing because
     * equalsIgnoreCase(null) returns false, so it falls through to the final branch.
     */
    private int getBaseplateItemResourceIdByCode(String code, String typeGRB) {

        if("notice".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_notice;
        } else if("faq".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_faq;
        } else if("terms".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_terms;
        } else if("gameinfo".equalsIgnoreCase(code)){
            // Matches exact strings only: "15" gives the 15 icon, while "15.0" or "" go to the
            // default, which is the same icon as "0".
            switch (typeGRB) {
                case "99":
                    return R.drawable.icon_baseplate_grade_test;
                case "0":
                    return R.drawable.icon_baseplate_grade_all;
                case "12":
                    return R.drawable.icon_baseplate_grade_12;
                case "15":
                    return R.drawable.icon_baseplate_grade_15;
                case "18":
                    return R.drawable.icon_baseplate_grade_18;
                default:
                    return R.drawable.icon_baseplate_grade_all;
            }
        } else if("account".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_account;
        } else if("cc".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_support;
        } else if("cc_ncs".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_support;
        } else if("url".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_link;
        } else if("url_extern".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_link;
        } else if("meta_js".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_meta;
        } else if("game_data_migration_backup".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_backup;
        } else if("game_data_migration_restore".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_restore;
        } else if("push_sms".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_push;
        } else if("today".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_today;
        } else if("probability".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_probability;
        } else if("community".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_community;
        } else if("account_withdrawal".equalsIgnoreCase(code) || "account_withdrawal_global".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_nexon_unregister;
        } else if("kakao_account".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_kakao;
        } else if("url_bypass_auth".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        } else if("batch_notice".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_batchnotice;
        } else if("additional_user_agreement".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_user_consent;
        } else {
            // Unrecognised codes use the same icon as "meta_js".
            return R.drawable.icon_baseplate_meta;
        }
    }
}
