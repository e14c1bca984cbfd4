/*
 * Starts MainActivity in a fresh state and checks its first screen: a 00:00 timer, the record
 * button shown and pause hidden, a grid with only the add button, and the welcome dialog. It also
 * prints the timer, the visibility of six buttons, the grid size and the welcome text, and draws
 * the window and the dialog into PNG files. Native graphics mode is set so that drawing views into
 * a Bitmap renders real pixels.
 */
package com.zalbenor.vnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: MainActivity as its host starts it. Prints what the screen shows and writes the
 * window and the welcome dialog as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTimerRecordButtonAddButtonAndWelcome() throws IOException {
        // The welcome dialog shows once per process; other tests in this sandbox may have shown it.
        ReflectionHelpers.setStaticField(MainActivity.class, "introShown", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView timer = activity.findViewById(R.id.textViewTimer);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Right after setup, the latest dialog is the welcome dialog.
        Dialog welcome = ShadowDialog.getLatestDialog();
        TextView message = welcome.findViewById(android.R.id.message);

        System.out.println("Timer: " + timer.getText());
        for (int id : new int[]{R.id.imageButtonRecord, R.id.imageButtonPauseRecord, R.id.sendProjectButton,
                R.id.clearAllButton, R.id.downloadProjectButton, R.id.uploadProjectButton}) {
            // getResourceEntryName turns each id into its resource name, such as
            // imageButtonRecord.
            System.out.println(activity.getResources().getResourceEntryName(id) + " visible: "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE));
        }
        System.out.println("Grid items: " + grid.getAdapter().getItemCount());
        System.out.println("Welcome dialog: " + message.getText());
        writePng(activity.getWindow().getDecorView(), "main-screen.png");
        writePng(welcome.getWindow().getDecorView(), "welcome-dialog.png");

        assertEquals("00:00", timer.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonRecord).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageButtonPauseRecord).getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(welcome.isShowing());
        assertTrue(message.getText().toString().startsWith("V-Note Android Edition"));
    }

    private static void writePng(View view, String name) throws IOException {
        // The bitmap takes the view's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream does not create folders.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
