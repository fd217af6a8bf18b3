/*
 * Feeds a RecyclerView with an account's login history, with a header row above and a footer row
 * below. The constructor builds one backing list: position 0 and the last position are null
 * placeholders, and the middle holds the history entries, or a single null when no list is given.
 * getItemViewType picks header, footer or data by position, and onCreateViewHolder turns the data
 * type into an empty-state row when isNoData is set. Header, footer and empty rows are bound once,
 * when their holder is built; only data rows are bound again for each position in
 * onBindViewHolder.
 */
package com.callalin.platform.ui.auth.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.databinding.NxpLoginHistoryDataRowBinding;
import com.callalin.platform.ui.databinding.NxpLoginHistoryFooterRowBinding;
import com.callalin.platform.ui.databinding.NxpLoginHistoryHeaderRowBinding;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

public class NXPLoginHistoryListAdapter extends RecyclerView.Adapter<NXPLoginHistoryListAdapter.LoginHistoryRowViewHolder> {

    private final int VIEWTYPE_HEADER = 0;
    private final int VIEWTYPE_FOOTER = 1;
    private final int VIEWTYPE_DATA = 2;

    private final Context context;
    private final ObservableInt orientation;
    private final ObservableBoolean isEmailShown;
    private final List<NXPToyLoginHistory> historyList;
    private NUIClickListener onSwallowClickShowEmailListener;
    /**
     * Set only in the constructor, and only when the given list is null; a non-null empty list
     * leaves it false and yields just the header and footer rows.
     */
    private boolean isNoData = false;

    public NXPLoginHistoryListAdapter(final Context context, final List<NXPToyLoginHistory> list, ObservableInt orientation, ObservableBoolean isEmailShown) {
        this.context = context;
        this.orientation = orientation;
        this.isEmailShown = isEmailShown;
        // null entries are placeholders for the header, footer and empty rows
        this.historyList = new ArrayList<>();
        this.historyList.add(null);
        if (list == null) {
            this.historyList.add(null);
            isNoData = true;
        } else {
            // Example: three entries give a backing list of size 5, with the header at 0, entries
            // at 1 to 3 and the footer at 4; a null list gives size 3, with the empty row at 1.
            this.historyList.addAll(list);
        }
        this.historyList.add(null);
    }

    /**
     * Calls setBinding from its constructor, so each subclass binds its layout and takes the
     * adapter's shared observables when the holder is created, not in onBindViewHolder.
     */
    protected abstract static class LoginHistoryRowViewHolder extends RecyclerView.ViewHolder {

        public LoginHistoryRowViewHolder(final View itemView) {
            super(itemView);
            setBinding();
        }

        public abstract void setBinding();
    }

    public class HeaderRowViewHolder extends LoginHistoryRowViewHolder {
        public HeaderRowViewHolder(final View headerRowView) {
            super(headerRowView);
        }

        @Override
        public void setBinding() {
            NxpLoginHistoryHeaderRowBinding headerBinding = DataBindingUtil.bind(this.itemView);
            if (headerBinding != null) {
                headerBinding.setOrientation(orientation);
                headerBinding.setIsEmailShown(isEmailShown);
                headerBinding.setIsNoData(isNoData);
            }
        }
    }

    public class FooterRowViewHolder extends LoginHistoryRowViewHolder {
        public FooterRowViewHolder(final View footerRowView) { super(footerRowView); }

        @Override
        public void setBinding() {
            NxpLoginHistoryFooterRowBinding footerBinding = DataBindingUtil.bind(this.itemView);
            if (footerBinding != null) {
                footerBinding.setOrientation(orientation);
                footerBinding.setIsEmailShown(isEmailShown);
                footerBinding.setIsNoData(isNoData);
                // The listener is read only when the footer holder is created, so
                // setOnSwallowClickShowEmailListener must be called before the list is first laid
                // out; a later call does not reach a footer that already exists.
                footerBinding.setOnClickShowAccountEmailInfo(onSwallowClickShowEmailListener);
            }
        }
    }

    public class HistoryDataRowViewHolder extends LoginHistoryRowViewHolder {
        /**
         * Filled by setBinding while the superclass constructor runs; it has no initializer
         * because a field initializer runs after that call and would overwrite the binding.
         */
        private NxpLoginHistoryDataRowBinding rowBinding;

        public HistoryDataRowViewHolder(final View historyRowView) {
            super(historyRowView);
        }

        @Override
        public void setBinding() {
            rowBinding = DataBindingUtil.bind(this.itemView);
            if (rowBinding != null) {
                this.rowBinding.setOrientation(orientation);
                this.rowBinding.setIsEmailShown(isEmailShown);
            }
        }

        public void initView(@NonNull NXPToyLoginHistory loginHistory) {
            this.rowBinding.setLoginHistory(loginHistory);
        }
    }

    public class EmptyHistoryRowViewHolder extends LoginHistoryRowViewHolder {
        public EmptyHistoryRowViewHolder(final View emptyRowView) {
            super(emptyRowView);
        }

        @Override
        public void setBinding() {
            DataBindingUtil.bind(this.itemView);
        }
    }

    @NonNull
    @Override
    public LoginHistoryRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case VIEWTYPE_HEADER:
                return new HeaderRowViewHolder(inflater.inflate(R.layout.nxp_login_history_header_row, parent, false));
            case VIEWTYPE_FOOTER:
                return new FooterRowViewHolder(inflater.inflate(R.layout.nxp_login_history_footer_row, parent, false));
            default:
                // Every position that is neither first nor last reaches this branch; with
                // isNoData, the single middle position gets the empty layout instead of a data
                // row.
                if (isNoData) {
                    return new EmptyHistoryRowViewHolder(inflater.inflate(R.layout.nxp_login_history_empty_row, parent, false));
                } else {
                    return new HistoryDataRowViewHolder(inflater.inflate(R.layout.nxp_login_history_data_row, parent, false));
                }
        }
    }



    @Override
    public void onBindViewHolder(@NonNull LoginHistoryRowViewHolder holder, int position) {
        if (holder instanceof HistoryDataRowViewHolder) {
            // The header placeholder sits at index 0, so the adapter position indexes historyList
            // directly, with no offset.
            NXPToyLoginHistory loginHistory = historyList.get(position);
            ((HistoryDataRowViewHolder)holder).initView(loginHistory);
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so for an empty non-null input the backing list has size 2:
        // positions 0 and 1 are header and footer, and there is no data row.
        if (position == 0) return VIEWTYPE_HEADER;
        else if (position == getItemCount() - 1) return VIEWTYPE_FOOTER;
        else return VIEWTYPE_DATA;
    }

    public void setOnSwallowClickShowEmailListener(final NUIClickListener listener) {
        this.onSwallowClickShowEmailListener = listener;
    }
}
