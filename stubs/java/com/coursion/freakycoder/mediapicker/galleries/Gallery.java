// Stand-in for com.coursion.freakycoder.mediapicker.galleries.Gallery (MediaPickerLib): lists the images and videos in the public Pictures, DCIM and Movies folders and returns the ticked paths.
package com.coursion.freakycoder.mediapicker.galleries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Extras read: "title" (String, shown at the top) and "maxSelection" (int, how many files can be
 * ticked). Result: RESULT_OK with the string-list extra "result" holding the ticked files'
 * absolute paths.
 */
public class Gallery extends Activity {

    private final List<File> mFiles = new ArrayList<>();
    private ListView mList;
    private TextView mCount;
    private TextView mEmpty;
    private int mMaxSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        mMaxSelection = Math.max(1, getIntent().getIntExtra("maxSelection", 1));
        if (title != null) setTitle(title);

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithSelection());
        header.addView(done);
        root.addView(header);

        mCount = new TextView(this);
        mCount.setPadding(pad, 0, pad, pad);
        root.addView(mCount);

        mEmpty = new TextView(this);
        mEmpty.setPadding(pad, pad, pad, pad);
        mEmpty.setText("No images or videos found");
        mEmpty.setVisibility(View.GONE);
        root.addView(mEmpty);

        mList = new ListView(this);
        mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mList.isItemChecked(position) && mList.getCheckedItemCount() > mMaxSelection) {
                mList.setItemChecked(position, false);
                Toast.makeText(this, String.format(Locale.getDefault(),
                        "You can select up to %d", mMaxSelection), Toast.LENGTH_SHORT).show();
            }
            updateCount();
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateCount();

        new Thread(() -> {
            List<File> found = new ArrayList<>();
            for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES}) {
                collect(Environment.getExternalStoragePublicDirectory(dir), found, 0);
            }
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> showFiles(found));
        }).start();
    }

    /** Adds the image and video files under dir (newest first after sorting), depth-limited. */
    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null || depth > 8) return;
        for (File f : children) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) collect(f, out, depth + 1);
            } else if (isMedia(f.getName())) {
                out.add(f);
            }
        }
    }

    private static boolean isMedia(String name) {
        String mime = URLConnection.guessContentTypeFromName(name);
        if (mime == null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
        }
        return mime != null && (mime.startsWith("image/") || mime.startsWith("video/"));
    }

    private void showFiles(List<File> files) {
        if (isFinishing()) return;
        mFiles.clear();
        mFiles.addAll(files);
        List<String> rows = new ArrayList<>();
        for (File f : mFiles) rows.add(f.getName() + "\n" + f.getParent());
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        mEmpty.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
        updateCount();
    }

    private void updateCount() {
        mCount.setText(String.format(Locale.getDefault(), "%d / %d", mList.getCheckedItemCount(), mMaxSelection));
    }

    private void finishWithSelection() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked != null && checked.get(i)) paths.add(mFiles.get(i).getAbsolutePath());
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("result", paths);
        setResult(RESULT_OK, result);
        finish();
    }
}
