/*
 * Lists every file in the app's pictures folder in a grid, newest first, and sends the checked
 * ones to another app as a multiple-image share. The sorted array mFiles backs the adapter, so a
 * grid position is also an index into it. onClick relies on this when it turns checked positions
 * into content URIs.
 */
package com.simple.apps.camera.continous.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.simple.apps.camera.continous.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Shows the saved photos, newest first. The grid's multiple choice mode selects them, and a
 * selected photo is framed through its activated background.
 */
public class PhotoMultiSelectorActivity extends AppCompatActivity {

	/**
	 * Filled and sorted once in onCreate, and read by both the adapter and onClick.
	 */
	private File[] mFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		mFiles = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		// A null listing becomes an empty array. File then sorts by path text, so names with the
		// same number of digits order as their numbers, and reverse order puts the largest, latest
		// one first.
		if(mFiles == null)
			mFiles = new File[0];
		// Files are named by the time they were taken.
		Arrays.sort(mFiles, Collections.reverseOrder());

		((GridView) findViewById(R.id.gridPhoto)).setAdapter(new ArrayAdapter<File>(this, 0, mFiles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				// A new cell is built only when there is no recycled view. Recycled cells keep
				// their height, padding and selector background.
				if(imageView == null) {
					imageView = new ImageView(getContext());
					// The height is a third of the grid's width when the cell is made: a
					// 1080-pixel-wide grid gives 360-pixel cells.
					imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
					imageView.setPadding(8, 8, 8, 8);
					imageView.setBackgroundResource(R.drawable.photo_selector);
				}
				// Glide replaces any earlier load into a recycled view, so a reused cell shows the
				// file for its new position.
				Glide.with(imageView).load(getItem(position)).centerCrop().into(imageView);
				return imageView;
			}
		});
	}

	public void onClick(View view) {
		// Positions that were never checked read as false from the sparse array.
		SparseBooleanArray checked = ((GridView) findViewById(R.id.gridPhoto)).getCheckedItemPositions();
		ArrayList<Uri> uris = new ArrayList<>();
		for (int i = 0; i < mFiles.length; i++) {
			if(checked.get(i))
				uris.add(FileProvider.getUriForFile(this, "com.simple.apps.camera.continous.provider", mFiles[i]));
		}
		if(uris.isEmpty()) {
			Toast.makeText(this, R.string.toast_msg_select, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The read grant lets the receiving app open the content URIs, which point into this app's
		// own storage.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, null));
	}
}
