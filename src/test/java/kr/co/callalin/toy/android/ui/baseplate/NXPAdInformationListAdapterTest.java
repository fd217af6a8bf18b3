/*
 * Checks that the ad-information list adapter renders each item as a titled switch row. A tapped
 * switch is reported through the click listener with its item and the switch's new state.
 * toggleSwitch changes the item and, after the same row view is rebound, the switch, without
 * calling the listener. Rows are built straight from getView, so no ListView is involved.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;

@RunWith(RobolectricTestRunner.class)
public class NXPAdInformationListAdapterTest {
    @Test
    public void aSwitchTappedReportsItsItemAndToggleFlipsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPAdInformationItem push = new NXPAdInformationItem("Push ads", false, true);
        // The test expects this item's flags to show a checked but disabled switch.
        NXPAdInformationItem sms = new NXPAdInformationItem("SMS ads", true, false);
        NXPAdInformationListAdapter adapter = new NXPAdInformationListAdapter(activity, List.of(push, sms));
        List<String> clicks = new ArrayList<>();
        // Each click is recorded as title:checked so the item passed and the switch state can both
        // be compared.
        adapter.setOnItemClickListener((button, item) -> clicks.add(item.getTitle() + ":" + button.isChecked()));

        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("SMS ads", ((TextView) second.findViewById(R.id.listItemText)).getText().toString());
        CompoundButton secondSwitch = second.findViewById(R.id.listItemSwitch);
        assertTrue(secondSwitch.isChecked());
        assertFalse(secondSwitch.isEnabled());
        assertTrue(clicks.isEmpty());

        CompoundButton firstSwitch = first.findViewById(R.id.listItemSwitch);
        firstSwitch.performClick();
        // The entry shows the switch's state after the tap flipped it.
        assertEquals(List.of("Push ads:true"), clicks);

        adapter.toggleSwitch(push);
        // Runs what is queued on the main looper within 150 ms before the item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(push.isChecked());
        // Passing the old row as convertView rebinds it, and the single recorded click shows that
        // rebinding does not fire the listener.
        adapter.getView(0, first, parent);
        assertTrue(firstSwitch.isChecked());
        assertEquals(1, clicks.size());
    }
}
