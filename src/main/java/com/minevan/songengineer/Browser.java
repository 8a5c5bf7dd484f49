/*
 * Lets the user pick a file from a folder listing. Tapping a folder opens it, and tapping a file
 * opens a confirm dialog whose buttons receive this activity. The entries list and the names given
 * to the ListView are filled in the same order, so a tapped position indexes straight into
 * entries. currentPath holds the folder on show until a file is tapped, then that file's path for
 * the dialog.
 */
package com.minevan.songengineer;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File chooser. Lists ".." first, then the folders, then the files of the current folder; a tap on
 * a folder opens it, a tap on a file asks to confirm it and returns it as "selectedfile".
 */
public class Browser extends Activity {
    String currentPath;
    ArrayList<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        ((ListView) findViewById(R.id.browserlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f.isDirectory()) {
                    open(f);
                } else {
                    // The confirm dialog's listeners read the chosen file from this field.
                    currentPath = f.getAbsolutePath();
                    new AlertDialog.Builder(Browser.this).setTitle(R.string.openfile).setMessage(currentPath).setPositiveButton(android.R.string.ok, new BrowserConfirmListener(Browser.this)).setNegativeButton(android.R.string.cancel, new BrowserCancelListener(Browser.this)).create().show();
                }
            }
        });
        String start = getIntent().getStringExtra("startpath");
        // The "startpath" extra wins when given. Otherwise the app's external files folder is
        // used, and getExternalFilesDir returns null when shared storage is unavailable, which
        // falls back to the internal files folder.
        File dir = start != null ? new File(start) : getExternalFilesDir(null);
        open(dir != null ? dir : getFilesDir());
    }

    void open(File dir) {
        currentPath = dir.getAbsolutePath();
        ((TextView) findViewById(R.id.browserpath)).setText(currentPath);
        entries.clear();
        ArrayList<String> names = new ArrayList<String>();
        // ".." stays in the folder at the top of the tree.
        entries.add(dir.getParentFile() != null ? dir.getParentFile() : dir);
        names.add("..");
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or one that is not a folder, so such a
        // folder shows only "..".
        if (files == null) files = new File[0];
        // File sorts by path name, so both passes below list their entries in name order.
        Arrays.sort(files);
        for (File f : files) if (f.isDirectory()) { entries.add(f); names.add(f.getName()); }
        for (File f : files) if (!f.isDirectory()) { entries.add(f); names.add(f.getName()); }
        ((ListView) findViewById(R.id.browserlist)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
