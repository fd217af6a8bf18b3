/*
 * Data-binding adapters that lay out and label the login history screens: the header and footer
 * rows of the list, and the alert dialog that shows or changes history settings. Generated binding
 * code calls each static method when its attribute values change, and the method writes straight
 * to the given view. It picks its branch by the view's id, the screen orientation, whether the
 * account email is shown, and the alert type. Strings come from the context returned by
 * NUILocaleManager.localizedContext rather than the view's own context, and no state is shared
 * between calls.
 */
package com.callalin.platform.ui.auth.history;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.BindingAdapter;
import androidx.gridlayout.widget.GridLayout;

import com.callalin.core_ktx.core.utils.NXPDisplayUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.util.NUILoginUtil;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.List;

import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;

public class NXPLoginHistoryUIBindingAdapter {

    @BindingAdapter(value = {"constraintByOrientation"})
    public static void setConstraintByOrientation(View view, int orientation) {
        // The cast requires the view to sit inside a ConstraintLayout; views other than the two
        // ids below get their params written back unchanged.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (view.getId() == R.id.tvBottomDescription) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            // Portrait stacks the description at full width above the email link; landscape puts
            // them side by side, with the description ending at the link's start.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                layoutParams.endToStart = R.id.tvShowAccountEmailInfo;
            }
        } else if (view.getId() == R.id.tvShowAccountEmailInfo) {
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // In portrait the link goes below the description with a 30 dp gap; landscape clears
            // that anchor and the margin and ties the link to the parent's top, bottom and end.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToBottom = R.id.tvBottomDescription;
                layoutParams.topMargin = NXPDisplayUtil.dipToPix(view.getContext(), 30.0);
            } else {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topMargin = 0;
            }
        }
        // Setting the params back on the view requests a new layout pass; editing the object alone
        // would not re-layout.
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter(value = {"srcMemType", "platFormOrientation", "isShownEmail"}, requireAll = false)
    public static void srcMemType(GridLayout gridLayout, List<Integer> srcMemType, int platFormOrientation, boolean isShownEmail) {
        // A null or empty list returns early and leaves the previous icons and grid size in place.
        if( srcMemType != null && !srcMemType.isEmpty() ) {
            int columnCount = gridLayout.getColumnCount();
            int newColumnCount;
            // Portrait with the email shown gives a 2-column by 3-row grid; every other case gives
            // 4 columns by 2 rows.
            if (platFormOrientation == Configuration.ORIENTATION_PORTRAIT && isShownEmail) {
                newColumnCount = 2;
            } else {
                newColumnCount = 4;
            }

            int newRowCount;
            if (platFormOrientation == Configuration.ORIENTATION_PORTRAIT && isShownEmail) {
                newRowCount = 3;
            } else {
                newRowCount = 2;
            }

            // Icons are rebuilt for every list; the column count is set only when it changes.
            gridLayout.removeAllViews();
            if ( columnCount != newColumnCount ) gridLayout.setColumnCount(newColumnCount);
            gridLayout.setRowCount(newRowCount);

            Context appContext = gridLayout.getContext().getApplicationContext();
            for (Integer historyImage : srcMemType) {
                ImageView imageView = new ImageView(gridLayout.getContext());
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Each icon is a fixed 20 dp square with 2 dp on every side, so a 4-column row
                // needs 4 × (20 + 4) = 96 dp.
                params.width = (int) NXPDisplayUtil.dpToPx(20F);
                params.height = (int) NXPDisplayUtil.dpToPx(20F);
                int margin = (int) NXPDisplayUtil.dpToPx(2F);
                params.bottomMargin = margin;
                params.topMargin = margin;
                params.rightMargin = margin;
                params.leftMargin = margin;
                params.setGravity(Gravity.CENTER);
                imageView.setLayoutParams(params);
                int iconResId = NUILoginUtil.loginIconType(historyImage);
                // A non-positive id from NUILoginUtil.loginIconType clears the image but the view
                // is still added, so an unknown type keeps its cell as a blank slot.
                if (iconResId > 0) {
                    imageView.setImageResource(iconResId);
                } else {
                    imageView.setImageDrawable(null);
                }
                gridLayout.addView(imageView);
            }
        }
    }

    @BindingAdapter(value = {"isEmailShown", "orientation", "isNoData"})
    public static void setLoginHistoryListViewDescriptionText(TextView textView, boolean isEmailShown, boolean isPlatformLandscape, boolean isHeader) {
        Context context = NUILocaleManager.localizedContext(textView.getContext());
        // Header text has three forms: landscape uses description 3, and portrait uses 2 when the
        // email is shown and 1 when it is not.
        if (isHeader) {
            if (isPlatformLandscape) {
                textView.setText(context.getString(R.string.npres_login_history_header_description_3));
            } else {
                if (isEmailShown) {
                    textView.setText(context.getString(R.string.npres_login_history_header_description_2));
                } else {
                    textView.setText(context.getString(R.string.npres_login_history_header_description_1));
                }
            }
        } else {
            // The landscape footer joins description 3 and 2 on two lines, so its second line is
            // the portrait email-shown text.
            if (isPlatformLandscape) {
                textView.setText(context.getString(R.string.npres_login_history_footer_description_3) + "\n" +
                                context.getString(R.string.npres_login_history_footer_description_2));
            } else {
                if (isEmailShown) {
                    textView.setText(context.getString(R.string.npres_login_history_footer_description_2));
                } else {
                    textView.setText(context.getString(R.string.npres_login_history_footer_description_1));
                }
            }
        }
    }

    @BindingAdapter(value = {"linkText"}, requireAll = false)
    public static void setEmailText(TextView textView, String linkedEmail) {
        Context context = NUILocaleManager.localizedContext(textView.getContext());
        // A null or empty email shows the no-email placeholder instead of a blank field.
        if (NXStringUtil.isNullOrEmpty(linkedEmail)) {
            textView.setText(context.getString(R.string.npres_login_history_no_email_info));
        } else {
            textView.setText(linkedEmail);
        }
    }

    @BindingAdapter(value = {"alertType", "isAllowExposure"})
    public static void setButtonAttribute(Button button, NXPLoginHistoryAlertType alertType, boolean isAllowExposure) {
        // A null alert type returns before visibility or text are touched, leaving the button as
        // it was.
        if (alertType == null) return;

        // The first switch sets visibility and the second sets the label; a button no branch
        // matches keeps its current visibility or text.
        switch(alertType) {
            case AGREE :
            case TURNON :
            case TURNOFF :
            case DELETE :
                // These dialog types make every button except btBack visible but never hide any;
                // QUESTION makes only btConfirm visible.
                if (button.getId() != R.id.btBack) {
                    button.setVisibility(View.VISIBLE);
                }
                break;
            case QUESTION :
                if (button.getId() == R.id.btConfirm) {
                    button.setVisibility(View.VISIBLE);
                }
                break;
            case LIST :
                // With exposure allowed, every button except btConfirm is visible; otherwise
                // btCancel is the only visible one.
                if (isAllowExposure) {
                    if (button.getId() != R.id.btConfirm) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } else {
                    if (button.getId() != R.id.btCancel) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
        }

        Context context = NUILocaleManager.localizedContext(button.getContext());

        switch(alertType) {
            case AGREE :
            case TURNON :
            case TURNOFF :
            case DELETE :
            case QUESTION :
                if (button.getId() == R.id.btConfirm) {
                    button.setText(context.getString(R.string.confirm));
                } else if (button.getId() == R.id.btCancel) {
                    button.setText(context.getString(R.string.npres_cancel));
                }
                break;
            // LIST relabels only btCancel, which stays visible in both LIST cases, with the close
            // text.
            case LIST :
                if (button.getId() == R.id.btCancel) {
                    button.setText(context.getString(R.string.nplogin_searchidpw_close_btn));
                }
                break;
            default:
        }
    }

    @BindingAdapter(value = {"alertType"})
    public static void setTextViewAttribute(TextView textView, NXPLoginHistoryAlertType alertType) {
        // A null type leaves the text untouched, and LIST has no case here, so it changes nothing;
        // in the other cases guide gets the title and tvDesc the message.
        if (alertType == null) return;

        Context context = NUILocaleManager.localizedContext(textView.getContext());
        switch(alertType) {
            case AGREE :
                if (textView.getId() == R.id.guide) {
                    textView.setText(context.getString(R.string.npres_login_history_request_page_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(
                            context.getString(R.string.npres_login_history_request_page_desc_1) +
                                    "\n" + context.getString(R.string.npres_login_history_request_page_desc_2)
                    );
                    // Resets the style to normal on the view's current typeface, keeping its
                    // family but dropping any bold or italic.
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                }
                break;
            case TURNON :
                if (textView.getId() == R.id.guide) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_on_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_on_popup_message));
                }
                break;
            case TURNOFF :
                if (textView.getId() == R.id.guide) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_off_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_off_popup_message));
                }
                break;
            case DELETE :
                if (textView.getId() == R.id.guide) {
                    textView.setText(context.getString(R.string.npres_login_history_delete_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(context.getString(R.string.npres_login_history_delete_popup_message));
                }
                break;
            case QUESTION :
                if (textView.getId() == R.id.guide) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_hint_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(context.getString(R.string.npres_login_history_exposure_hint_message));
                }
                break;
            default:
                break;
        }
    }
}
