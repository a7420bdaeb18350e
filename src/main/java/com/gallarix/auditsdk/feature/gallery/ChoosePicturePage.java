/*
 * Builds a picture grid in code for one bucket: a bar with Back and Done above a RecyclerView of
 * square cells. The bucket id and orientation come from the arguments, and the bucket's file paths
 * are queried once, newest first, when the view is created. Choosing is delegated to the
 * PhotoSelector passed to newInstance, which keeps the chosen set and its limit. Each cell shows
 * at half opacity while its path is chosen. Back calls the host AuditActivity's
 * onBackFromPhotoFrag(false), and Done calls its finishPhotoPicking.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.common.GridSpacingItemDecoration;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;
import com.gallarix.auditsdk.feature.wiget.SquareImageView;
import com.gallarix.auditsdk.feature.wiget.SquareLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder in a grid; a tap chooses or unchooses one, Done uploads the chosen.
 */
public class ChoosePicturePage extends Fragment {
    /**
     * Set only by newInstance, not kept in the arguments; every cell reads and changes the
     * selection through it.
     */
    private GalleryContract.PhotoSelector selector;

    public static ChoosePicturePage newInstance(Bundle extras, GalleryContract.PhotoSelector selector) {
        ChoosePicturePage page = new ChoosePicturePage();
        // The extras must carry "key_pic_bucket", the bucket to show, and may carry "isLand" for
        // the column count.
        page.setArguments(extras);
        page.selector = selector;
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AuditActivity activity = (AuditActivity) getActivity();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // Clickable, so touches don't fall through to views beneath the page.
        page.setClickable(true);
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(button(R.string.button_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackFromPhotoFrag(false);
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = button(R.string.button_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishPhotoPicking();
            }
        });
        done.setGravity(Gravity.END);
        // Back and Done each get width 0 and weight 1, so they split the bar evenly.
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(bar);

        final List<String> paths = new ArrayList<>();
        // DATA gives one file path per image, filtered to the requested bucket; a null cursor
        // leaves the grid empty.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{getArguments().getString("key_pic_bucket")}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Six columns in landscape and three in portrait; the spacing decoration gets the same
        // count so its gaps line up with the columns.
        int spans = getArguments().getBoolean("isLand") ? 6 : 3;
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, spans));
        grid.addItemDecoration(new GridSpacingItemDecoration(spans, 8, true));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SquareLayout cell = new SquareLayout(parent.getContext());
                cell.addView(new SquareImageView(parent.getContext()),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final String path = paths.get(position);
                // The image is the cell's only child, added in onCreateViewHolder.
                SquareImageView image = (SquareImageView) ((ViewGroup) holder.itemView).getChildAt(0);
                Glide.with(image).load(new File(path)).into(image);
                // Alpha is set on every bind, because a recycled cell still carries the state of
                // the path it last showed.
                holder.itemView.setAlpha(selector.isSelected(path) ? 0.5f : 1f);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle returns false when the limit blocks a new pick; nothing changed
                        // then, so no redraw is needed.
                        if (selector.toggle(path)) {
                            // Rebinding the cell flips its alpha; the holder's current position is
                            // used because the bound position may be stale.
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    /**
     * A padded text view used as a button in the top bar.
     */
    private TextView button(int text, View.OnClickListener listener) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setPadding(32, 32, 32, 32);
        button.setOnClickListener(listener);
        return button;
    }
}
