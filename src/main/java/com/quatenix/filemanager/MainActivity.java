/*
 * Activity hosting one LocalFileList in its MainLayout, showing the current path in a text view
 * whenever the list changes folder. A selected file's joined path goes to the Application when it
 * implements IFileViewer. The starting folder comes from the launching intent's 'path' extra, or
 * external storage otherwise.
 */
package com.quatenix.filemanager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity
{
    private OnPathChangedListener _OnPathChanged = new OnPathChangedListener() {

        @Override
        public void onChanged(String path)
        {
            TextView pathTextView = (TextView) findViewById(R.id.MinaTextView);
            pathTextView.setText(path);
        }

    };

    private OnFileSelectedListener _OnFileSelectedListener = new OnFileSelectedListener() {
        @Override
        public void onSelected(String path, String file)
        {
            Intent i = new Intent();
            i.putExtra("path", path);
            i.putExtra("filename", file);
            String fullPath = path + "/" + file;

            Application app = getApplication();
            // With any other Application type a selection has no effect.
            if (app instanceof IFileViewer)
            {
                IFileViewer fileViewerApp = (IFileViewer) app;
                fileViewerApp.display(MainActivity.this, fullPath);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LocalFileList fileList = new LocalFileList(this);
        // Listeners are attached before setPath below, so the first path change already reaches
        // the text view.
        fileList.setOnPathChangedListener(_OnPathChanged);
        fileList.setOnFileSelected(_OnFileSelectedListener);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
        mainLayout.addView(fileList);

        Intent i = new Intent(getIntent());

        // A missing or null 'path' extra falls back to external storage.
        if (i.hasExtra("path") && i.getStringExtra("path") != null)
            fileList.setPath(i.getStringExtra("path"));
        else
            fileList.setSDPath();

        fileList.setFocusable(true);
        fileList.setFocusableInTouchMode(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

}
