/*
 * Lets the user browse external storage and pick one file whose extension is in the
 * comma-separated "fileType" extra. The chosen absolute path is sent to Unity's UploadWork object
 * and the screen closes. showFolder rebuilds the files list and a parallel list of row labels for
 * one folder. onListItemClick uses the clicked position to index files, then either descends into
 * a folder or returns the pick.
 */
package com.lanvomex.yixun;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 自定义文件管理器：fileType为逗号分隔的文件后缀，如"mp3,wav"
public class FileManage extends ListActivity {

	private final File root = Environment.getExternalStorageDirectory();
	/**
	 * Holds the File behind each visible row in row order, so a list position maps straight to its
	 * File.
	 */
	private final ArrayList<File> files = new ArrayList<File>();
	private List<String> fileTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lower-cased once here so matching ignores case: "mp3,wav" becomes [mp3, wav].
		fileTypes = Arrays.asList(getIntent().getStringExtra("fileType")
				.toLowerCase().split(","));
		showFolder(root);
	}

	// 先列出文件夹，再列出符合类型的文件；根目录以外有".."返回上一级
	private void showFolder(File folder) {
		files.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (!folder.equals(root)) {
			// The ".." row maps to the parent folder, so it is navigated like any other folder.
			files.add(folder.getParentFile());
			names.add("..");
		}
		File[] children = folder.listFiles();
		// listFiles returns null when the folder cannot be read. An empty array then leaves only
		// the rows already added.
		if (children == null)
			children = new File[0];
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				files.add(child);
				names.add(child.getName() + "/");
			}
		}
		for (File child : children) {
			String name = child.getName();
			// With no dot, lastIndexOf gives -1, so the whole name is compared. "a.MP3" gives
			// "mp3".
			String extension = name.substring(name.lastIndexOf(".") + 1)
					.toLowerCase();
			if (child.isFile() && fileTypes.contains(extension)) {
				files.add(child);
				names.add(name);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			UnityPlayer.UnitySendMessage("UploadWork", "message",
					file.getAbsolutePath());
			finish();
		}
	}
}
