/*
 * An alert view with a title, header, scrollable message, footer and two buttons, whose texts are
 * set through setter calls. initView looks up the child views and routes both button clicks
 * through one NXClickListener, which picks a handler by view id. Each setter returns early when
 * its view has not been found, so a setter called before initView has no effect.
 * setMessageMaxHeight caps the message area only when the measured message is taller than the
 * limit.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import com.callalin.core_ktx.core.utils.NXPDisplayUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPScrollableAlertView extends NXPAlertViewBase {

    private TextView titleTextView;
    private TextView headerTextView;
    private TextView contentsTextView;
    private Button negativeButton;
    private TextView footerTextView;
    private Button positiveButton;
    private LinearLayout messageContentsLayout;
    /**
     * Both click listeners are read when a click happens, so listeners set after initView still
     * take effect and a null listener makes that button's click do nothing.
     */
    private OnClickListener positiveBtnClickListener;
    private OnClickListener negativeBtnClickListener;
    private NPScrollView scrollView;
    private View headerSeperatorView;

    public NXPScrollableAlertView(Context context) {
        super(context);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One instance serves both buttons and picks the handler by view id, so any other id is
     * ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.alert_btn_positive) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(view);
                }
            } else if (id == R.id.alert_btn_negative) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(view);
                }
            }
        }
    };

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.alert_dialog_title);
        messageContentsLayout = findViewById(R.id.alert_message_contents);
        scrollView = findViewById(R.id.alert_scroll_view);
        headerTextView = findViewById(R.id.alert_text_header);
        contentsTextView = findViewById(R.id.alert_text_contents);
        footerTextView = findViewById(R.id.alert_text_footer);
        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = findViewById(R.id.alert_btn_positive);
        // Both buttons share the same listener, so only the id checks in onSwallowClick tell them
        // apart.
        positiveButton.setOnClickListener(onSwallowClickListener);
        negativeButton = findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * The title and its separator line are always shown or hidden together.
     */
    private void adjustHeaderView(boolean isShow) {
        int visibility = isShow ? VISIBLE : GONE;
        if (titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }

        if (headerSeperatorView != null) {
            headerSeperatorView.setVisibility(visibility);
        }
    }

    @Override
    public void setScrollable(boolean isScrollable) {
        if (scrollView == null) {
            ToyLog.d("scrollView is null");
            return;
        }

        scrollView.setScrollEnabled(isScrollable);
    }

    @Override
    public void setTitle(String title) {
        if (titleTextView == null) {
            ToyLog.d("titleTextview is null");
            return;
        }

        titleTextView.setText(title);
        // A title that passes NXStringUtil.isNotNull shows the title and separator, and one that
        // fails the check hides both, while the text is still set first.
        adjustHeaderView(NXStringUtil.isNotNull(title));
    }

    @Override
    public void setHeader(String headerText) {
        if (headerTextView == null) {
            return;
        }

        headerTextView.setText(headerText);
    }

    @Override
    public void setMessage(String msg) {
        if (contentsTextView == null) {
            return;
        }

        contentsTextView.setText(msg);
    }

    @Override
    public void setFooter(String footer) {
        if (footerTextView == null) {
            return;
        }

        footerTextView.setText(footer);
    }

    @Override
    public void setMessageMaxHeight(int maxHeightOfMessageView) {
        if (messageContentsLayout == null) {
            return;
        }

        if (contentsTextView == null) {
            return;
        }

        // A measure spec of 0 for width and height asks for the text's size with no limit, so the
        // measured height is known before any layout pass.
        contentsTextView.measure(0, 0);
        // The limit is given in dp and converted to pixels through NXPDisplayUtil before it is
        // compared with the measured pixel height.
        int maxHeight = NXPDisplayUtil.dipToPix(getContext(), maxHeightOfMessageView);
        // If the message measures 600 px against a 400 px limit, the layout gets a fixed height of
        // 400 px. At 300 px, the layout keeps its existing params.
        if (contentsTextView.getMeasuredHeight() > maxHeight) {
            // These params replace the layout's existing ones with full width and a fixed height,
            // and they are LinearLayout params, so the message layout's parent must be a
            // LinearLayout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight);
            messageContentsLayout.setLayoutParams(param);
        }
    }

    /**
     * 부정버튼 텍스트
     */
    @Override
    public void setNegativeButtonText(String txt) {
        if (negativeButton == null) {
            ToyLog.d("negativeButton is null");
            return;
        }

        // Text that fails the check leaves the button's text and visibility as they were. Valid
        // text also makes the button visible.
        if (NXStringUtil.isNotNull(txt)) {
            negativeButton.setText(txt);
            negativeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 부정버튼 클릭 이벤트
     */
    @Override
    public void setNegativeButtonClickListener(OnClickListener btnListener) {
        negativeBtnClickListener = btnListener;
    }

    /**
     * 긍정버튼 텍스트
     */
    @Override
    public void setPositiveButtonText(String txt) {
        if (positiveButton == null) {
            ToyLog.d("positiveButton is null");
            return;
        }

        // Unlike the negative button, visibility is not changed here, so the positive button keeps
        // whatever visibility the layout gave it.
        if (NXStringUtil.isNotNull(txt)) {
            positiveButton.setText(txt);
        }
    }

    /**
     * 긍정버튼 클릭 이벤트
     */
    @Override
    public void setPositiveButtonClickListener(OnClickListener btnListener) {
        positiveBtnClickListener = btnListener;
    }

}
