/*
 * Robolectric tests that inflate two shared views from their layouts into a bare Activity and
 * drive them through their setters and listeners. The scrollable alert test covers title and
 * button visibility, repeated-click suppression and the message height cap. The input view test
 * covers text-change reporting through a binding adapter and the clear button. Listener calls are
 * recorded as strings in the events list, which each test then compares.
 */
package kr.co.callalin.toy.android.ui.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.view.bindingadapter.NUICommonBindingAdapterKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void scrollableAlertShowsItsPartsAndSwallowsRepeatedClicks() {
        NXPScrollableAlertView alert = (NXPScrollableAlertView) LayoutInflater.from(activity).inflate(R.layout.nxp_scrollable_alert_view, null);
        // A null title hides both the title and the header line beneath it.
        alert.setTitle(null);
        assertEquals(View.GONE, alert.findViewById(R.id.alert_dialog_title).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.alert_header_line).getVisibility());
        alert.setTitle("Notice");
        assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_header_line).getVisibility());
        // Setting negative text makes the otherwise checked negative button visible.
        alert.setNegativeButtonText("Later");
        assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_btn_negative).getVisibility());
        alert.setPositiveButtonClickListener(v -> events.add("positive"));
        alert.setNegativeButtonClickListener(v -> events.add("negative"));

        // both buttons share one listener: the second click, right after the first, is swallowed
        alert.findViewById(R.id.alert_btn_positive).performClick();
        // This negative click comes right after the positive one, so it is dropped and nothing is
        // recorded.
        alert.findViewById(R.id.alert_btn_negative).performClick();
        // Advancing Robolectric's clock by 600 ms passes the suppression window, so the next
        // negative click is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        alert.findViewById(R.id.alert_btn_negative).performClick();
        assertEquals(List.of("positive", "negative"), events);

        // a message taller than the limit is capped to it
        alert.setMessage("line\n".repeat(200));
        // The cap is given in dp and stored as pixels: 100 dp at density 1.5 gives (int)(150 +
        // 0.5) = 150 px.
        alert.setMessageMaxHeight(100);
        int cap = (int) (100 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(cap, alert.findViewById(R.id.alert_message_contents).getLayoutParams().height);
    }

    @Test
    public void inputViewReportsTextChangesThroughItsBindingAdapterAndClears() {
        NUICommonInputTextView input = (NUICommonInputTextView) LayoutInflater.from(activity).inflate(R.layout.nui_common_input_text_view, null);
        // The Kotlin top-level binding adapter is reached from Java through its generated
        // NUICommonBindingAdapterKt class.
        NUICommonBindingAdapterKt.setInputTextChangeListener(input, sequence -> events.add(sequence.toString()));
        EditText editText = input.findViewById(R.id.inputEditText);
        View clear = input.findViewById(R.id.clearBtn);

        editText.setText("abc");
        // The clear button shows once the field has text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", editText.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // Both the typed text and the empty text from clearing reach the listener, in that order.
        assertEquals(List.of("abc", ""), events);
    }
}
