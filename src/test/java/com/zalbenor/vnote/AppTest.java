package com.zalbenor.vnote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.zalbenor.vnote.objects.Label;

import java.util.ArrayList;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the app starts and drives its real views. Static state of the app's
 * classes outlives one test in Robolectric's sandbox, so it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        MainActivity.elapsedSeconds = 0;
        if (LabelAdapter.recordStarts != null) {
            LabelAdapter.recordStarts.clear();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Drops the storage permission request that onCreate starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    protected ArrayList<Label> labels() {
        return ReflectionHelpers.getField(activity, "labels");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected RecyclerView grid() {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Adapter position p shows labels index count - p - 1, so the add button is last. */
    protected Button gridItem(int position) {
        RecyclerView grid = grid();
        grid.scrollToPosition(position);
        idle();
        return (Button) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    protected Button addButton() {
        return gridItem(grid().getAdapter().getItemCount() - 1);
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the create dialog from the add button and presses OK with the name and key given. */
    protected AlertDialog createLabel(String name, String key) {
        addButton().performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.Dialog_EditTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.Dialog_EditTextKey)).setText(key);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /** java.util.Timer ticks on real time; tests stop it and run its task themselves. */
    protected void stopRealTimer() {
        ((Timer) ReflectionHelpers.getField(activity, "timer")).cancel();
    }

    protected void tick() {
        ((Runnable) ReflectionHelpers.getField(activity, "timerTask")).run();
        idle();
    }
}
