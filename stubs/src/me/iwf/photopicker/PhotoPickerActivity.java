// Stand-in for the PhotoPicker library's picker screen: a grid of the images in the Pictures folder, tap to select, "完成" to return them.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {

    private final List<File> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private int cellSize;
    private TextView titleView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        int columns = getIntent().getIntExtra(PhotoPicker.EXTRA_GRID_COLUMN, 3);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        cellSize = getResources().getDisplayMetrics().widthPixels / columns;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        // Only files directly inside the public Pictures folder are listed, sorted by path. The
        // library instead gathers images from every album through MediaStore.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    photos.add(file);
                }
            }
        }
        Collections.sort(photos);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(doneButton);
        root.addView(bar);

        View body;
        if (photos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            body = empty;
        } else {
            GridView grid = new GridView(this);
            grid.setNumColumns(columns);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return photos.size();
                }

                @Override
                public Object getItem(int position) {
                    return photos.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView image = (ImageView) convertView;
                    if (image == null) {
                        image = new ImageView(PhotoPickerActivity.this);
                        image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // a selected cell gets a blue frame and is dimmed
                    boolean on = selected.contains(photos.get(position).getAbsolutePath());
                    int frame = on ? cellSize / 12 : 0;
                    image.setPadding(frame, frame, frame, frame);
                    image.setBackgroundColor(on ? 0xFF3F9FE0 : 0);
                    image.setAlpha(on ? 0.7f : 1f);
                    Glide.with(PhotoPickerActivity.this).load(photos.get(position)).into(image);
                    return image;
                }
            };
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String path = photos.get(position).getAbsolutePath();
                    if (!selected.remove(path)) {
                        // Unlike the library, this stub accepts the tap when the limit is already
                        // reached. When more than one photo may be chosen, the library keeps the
                        // selection as it is and shows a tip about the maximum count.
                        if (selected.size() >= maxCount) {
                            selected.remove(0); // full: the oldest choice gives way
                        }
                        selected.add(path);
                    }
                    refresh();
                }
            });
            body = grid;
        }
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    private void refresh() {
        titleView.setText("选择图片 " + selected.size() + "/" + maxCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
