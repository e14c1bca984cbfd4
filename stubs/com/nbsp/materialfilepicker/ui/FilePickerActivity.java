/*
 * Stand-in for the file picker library's FilePickerActivity, which no registry here serves.
 * It lists the files of "arg_start_path" whose names "arg_filter" matches; tapping one returns
 * RESULT_OK with its path under "result_file_path" and finishes.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pattern filter = (Pattern) getIntent().getSerializableExtra("arg_filter");
        File[] files = new File(getIntent().getStringExtra("arg_start_path")).listFiles();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        if (files != null) {
            Arrays.sort(files);
            for (final File file : files) {
                // Folders are skipped, so only files directly in the start path are listed,
                // whereas the library's picker also shows folders and lets the user open them.
                if (!file.isFile() || (filter != null && !filter.matcher(file.getName()).matches())) {
                    continue;
                }
                TextView item = new TextView(this);
                item.setText(file.getName());
                item.setPadding(32, 32, 32, 32);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK, new Intent().putExtra("result_file_path", file.getPath()));
                        finish();
                    }
                });
                list.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
