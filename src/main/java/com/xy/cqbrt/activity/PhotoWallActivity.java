/*
 * Queries the media store for image file paths, newest modified first, and shows them in a grid of
 * thumbnails loaded by ImageLoader; tapping one returns its path with RESULT_OK.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.AppUtil;
import com.xy.cqbrt.utils.ImageLoader;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;

/**
 * 相册选图：列出媒体库中的图片（新的在前），点选后以 "path" 返回图片路径
 */
public class PhotoWallActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_photo_wall);
        titleBar.setTitle("选择图片");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ArrayList<String> paths = new ArrayList<String>();
        // Only the DATA column, the file path, is read; the query runs on the UI thread during
        // onCreate.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // query may return null, which leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        GridView gridView = (GridView) findViewById(R.id.gv_photo_wall);
        gridView.setEmptyView(findViewById(R.id.tv_photo_wall_empty));
        // The cell height is one third of the screen width.
        final int size = AppUtil.getScreenW(this) / 3;
        final ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        // Resource id 0 does not matter because getView never inflates; it builds the ImageViews
        // itself.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are reused; a new view gets the fixed height and centre crop.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Clears the old picture first so a recycled cell does not show the previous image
                // while the new one loads.
                imageView.setImageDrawable(null);
                imageLoader.loadImage(getItem(position), imageView, false);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes paths directly because the adapter wraps the same list.
                data.putExtra("path", paths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
