/*
 * Checks the recording timer and the two-tap marking of label segments, driving MainActivity's
 * buttons and lifecycle and reading the static elapsedSeconds, LabelAdapter.recordStarts and
 * private fields directly. The real timer is cancelled right after each start and its task is run
 * by hand, so each tick is one controlled step. recordStarts maps a grid position to the second at
 * which a pending segment began, and a second tap on that position turns the entry into a segment.
 */
package com.zalbenor.vnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.vnote.objects.Segment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class RecordingTest extends AppTest {

    private String timerText() {
        return ((TextView) activity.findViewById(R.id.textViewTimer)).getText().toString();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void recordTicksEachSecondAndPauseStopsIt() {
        View record = activity.findViewById(R.id.imageButtonRecord);
        View pause = activity.findViewById(R.id.imageButtonPauseRecord);
        record.performClick();
        stopRealTimer();
        assertEquals(View.INVISIBLE, record.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertTrue(keepsScreenOn());
        tick();
        assertEquals("00:01", timerText());

        pause.performClick();
        // Pausing drops the timer rather than only stopping it.
        assertNull(ReflectionHelpers.getField(activity, "timer"));
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertFalse(keepsScreenOn());

        // 3724 seconds plus one tick makes 3725 = 3600 + 2 · 60 + 5, shown as 01:02:05, so an hour
        // field appears here that the text had no place for at one second.
        MainActivity.elapsedSeconds = 3724;
        record.performClick();
        stopRealTimer();
        tick();
        assertEquals("01:02:05", timerText());
    }

    @Test
    public void pauseStopsTickingAndResumeRestartsWhileRecording() {
        activity.findViewById(R.id.imageButtonRecord).performClick();
        // Leaving the screen drops the timer but keeps the recording flag, so resuming can start
        // it again.
        controller.pause();
        assertNull(ReflectionHelpers.getField(activity, "timer"));
        assertTrue(activity.isRecording());
        controller.resume();
        // Cancelling here also shows that resuming created a new timer.
        stopRealTimer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonPauseRecord).getVisibility());
    }

    @Test
    public void twoTapsOnLabelMarkSegment() {
        createLabel("Drum", "a");
        MainActivity.elapsedSeconds = 3;
        Button label = gridItem(0);
        label.performClick();
        // The pending start is keyed by adapter position 0 and holds the second of the first tap.
        assertEquals(Integer.valueOf(3), LabelAdapter.recordStarts.get(0));

        MainActivity.elapsedSeconds = 10;
        label.performClick();
        assertTrue(LabelAdapter.recordStarts.isEmpty());
        // Closing the segment restores the label's own colour as the background.
        assertEquals(labels().get(1).getJavaColor(), ((ColorDrawable) label.getBackground()).getColor());
        Segment segment = labels().get(1).getSegments().get(0);
        assertEquals(32, segment.getId().length());
        assertEquals(3f, segment.getTimeStart(), 0f);
        assertEquals(10f, segment.getTimeEnd(), 0f);
        assertEquals("", segment.getDesc());
    }

    @Test
    public void buttonReusedForAnotherLabelStartsFreshSegment() {
        createLabel("Drum", "a");
        MainActivity.elapsedSeconds = 3;
        gridItem(0).performClick();
        // Drum is deleted while its segment is pending, and Bass then takes the same grid
        // position.
        gridItem(0).performLongClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        createLabel("Bass", "b");

        MainActivity.elapsedSeconds = 8;
        gridItem(0).performClick();
        // The tap at 8 begins a new segment for Bass rather than closing Drum's start at 3.
        assertTrue(labels().get(1).getSegments().isEmpty());
        assertEquals(Integer.valueOf(8), LabelAdapter.recordStarts.get(0));
    }

    @Test
    public void rebindingPulsingLabelLeavesOnePulseThatSecondTapStops() {
        createLabel("Drum", "a");
        gridItem(0).performClick();
        LabelAdapter.LabelViewHolder holder =
                (LabelAdapter.LabelViewHolder) grid().findViewHolderForAdapterPosition(0);
        // Binding the same holder again while it pulses must not leave the first animator running.
        ObjectAnimator first = ReflectionHelpers.getField(holder, "pulseAnimator");
        ((LabelAdapter) grid().getAdapter()).bindLabel(holder, 0);

        // One tap closes the segment and stops both the first animator and the one the holder now
        // holds.
        holder.getButton().performClick();
        assertFalse(first.isStarted());
        assertFalse(((ObjectAnimator) ReflectionHelpers.getField(holder, "pulseAnimator")).isStarted());
    }

    @Test
    public void pendingStartFollowsItsLabelWhenOthersAreAddedOrDeleted() {
        createLabel("Drum", "a");
        MainActivity.elapsedSeconds = 3;
        gridItem(0).performClick();
        createLabel("Bass", "b");
        // Adding Bass at position 0 moves Drum to position 1, and its pending start moves with it.
        assertEquals(Integer.valueOf(3), LabelAdapter.recordStarts.get(1));
        assertEquals(1, LabelAdapter.recordStarts.size());

        gridItem(0).performLongClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting Bass moves Drum back to position 0, and its start of 3 is still kept.
        assertEquals(Integer.valueOf(3), LabelAdapter.recordStarts.get(0));
        assertEquals(1, LabelAdapter.recordStarts.size());
        gridItem(0).performClick();
        assertTrue(LabelAdapter.recordStarts.isEmpty());
    }

    @Test
    public void rotationKeepsLabelsSegmentsKeysColoursRecordingAndTime() {
        createLabel("Drum", "a");
        // Two taps at 0 seconds give Drum one closed segment.
        gridItem(0).performClick();
        gridItem(0).performClick();
        createLabel("Bass", "b");
        MainActivity.elapsedSeconds = 7;
        // Position 1 is Drum once Bass exists, so Drum gets a start pending at 7 seconds.
        gridItem(1).performClick();
        activity.findViewById(R.id.imageButtonRecord).performClick();
        stopRealTimer();
        ArrayList<Integer> usedColors = ReflectionHelpers.getField(activity, "usedColorIndices");

        // The saved state goes through a Parcel, as when the system keeps it for a new activity.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the Bundle back from the Parcel means each saved value must survive being
        // written out, not only being kept as an object.
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the restored Bundle could not rebuild values of the
        // app's own classes.
        restored.setClassLoader(MainActivity.class.getClassLoader());
        controller = Robolectric.buildActivity(MainActivity.class).setup(restored);
        activity = controller.get();
        // The restored activity is recording again and so has started a real timer, which is
        // cancelled here.
        stopRealTimer();
        idle();

        assertTrue(activity.isRecording());
        assertEquals("00:07", timerText());
        assertEquals(usedColors, ReflectionHelpers.getField(activity, "usedColorIndices"));
        assertEquals("B\nBass", gridItem(0).getText().toString());
        assertEquals("A\nDrum", gridItem(1).getText().toString());
        assertEquals(1, labels().get(1).getSegments().size());
        MainActivity.elapsedSeconds = 9;
        gridItem(1).performClick();
        // The pending start of 7 survived the restart and becomes the start of the second segment.
        assertEquals(7f, labels().get(1).getSegments().get(1).getTimeStart(), 0f);
        activity.findViewById(R.id.imageButtonPauseRecord).performClick();
        // Key A is still taken after the restart.
        assertTrue(createLabel("Drum again", "a").isShowing());
        assertTrue(toast().startsWith("Already existing key."));
    }
}
