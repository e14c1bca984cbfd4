/*
 * Checks creating and deleting labels through the real dialogs, grid and toasts of a started
 * MainActivity, and reads private state by reflection where the screen does not show it. Each test
 * clicks views, lets the main looper run, then looks at the labels list, the grid and the latest
 * dialog or toast. Index 0 of the labels list belongs to the add button, so one created label
 * makes the size 2 and shows at grid position 0.
 */
package com.zalbenor.vnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.vnote.objects.Label;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LabelsTest extends AppTest {

    @Test
    public void createAddsLabelFirstInGridWithItsKeyAndColour() {
        AlertDialog dialog = createLabel("Drum", "a");

        assertFalse(dialog.isShowing());
        assertEquals(2, labels().size());
        Label label = labels().get(1);
        assertEquals(32, label.getId().length());
        // Key "a" is stored as "65", the code of upper-case A, and the button text shows that
        // upper-case letter above the name.
        assertEquals("65", label.getKeyASCII());
        assertEquals("Drum", label.getName());
        int red = ReflectionHelpers.getField(activity, "pickedRed");
        int green = ReflectionHelpers.getField(activity, "pickedGreen");
        int blue = ReflectionHelpers.getField(activity, "pickedBlue");
        assertEquals(Color.argb(255, red, green, blue), label.getJavaColor());
        // getColor holds the same 32-bit colour as an unsigned decimal string, and masking with
        // 0xFFFFFFFFL turns the negative int into that positive value.
        assertEquals(String.valueOf(label.getJavaColor() & 0xFFFFFFFFL), label.getColor());
        assertEquals("A\nDrum", gridItem(0).getText().toString());
        assertEquals(label.getJavaColor(), ((ColorDrawable) gridItem(0).getBackground()).getColor());
    }

    @Test
    public void colorKeyKeepsLeadingZerosOfComponents() {
        // The key is the unsigned value of 0xFF000000 | red << 16 | green << 8 | blue: 4278190080
        // + 20 · 65536 + 0 · 256 + 185 = 4279500985, where the zero green still fills its eight
        // bits.
        assertEquals("4279500985", activity.toColorKey(20, 0, 185));
        assertEquals("4291322930", activity.toColorKey(200, 100, 50));
    }

    @Test
    public void createDialogPicksEachPaletteColourOnceBeforeReusing() {
        // Cancelling still uses up the colour picked on opening, so 27 openings record 27 indices.
        for (int i = 0; i < 27; i++) {
            addButton().performClick();
            idle();
            click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
            assertFalse(latestDialog().isShowing());
        }
        ArrayList<Integer> used = ReflectionHelpers.getField(activity, "usedColorIndices");
        // 27 different indices show that no colour has been picked twice so far.
        assertEquals(27, new HashSet<>(used).size());
        // The next opening starts a new round, and the list fetched above now holds one index, so
        // the activity clears that same list rather than replacing it.
        addButton().performClick();
        idle();
        assertEquals(1, used.size());
    }

    @Test
    public void createRefusesEmptyNameEmptyKeyAndDuplicateKey() {
        createLabel("Drum", "a");

        // A refused entry leaves the dialog open with its text, so each case is dismissed with
        // Cancel before the next one.
        AlertDialog dialog = createLabel("", "b");
        assertEquals("Please input name.", toast());
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        dialog = createLabel("Bass", "");
        assertEquals("Please input key.", toast());
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        // Upper-case "A" clashes with the "a" already taken, so the case of a typed key makes no
        // difference.
        dialog = createLabel("Bass", "A");
        assertTrue(toast().startsWith("Already existing key."));
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(2, labels().size());
    }

    @Test
    public void fullListRefusesLabelWithoutTakingItsKey() {
        // Keys A to Y add 25 labels, which together with the add button's entry make 26 list
        // entries.
        for (char key = 'A'; key < 'A' + 25; key++) {
            createLabel("L" + key, String.valueOf(key));
        }
        assertEquals(26, labels().size());

        // Z is refused for lack of room and not because of its key: once one label is deleted, the
        // same name and key are accepted.
        createLabel("Extra", "z");
        assertTrue(toast().startsWith("Label list is full."));
        assertEquals(26, labels().size());

        // Position 0 is the newest label, LY.
        gridItem(0).performLongClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog dialog = createLabel("Extra", "z");
        assertFalse(dialog.isShowing());
        assertEquals("Z\nExtra", gridItem(0).getText().toString());
    }

    @Test
    public void addWhileRecordingAsksToStopAndOpensNoDialog() {
        // The record button starts recording, and its real timer is then cancelled so nothing
        // ticks during the test.
        activity.findViewById(R.id.imageButtonRecord).performClick();
        stopRealTimer();
        AlertDialog before = latestDialog();

        addButton().performClick();
        idle();

        assertEquals(activity.getString(R.string.text_stop_recording), toast());
        // The latest dialog is still the one from before the click, so the add button opened
        // nothing.
        assertEquals(before, latestDialog());
    }

    @Test
    public void deleteAsksThenRemovesLabelAndFreesItsKey() {
        createLabel("Drum", "a");
        createLabel("Bass", "b");

        // Position 1 is Drum, because Bass, created last, is at position 0.
        gridItem(1).performLongClick();
        idle();
        AlertDialog dialog = latestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(3, labels().size());

        gridItem(1).performLongClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, labels().size());
        assertEquals("Bass", labels().get(1).getName());
        assertEquals(2, grid().getAdapter().getItemCount());
        // Key "a" is free again, so the create dialog closes on OK.
        assertFalse(createLabel("Drum again", "a").isShowing());
    }

    @Test
    public void deleteIsNotOfferedForAddButtonAndNoResumesPulse() {
        createLabel("Drum", "a");
        AlertDialog before = latestDialog();
        // A long press on the add button leaves the latest dialog as it was.
        addButton().performLongClick();
        idle();
        assertEquals(before, latestDialog());

        Button label = gridItem(0);
        // The tap starts a pending segment and its pulse, and the long press then asks to delete.
        label.performClick();
        label.performLongClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the button's message: Robolectric caps an endless pulse, so its frames are not run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        LabelAdapter.LabelViewHolder holder =
                (LabelAdapter.LabelViewHolder) grid().findViewHolderForAdapterPosition(0);
        assertFalse(latestDialog().isShowing());
        // Answering No restarts the pulse of the segment that is still pending.
        assertTrue(((ObjectAnimator) ReflectionHelpers.getField(holder, "pulseAnimator")).isStarted());
    }

    @Test
    public void releasingLongPressOnPulsingLabelKeepsItsSegmentOpen() {
        createLabel("Drum", "a");
        Button label = gridItem(0);
        label.performClick();

        // A down event held for one second of looper time makes the long press fire and open the
        // delete dialog, and the up event comes after it.
        long down = SystemClock.uptimeMillis();
        label.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        label.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(latestDialog().isShowing());
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        // Neither the long press nor its release closed the segment: no segment was added, and the
        // pending start for position 0 is still there.
        assertTrue(labels().get(1).getSegments().isEmpty());
        assertTrue(LabelAdapter.recordStarts.containsKey(0));
    }

    @Test
    public void clearAllLeavesOnlyAddButtonAndResetsTimer() {
        createLabel("Drum", "a");
        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, grid().getAdapter().getItemCount());

        gridItem(0).performClick();
        // The time is raised after the tap so that the reset to 00:00 below can be seen.
        MainActivity.elapsedSeconds = 42;
        activity.findViewById(R.id.imageButtonRecord).performClick();
        stopRealTimer();
        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.msg_delete_all),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // Clearing drops the labels, their keys, the pending starts, the recording and the shown
        // time.
        assertEquals(1, grid().getAdapter().getItemCount());
        assertTrue(activity.getKeys().isEmpty());
        assertTrue(LabelAdapter.recordStarts.isEmpty());
        assertFalse(activity.isRecording());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.textViewTimer)).getText().toString());
        assertFalse(createLabel("Drum", "a").isShowing());
    }
}
