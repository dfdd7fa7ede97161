/*
 * Drives the charge screen's cell-number form under Robolectric. startCharge sets the charge field
 * and idles the main looper, and every other helper reads that field, so each test must call it
 * first. send types into cellNo inside whichever fragment currently fills authenticate_container,
 * then clicks register_btn. The tests read the outcome from the loading layout and from texts
 * anywhere in the window's decor view.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talnovo.pmdb.activity.ChargeActivity;
import com.talnovo.pmdb.fragment.CellPhoneFragment;
import com.talnovo.pmdb.util.FragmentHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChargeTest extends AppTest {

    private ChargeActivity charge;

    /** Starts the charge screen by its intent, as MenuFragment's m0 entry does. */
    private void startCharge() {
        charge = Robolectric.buildActivity(ChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)).setup().get();
        idle();
    }

    private void send(String cell) {
        View form = FragmentHelper.findFragmentById(charge, R.id.authenticate_container).getView();
        ((EditText) form.findViewById(R.id.cellNo)).setText(cell);
        form.findViewById(R.id.register_btn).performClick();
    }

    private View screen() {
        return charge.getWindow().getDecorView();
    }

    private View loading() {
        return charge.findViewById(R.id.authenticate_loading_layout);
    }

    @Test
    public void theFilmBankAnswersACellNumberWithoutAPayment() {
        startCharge();
        assertTrue(FragmentHelper.findFragmentById(charge, R.id.authenticate_container) instanceof CellPhoneFragment);
        send("09121111111");
        // The loading layout turns visible straight after the click, before any idling lets the
        // answer arrive; once "Failed" shows, it must be gone again.
        assertEquals(View.VISIBLE, loading().getVisibility());
        waitFor("the film bank's answer", () -> shows(screen(), "Failed"));
        assertEquals(View.GONE, loading().getVisibility());
        assertFalse(shows(screen(), "Done"));
    }

    @Test
    public void aWrongCellNumberIsRefusedUnsentAndBackClosesTheScreen() {
        startCharge();
        send("");
        idle();
        assertTrue(shows(screen(), "Enter your phone number"));
        // Advances the main looper's clock by five seconds, running the tasks delayed within that
        // span, before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Ten digits without the leading 0, unlike the eleven-digit number the first test sends,
        // so it must be refused as not valid and the loading layout must stay hidden.
        send("9121111111");
        idle();
        assertTrue(shows(screen(), "The phone number is not valid"));
        assertTrue(loading().getVisibility() != View.VISIBLE);

        charge.onBackPressed();
        assertTrue(charge.isFinishing());
    }
}
