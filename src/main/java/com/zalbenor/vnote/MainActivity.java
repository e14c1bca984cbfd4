/*
 * Runs the main screen: a seconds timer that the record and pause buttons start and stop, a
 * horizontal grid of labels each tied to a color and one key character, and dialogs that create
 * labels, clear them, save the project as JSON in a .vntl file, share it, or load one back. The
 * labels list keeps a placeholder Label at index 0, which the JSON builders remove and the save
 * flows put back. keys holds the first key character of each real label so that duplicates can be
 * refused. The elapsed count is static, and it is carried through saved instance state along with
 * the lists and the recording flag. onPause stops the timer but keeps that flag, and onResume
 * restarts the timer from it.
 */
package com.zalbenor.vnote;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbenor.vnote.objects.ColorSwatch;
import com.zalbenor.vnote.objects.Label;
import com.zalbenor.vnote.objects.Segment;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements OnClickListener {

    private TimerTickTask timerTask;
    private TextView timerView;
    private Timer timer;
    private ImageButton recordButton;
    private ImageButton pauseButton;
    /**
     * Left untouched by onPause, so onResume can tell whether to restart the timer.
     */
    private boolean recording = false;
    private RecyclerView recyclerView;
    /**
     * Index 0 holds an empty placeholder Label, and the real labels follow it.
     */
    private ArrayList<Label> labels;
    private LabelAdapter adapter;
    private ArrayList<ColorSwatch> colors;
    /**
     * First key character of each label, used to refuse a second label with the same key.
     */
    private ArrayList<Character> keys;
    /**
     * Static, so the count survives activity recreation and can be read through getElapsedSeconds;
     * within this class it is changed only on the UI thread.
     */
    public static int elapsedSeconds = 0;
    private final int SECONDS_PER_HOUR = 60 * 60;
    private final int SECONDS_PER_MINUTE = 60;
    private EditText projectNameInput;
    private Button colorPickerButton;
    /**
     * Palette indices already handed to a new-label dialog, so pickRandomColorIndex avoids repeats
     * until every color has been used.
     */
    private ArrayList<Integer> usedColorIndices;
    /**
     * Components of the color offered in the current create-label dialog, read when the label is
     * built.
     */
    private int pickedRed = 0;
    private int pickedGreen = 0;
    private int pickedBlue = 0;
    /**
     * Passed to each new Label and incremented after each creation; clearing and loading do not
     * reset it.
     */
    private int labelCounter = 0;
    private ImageView sendButton;
    private ImageView clearAllButton;
    private ImageView downloadButton;
    private ImageView uploadButton;
    /**
     * Static, so the welcome dialog shows once per process rather than on each recreation.
     */
    private static boolean introShown = false;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Chains three 100 ms translationX animations by start delay (0, 100 and 200 ms), moving the
     * field from 0 to 30, then to -10, then back to 0 px, for a 300 ms shake.
     */
    private void shakeView(EditText editText) {
        ObjectAnimator shake_anim_1 = ObjectAnimator.ofFloat(editText, "translationX", 0,
                30);
        shake_anim_1.setDuration(100);
        shake_anim_1.start();
        ObjectAnimator shake_anim_2 = ObjectAnimator
                .ofFloat(editText, "translationX", 30, -10);
        shake_anim_2.setDuration(100);
        shake_anim_2.setStartDelay(100);
        shake_anim_2.start();
        ObjectAnimator shake_anim_final = ObjectAnimator.ofFloat(editText,
                "translationX", -10, 0);
        shake_anim_final.setDuration(100);
        shake_anim_final.setStartDelay(200);
        shake_anim_final.start();
    }

    /**
     * Reads a project file and replaces the current labels, keys and timer state with its
     * contents.
     */
    private void loadProject(String path) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // The whole project is stored as JSON on the first line
            String json = bufferedReader.readLine();
            // A file with no first line is ignored and changes nothing.
            if (json != null) {
                // Parsed before anything is cleared, so a file that is not a project keeps the
                // current work.
                JSONArray jsonLabels = new JSONObject(json).getJSONArray("labels");
                Gson gson = new Gson();
                // Clearing, stopping the timer and zeroing the count happen only after parsing has
                // succeeded. The placeholder then goes back at index 0, ahead of the loaded
                // labels.
                labels.clear();
                keys.clear();
                stopRecording();
                elapsedSeconds = 0;
                timerView.setText(formatTime());
                labels.add(new Label());
                Label label;
                for (int i = 0; i < jsonLabels.length(); i++) {
                    // Each label object is turned back into a string for Gson, and its key is
                    // recorded so that later duplicates are refused.
                    label = gson.fromJson(jsonLabels.getJSONObject(i).toString(), Label.class);
                    labels.add(label);
                    keys.add(label.getKey());
                }
                // Every position may have changed, so the whole list is refreshed.
                adapter.notifyDataSetChanged();
            }
        } catch (FileNotFoundException | JSONException e) {
            // Handed on as an IOException, which onActivityResult reports.
            throw new IOException(e);
        } finally {
            // Closing the underlying stream releases the file whether or not parsing succeeded.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Writes the JSON into the Vntl_projects folder under external storage, naming the file after
     * the project name field plus .vntl. It returns the file so the share flow can attach it.
     * FileWriter opens without append, so an existing file with that name is overwritten.
     */
    private File saveLabelsToFile(String JSON) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Vntl_projects");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = projectNameInput.getText().toString() + ".vntl";
        File file = new File(folder, name);
        FileWriter writer = new FileWriter(file);
        writer.append(JSON);
        writer.flush();
        writer.close();
        Toast.makeText(this, "Labels saved in file with name \"" + name + "\"", Toast.LENGTH_SHORT).show();
        return file;
    }

    /**
     * Static accessor for the shared elapsed-seconds count.
     */
    public static int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Swaps the record button for the pause button and starts a fresh Timer that ticks once a
     * second, with the first tick one second after the call.
     */
    private void startRecording() {
        recording = true;
        recordButton.setVisibility(View.INVISIBLE);
        recordButton.animate().alpha(0f);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.animate().alpha(1f);
        // Any running timer is cancelled first so that only one keeps ticking; onResume depends on
        // this when it restarts recording.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTickTask();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Runs on the Timer's background thread and posts each tick to the UI thread, where the count
     * is raised and the clock text redrawn, so the view is touched only from the UI thread.
     */
    class TimerTickTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    elapsedSeconds++;
                    timerView.setText(formatTime());
                }
            });
        }
    }

    /**
     * Shows the record button again and cancels and drops the timer. elapsedSeconds is kept, so
     * the next start continues from the same count.
     */
    private void stopRecording() {
        recording = false;
        recordButton.setVisibility(View.VISIBLE);
        recordButton.animate().alpha(1f);
        pauseButton.setVisibility(View.INVISIBLE);
        pauseButton.animate().alpha(0f);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * After confirmation, empties labels and keys, restores the placeholder, clears LabelAdapter's
     * recordStarts, stops the timer and sets the clock back to zero.
     */
    private void showClearAllDialog() {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_delete_all)
                .setTitle(R.string.title_delete_all)
                .setPositiveButton(R.string.button_delete_pos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        labels.clear();
                        keys.clear();
                        labels.add(new Label());
                        adapter.notifyDataSetChanged();
                        LabelAdapter.recordStarts.clear();
                        stopRecording();
                        elapsedSeconds = 0;
                        timerView.setText(formatTime());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_discard_neg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * On confirmation, clears recordStarts and opens the file picker in the projects folder. The
     * chosen path returns in onActivityResult under request code 3333.
     */
    private void showDownloadDialog() {

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_download_from_file)
                .setTitle(R.string.title_download_from_file)
                .setPositiveButton(R.string.button_restore_pos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LabelAdapter.recordStarts.clear();
                        Intent intent = new Intent(MainActivity.this.getApplicationContext(), FilePickerActivity.class);
                        // The regex anchors on the .vntl suffix, so a name such as a.vntl.bak is
                        // not listed.
                        intent.putExtra("arg_filter", Pattern.compile(".*\\.vntl$"));
                        intent.putExtra("arg_start_path", Environment.getExternalStorageDirectory() + "/Vntl_projects/");
                        startActivityForResult(intent, 3333);
                    }
                })
                .setNegativeButton(R.string.button_discard_neg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Asks for a project name and writes the labels, without their segments, to a local .vntl
     * file. If only the placeholder is present it shows an error and closes instead.
     */
    private void showSaveLocallyDialog() {

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog dialog;

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_save_project_locally, null);
        projectNameInput = (EditText) dialogLayout.findViewById(R.id.editText_projectsName);
        builder.setView(dialogLayout);
        // Null listeners here, with the real ones set in onShow, let the buttons run custom code;
        // the buttons exist only once the dialog is shown.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle("Do you want to save created labels?");
        dialog = builder.create();

        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A size of 1 means only the placeholder is present, so there is nothing to save.
                if (labels.size() == 1) {
                    Toast.makeText(getApplicationContext(), R.string.err_save_msg, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setText(R.string.button_save_pos);
                    b.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (projectNameInput.getText() != null && !projectNameInput.getText().toString().equals("")) {
                                try {
                                    // The prefixed name is written back into the field because
                                    // saveLabelsToFile reads the name from there; input demo
                                    // becomes the file Buttons_demo.vntl.
                                    String inputName = "Buttons_" + projectNameInput.getText();
                                    projectNameInput.setText(inputName);
                                    // The placeholder is taken before the builder runs, because
                                    // the builder removes index 0. It is put back right after, so
                                    // the list keeps its layout.
                                    Label label = labels.get(0);
                                    String JSON = buildProjectJsonWithoutSegments();
                                    labels.add(0, label);
                                    adapter.notifyDataSetChanged();
                                    saveLabelsToFile(JSON);
                                } catch (IOException e) {
                                    Toast.makeText(MainActivity.this, "File can't be saved.", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    Toast.makeText(MainActivity.this, "File can't be created.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The dialog closes whether or not a name was entered and whether or
                            // not the save succeeded.
                            dialog.dismiss();
                        }
                    });
                    Button b1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b1.setText(R.string.button_discard_neg);
                    b1.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
            }
        });
        dialog.show();
    }

    // Builds the ARGB hex string of the color and returns its decimal value
    public String toColorKey(int red, int green, int blue) {
        // For values 0 to 255, %02X pads each component to two upper-case hex digits, so 5 becomes
        // 05 and the string is always eight digits long.
        String r = String.format("%02X", red);
        String g = String.format("%02X", green);
        String b = String.format("%02X", blue);
        // Alpha is always FF. For red 255, green 0 and blue 0 the string is FFFF0000, which parses
        // to 4294901760; that is too large for an int, hence parseLong.
        String a = Integer.toHexString(255).toUpperCase();
        long colorKey = Long.parseLong(a + r + g + b, 16);
        return String.valueOf(colorKey);
    }

    /**
     * Opens the new-label dialog with a random unused palette color preselected. On OK it checks
     * the name and key, then appends a Label if the key's first character is free and the list has
     * room.
     */
    public void showCreateButtonDialog(Context cntx) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(cntx);
        final android.support.v7.app.AlertDialog dialog;

        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_create_new_button, null);

        colorPickerButton = (Button) dialogLayout.findViewById(R.id.Dialog_buttonColorPicker);
        int randomIndex = pickRandomColorIndex();
        // The index is marked as used as soon as the dialog opens, even if the dialog is then
        // cancelled.
        usedColorIndices.add(randomIndex);
        ColorSwatch cs = colors.get(randomIndex);
        pickedRed = cs.getRed();
        pickedGreen = cs.getGreen();
        pickedBlue = cs.getBlue();
        colorPickerButton.setBackground(createRoundedColorDrawable(pickedRed, pickedGreen, pickedBlue));

        builder.setView(dialogLayout);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();

        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button b = ((android.support.v7.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                final EditText nameInput = (EditText) ((android.support.v7.app.AlertDialog) dialogInterface).findViewById(R.id.Dialog_EditTextName);
                final EditText keyInput = (EditText) ((android.support.v7.app.AlertDialog) dialogInterface).findViewById(R.id.Dialog_EditTextKey);
                keyInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The keyboard is hidden once the key field holds a character, since only
                        // the first character becomes the key.
                        if (editable.toString().length() >= 1) {
                            InputMethodManager inputManager = (InputMethodManager) MainActivity.this.getSystemService(
                                    INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(dialogLayout.getWindowToken(), 0);
                        }
                    }
                });
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = null;
                        String key = null;
                        if (nameInput != null)
                            name = nameInput.getText().toString().trim();
                        if (keyInput != null)
                            key = keyInput.getText().toString().trim().toUpperCase();

                        // Checks run in this order: empty name, empty key, then a key whose first
                        // character is already taken. Each failure keeps the dialog open and
                        // shakes the field at fault.
                        if (name != null && name.isEmpty()) {
                            nameInput.requestFocus();
                            Toast.makeText(MainActivity.this, "Please input name.", Toast.LENGTH_SHORT).show();
                            shakeView(nameInput);
                        } else if (key != null && key.isEmpty()) {
                            keyInput.requestFocus();
                            Toast.makeText(MainActivity.this, "Please input key.", Toast.LENGTH_SHORT).show();
                            shakeView(keyInput);
                        } else if (!key.isEmpty() && keys.contains(key.charAt(0))) {
                            Toast.makeText(getApplicationContext(), "Already existing key.\nPlease use different key.", Toast.LENGTH_SHORT).show();
                            keyInput.requestFocus();
                            shakeView(keyInput);
                        } else {
                            // The placeholder counts toward the size, so at most 25 labels can be
                            // created here.
                            if (labels.size() < 26) {
                                keys.add(key.charAt(0));
                                // The id comes from the Md5 helper applied to the name plus the
                                // current time in milliseconds. The second argument is the key's
                                // character code in decimal, so key A gives 65. The color is
                                // stored both as an int and as the decimal string from toColorKey.
                                labels.add(new Label(com.zalbenor.vnote.util.Md5.getInstance().md5(name + System.currentTimeMillis()), String.valueOf((int) key.charAt(0)), name, "", labelCounter, Color.argb(255, pickedRed, pickedGreen, pickedBlue),
                                        toColorKey(pickedRed, pickedGreen, pickedBlue), key.charAt(0), new ArrayList<Segment>()));
                                labelCounter++;
                                adapter.notifyItemInserted(0);
                                LabelAdapter.shiftRecordStarts(0, 1);
                            } else Toast.makeText(MainActivity.this, "Label list is full. Please, delete some labels in order to add new one.", Toast.LENGTH_SHORT).show();
                            // The dialog closes both after a label is added and when the list is
                            // full.
                            dialogInterface.dismiss();
                        }
                    }
                });

                Button b1 = ((android.support.v7.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                b1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Builds an opaque fill with a 10 px corner radius for the color picker button.
     */
    public GradientDrawable createRoundedColorDrawable(int red, int green, int blue) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(Color.argb(255, red, green, blue));
        bgShape.setCornerRadius(10);
        return bgShape;
    }

    /**
     * Shows a message with a single dismiss button; onCreate calls it once per process.
     */
    public void showWelcomeDialog() {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(MainActivity.this);

        String messageToUser = "V-Note Android Edition is designed to help you make timelines to go with external audio or video recordings. " +
                "These timelines can be opened with our Mac or Windows versions which are free downloads on our website.";

        builder.setMessage(messageToUser)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Formats elapsedSeconds as MM:SS below one hour and as HH:MM:SS from one hour on. For
     * example, 125 gives 02:05, and 3725 gives 01:02:05 (1 h, leaving 125 s, which is 2 min and 5
     * s).
     */
    public String formatTime() {
        int seconds = elapsedSeconds;
        String value;
        if (seconds < SECONDS_PER_HOUR) {
            int minutes = seconds / SECONDS_PER_MINUTE;
            int remainingSeconds = seconds - (minutes * SECONDS_PER_MINUTE);
            value = String.format("%02d:%02d", minutes, remainingSeconds);
        } else {
            int hours = seconds / SECONDS_PER_HOUR;
            int minutes = (seconds - (hours * SECONDS_PER_HOUR)) / SECONDS_PER_MINUTE;
            int remainingSeconds = seconds - (hours * SECONDS_PER_HOUR) - (minutes * SECONDS_PER_MINUTE);
            value = String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
        }

        return value;
    }

    /**
     * Confirms that the user wants to share, then hands over to showSaveProjectDialog.
     */
    public void showSendProjectDialog() {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(MainActivity.this);

        builder.setTitle("Save project")
                .setMessage("Do you want to save the project and send it via email?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showSaveProjectDialog();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for a name, writes the full project including segments to a .vntl file, and offers it
     * through a send chooser as a file URI. An empty name just closes the dialog.
     */
    public void showSaveProjectDialog() {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        final android.support.v7.app.AlertDialog dialog;

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_save_project, null);
        projectNameInput = (EditText) dialogLayout.findViewById(R.id.editText_projectsName);
        builder.setView(dialogLayout);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();

        dialog.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if (projectNameInput.getText() != null && !projectNameInput.getText().toString().equals("")) {
                            try {
                                // Same placeholder handling as the local save: take index 0, build
                                // the JSON, then put it back.
                                Label label = labels.get(0);
                                String JSON = buildProjectJson();
                                labels.add(0, label);
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("vnd.android.cursor.dir/email");
                                // saveLabelsToFile runs while the intent is being built, so the
                                // file exists before the chooser starts.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + String.valueOf(saveLabelsToFile(JSON))));
                                startActivity(Intent.createChooser(intent, "Send project..."));

                            } catch (IOException e) {
                                Toast.makeText(MainActivity.this, "File can't be saved.", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                Toast.makeText(MainActivity.this, "File can't be created.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                Button b1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                b1.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Removes the placeholder at index 0 as a side effect, so callers must put it back. Gson
     * serializes the remaining labels, and the result is one object holding a labels array, the
     * shape that loadProject reads.
     */
    public String buildProjectJson() throws JSONException {
        labels.remove(0);
        Gson gson = new Gson();
        String JsonLabelArray = gson.toJson(labels);
        JSONArray labelsArray = new JSONArray(JsonLabelArray);
        JSONObject resultJsonObject = new JSONObject();
        resultJsonObject.put("labels", labelsArray);
        return resultJsonObject.toString();
    }

    /**
     * Works like buildProjectJson, including the removal of index 0, but drops the segments field
     * from every label object.
     */
    public String buildProjectJsonWithoutSegments() throws JSONException {
        labels.remove(0);
        Gson gson = new Gson();
        String JsonLabelArray = gson.toJson(labels);
        JSONArray labelsArray = new JSONArray(JsonLabelArray);
        JSONObject tempObj;
        for (int i = 0; i < labelsArray.length(); i++) {
            tempObj = labelsArray.getJSONObject(i);
            tempObj.remove("segments");
        }
        JSONObject resultJsonObject = new JSONObject();
        resultJsonObject.put("labels", labelsArray);
        return resultJsonObject.toString();
    }

    /**
     * Draws random indices until one not in usedColorIndices turns up. The list is cleared once
     * its size reaches the palette size, so a free index always exists and the loop ends. An empty
     * palette would make nextInt throw.
     */
    public int pickRandomColorIndex() {
        Random rnd = new Random();
        // Once every color has been used, allow them all again
        if (usedColorIndices.size() >= colors.size()) {
            usedColorIndices.clear();
        }
        int index;
        do index = rnd.nextInt((colors.size()));
        while (usedColorIndices.contains(index));
        return index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            try {
                loadProject(filePath);
            } catch (IOException e) {
                Toast.makeText(this, "Can`t open file.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageButtonRecord:
                startRecording();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case R.id.imageButtonPauseRecord:
                stopRecording();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case R.id.clearAllButton:
                showClearAllDialog();
                break;
            case R.id.sendProjectButton:
                showSendProjectDialog();
                break;
            case R.id.downloadProjectButton:
                showDownloadDialog();
                break;
            case R.id.uploadProjectButton:
                showSaveLocallyDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!introShown) {
            showWelcomeDialog();
            introShown = true;
        }

        // From API 23 on, storage permissions are requested at run time, since project files live
        // on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        timerView = (TextView) findViewById(R.id.textViewTimer);
        recordButton = (ImageButton) findViewById(R.id.imageButtonRecord);
        pauseButton = (ImageButton) findViewById(R.id.imageButtonPauseRecord);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        labels = new ArrayList<>();
        labels.add(new Label());

        sendButton = (ImageView) findViewById(R.id.sendProjectButton);
        sendButton.setOnClickListener(this);
        clearAllButton = (ImageView) findViewById(R.id.clearAllButton);
        clearAllButton.setOnClickListener(this);
        downloadButton = (ImageView) findViewById(R.id.downloadProjectButton);
        downloadButton.setOnClickListener(this);
        uploadButton = (ImageView) findViewById(R.id.uploadProjectButton);
        uploadButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
        }
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LabelAdapter(labels, this);
        recyclerView.setAdapter(adapter);

        // getInstance must run first, because it fills the static list that getColors returns.
        ColorPalette.getInstance();
        colors = ColorPalette.getColors();
        // These start empty on a fresh launch; onRestoreInstanceState replaces them after a
        // recreation.
        keys = new ArrayList<>();
        usedColorIndices = new ArrayList<>();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        elapsedSeconds = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedBundle) {
        super.onRestoreInstanceState(savedBundle);
        labels = savedBundle.getParcelableArrayList("labelList");
        colors = savedBundle.getParcelableArrayList("colorsList");
        keys = (ArrayList<Character>) savedBundle.getSerializable("keysList");
        usedColorIndices = (ArrayList<Integer>) savedBundle.getSerializable("restrictedRandomColors");
        recording = savedBundle.getBoolean("isRecord");
        elapsedSeconds = savedBundle.getInt("time");
        adapter = new LabelAdapter(labels, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        timerView.setText(formatTime());
        // This rebuilds the static palette list, and colors then points at the new list, replacing
        // any restored one.
        ColorPalette.getInstance();
        colors = ColorPalette.getColors();
        if (recording) {
            startRecording();
        } else {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.animate().alpha(1f);
            pauseButton.setVisibility(View.INVISIBLE);
            pauseButton.animate().alpha(0f);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("labelList", labels);
        outState.putParcelableArrayList("colorsList", colors);
        outState.putSerializable("keysList", keys);
        outState.putSerializable("restrictedRandomColors", usedColorIndices);
        outState.putBoolean("isRecord", recording);
        outState.putInt("time", elapsedSeconds);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect the duplicate-key
     * check here.
     */
    public ArrayList<Character> getKeys() {
        return keys;
    }
}
