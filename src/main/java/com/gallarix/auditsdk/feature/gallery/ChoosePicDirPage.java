/*
 * Builds a folder list in code: a Close row above a ListView of the image buckets found in the
 * media store. The buckets come from one query over all external images, newest first, with
 * duplicates collapsed by bucket id. Tapping a row passes that id to the host AuditActivity's
 * showFolderPics, and Close calls its closeDirFrag(true).
 */
package com.gallarix.auditsdk.feature.gallery;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photo folders; a tap opens the folder's pictures.
 */
public class ChoosePicDirPage extends Fragment {

    public static ChoosePicDirPage newInstance() {
        return new ChoosePicDirPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AuditActivity, or the cast fails.
        final AuditActivity activity = (AuditActivity) getActivity();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the page are consumed here instead of reaching views underneath.
        page.setClickable(true);
        TextView close = new TextView(activity);
        close.setText(R.string.close);
        close.setGravity(Gravity.CENTER_VERTICAL);
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeDirFrag(true);
            }
        });
        page.addView(close);

        // Keyed by bucket id, and put keeps a key's first position, so with the newest-first query
        // folders are ordered by their newest picture. For example, rows from buckets A, B, A give
        // folders A then B.
        final Map<String, String> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    folders.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // Taken in the same order as values(), so a row's position indexes its bucket id.
        final List<String> ids = new ArrayList<>(folders.keySet());
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(folders.values())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.showFolderPics(ids.get(position));
            }
        });
        // Height 0 with weight 1 lets the list fill whatever the Close row leaves.
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }
}
