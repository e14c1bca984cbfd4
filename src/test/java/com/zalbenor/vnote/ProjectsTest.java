/*
 * Checks saving, sending and loading projects as .vntl files in the Vntl_projects folder of
 * external storage, each file holding one line of JSON with a labels array. The tests drive the
 * upload, send and download buttons and their dialogs, then read the written file back with
 * org.json, inspect the started intents, or feed a picked file path back to the activity as a
 * result. Saving locally writes Buttons_NAME.vntl without segments, while sending writes NAME.vntl
 * with them and offers it through a chooser.
 */
package com.zalbenor.vnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.zalbenor.vnote.objects.Label;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ProjectsTest extends AppTest {

    /**
     * An empty name gives the folder itself, since File drops the trailing slash.
     */
    private static File projectFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Vntl_projects/" + name);
    }

    private AlertDialog openSaveLocally(String name) {
        activity.findViewById(R.id.uploadProjectButton).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The name is typed only when a dialog is showing, so a caller can tell from the returned
        // dialog that saving stopped before asking for a name.
        if (dialog.isShowing()) {
            ((EditText) dialog.findViewById(R.id.editText_projectsName)).setText(name);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        return dialog;
    }

    /** Marks a segment from 2 to 5 on the newest label, then sends the project as NAME.vntl. */
    private Intent markAndSend(String name) {
        // The two taps at 2 and 5 seconds open and close one segment on the label at grid position
        // 0.
        MainActivity.elapsedSeconds = 2;
        gridItem(0).performClick();
        MainActivity.elapsedSeconds = 5;
        gridItem(0).performClick();
        activity.findViewById(R.id.sendProjectButton).performClick();
        idle();
        // Yes to the first question leads to a second dialog with the name field.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText_projectsName)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveLocallyWritesLabelsWithoutSegments() throws Exception {
        createLabel("Drum", "a");
        createLabel("Bass", "b");
        gridItem(0).performClick();
        // The two taps leave Bass with a segment, which saving locally must still leave out.
        gridItem(0).performClick();

        assertFalse(openSaveLocally("demo").isShowing());

        List<String> lines = Files.readAllLines(projectFile("Buttons_demo.vntl").toPath());
        assertEquals(1, lines.size());
        JSONArray saved = new JSONObject(lines.get(0)).getJSONArray("labels");
        assertEquals(2, saved.length());
        // Labels are written oldest first, starting from list index 1, so Drum comes first with
        // sortorder 0.
        JSONObject drum = saved.getJSONObject(0);
        Label label = labels().get(1);
        assertEquals(label.getId(), drum.getString("id"));
        assertEquals("65", drum.getString("key"));
        assertEquals("Drum", drum.getString("name"));
        assertEquals("", drum.getString("desc"));
        assertEquals(0, drum.getInt("sortorder"));
        assertEquals(label.getColor(), drum.getString("color"));
        assertEquals(label.getJavaColor(), drum.getInt("javaColor"));
        // Neither label has a segments key, and that includes Bass with its segment.
        assertFalse(drum.has("segments") || saved.getJSONObject(1).has("segments"));
        assertEquals("Labels saved in file with name \"Buttons_demo.vntl\"", toast());
        // Saving does not change the grid: it still shows two labels plus the add button, whose
        // text is a single space.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals("B\nBass", gridItem(0).getText().toString());
        assertEquals(" ", addButton().getText().toString());
    }

    @Test
    public void saveLocallyWritesNothingWithoutLabelsOrName() {
        // Without labels no name dialog shows, and the error toast appears instead.
        assertFalse(openSaveLocally("demo").isShowing());
        assertEquals(activity.getString(R.string.err_save_msg), toast());

        createLabel("Drum", "a");
        assertFalse(openSaveLocally("").isShowing());
        // With an empty name, not even the project folder is created.
        assertFalse(projectFile("").exists());
    }

    @Test
    public void sendWritesProjectWithSegmentsAndOffersIt() throws Exception {
        createLabel("Drum", "a");
        activity.findViewById(R.id.sendProjectButton).performClick();
        idle();
        AlertDialog question = latestDialog();
        // Answering No to the send question starts no activity.
        click(question, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(question.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent chooser = markAndSend("take1");

        File file = projectFile("take1.vntl");
        JSONObject drum = new JSONObject(Files.readAllLines(file.toPath()).get(0))
                .getJSONArray("labels").getJSONObject(0);
        JSONObject segment = drum.getJSONArray("segments").getJSONObject(0);
        assertEquals(2, segment.getInt("start"));
        assertEquals(5, segment.getInt("end"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send project...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("vnd.android.cursor.dir/email", send.getType());
        assertEquals(Uri.parse("file://" + file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void loadReplacesLabelsWithPickedFile() throws IOException {
        createLabel("Drum", "a");
        // take1.vntl holds Drum with its 2 to 5 segment, and Buttons_demo.vntl is then saved from
        // the same labels without that segment.
        markAndSend("take1");
        Label sent = labels().get(1);
        openSaveLocally("demo");
        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Another label, a running recording and 9 seconds make up the state that loading must
        // replace.
        createLabel("Other", "c");
        activity.findViewById(R.id.imageButtonRecord).performClick();
        stopRealTimer();
        MainActivity.elapsedSeconds = 9;

        activity.findViewById(R.id.downloadProjectButton).performClick();
        idle();
        AlertDialog question = latestDialog();
        assertEquals(activity.getString(R.string.msg_download_from_file),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        click(question, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3333, pick.requestCode);
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from the same intent, so it lists the folder and filter that the
        // activity asked for.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // The picker's content view holds a ScrollView whose only child is the list of file names.
        ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        // Both project files pass the filter, and sorted by path Buttons_demo.vntl comes before
        // take1.vntl because 'B' sorts before 't', so child 1 is take1.vntl.
        assertEquals(2, list.getChildCount());
        assertEquals("Buttons_demo.vntl", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent, which holds the chosen path, back to the activity as
        // the answer to the pick request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The label list is replaced, not merged: Other is gone, and only Drum from take1.vntl
        // remains, with its id, colour and segment.
        assertEquals(2, labels().size());
        Label loaded = labels().get(1);
        assertEquals(sent.getId(), loaded.getId());
        assertEquals("Drum", loaded.getName());
        assertEquals(sent.getJavaColor(), loaded.getJavaColor());
        assertEquals(5f, loaded.getSegments().get(0).getTimeEnd(), 0f);
        // Loading stops the recording and resets the shown time to 00:00.
        assertFalse(activity.isRecording());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.textViewTimer)).getText().toString());
        assertEquals("A\nDrum", gridItem(0).getText().toString());
        // Key A is taken again by the loaded label.
        assertTrue(createLabel("Drum again", "a").isShowing());
        assertTrue(toast().startsWith("Already existing key."));
    }

    @Test
    public void loadingFileThatIsNotProjectKeepsWorkAndSaysSo() throws IOException {
        createLabel("Drum", "a");
        activity.findViewById(R.id.imageButtonRecord).performClick();
        stopRealTimer();
        File file = projectFile("notes.vntl");
        file.getParentFile().mkdirs();
        // The file sits in the project folder but holds text that is not a project's JSON.
        Files.write(file.toPath(), "not a project".getBytes());

        activity.findViewById(R.id.downloadProjectButton).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result intent is built by hand with the path extra that the picker would set, so no
        // picker is run.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", file.getPath()));

        assertEquals("Can`t open file.", toast());
        // A failed load keeps the labels, their keys and the running recording.
        assertEquals(2, labels().size());
        assertEquals("A\nDrum", gridItem(0).getText().toString());
        assertTrue(activity.getKeys().contains('A'));
        assertTrue(activity.isRecording());
    }
}
