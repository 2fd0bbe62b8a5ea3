/*
 * Runs a FileBrowser in pick mode over external storage so the user can open a destination folder,
 * then pastes the files from the Intent there through a FileOperation, which reports back through
 * the OperationListener callbacks. The paste button sets the files, rejects a target the check
 * refuses, shows a progress dialog and starts the copy or move. onTaskFinished then closes the
 * dialog and the activity.
 */
package com.ixvoro.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.FileOperation;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.talmetec.ChannelHelper;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

/**
 * Picks the destination folder of a copy ("operation" 1) or a move (2) of the files in "data",
 * then pastes them there and finishes when the task ends.
 */
public class OperationActivity extends Activity implements FileOperation.OperationListener {
    private FileBrowser browser;
    private FileOperation fileOperation;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        // Any value other than 2 is treated as a copy, and a missing extra gives 1.
        final int operation = getIntent().getIntExtra("operation", 1);
        final ArrayList<FileInfo> files = (ArrayList<FileInfo>) getIntent().getSerializableExtra("data");
        browser = new FileBrowser(this, (ListView) findViewById(R.id.file_list),
                (LinearLayout) findViewById(R.id.path_bar),
                Environment.getExternalStorageDirectory().getAbsolutePath(), FileBrowser.BrowseMode.Pick);
        fileOperation = new FileOperation(this);
        Button paste = (Button) findViewById(R.id.paste);
        paste.setText(operation == 2 ? R.string.operation_move : R.string.operation_copy);
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String target = browser.getCurrentPath();
                fileOperation.setFiles(files);
                // setFiles must come first, since the check tests the target against those files;
                // a refused target shows a toast and nothing runs.
                if (!fileOperation.isNotExcluded(target)) {
                    Toast.makeText(OperationActivity.this, R.string.operation_paste_into_itself, Toast.LENGTH_SHORT).show();
                    return;
                }
                progressDialog = DialogUtils.showProgressDialog(OperationActivity.this, getString(R.string.operation_pasting), -1, false, null);
                // A move needs beginOperation with the files before moveFiles, while a copy starts
                // directly.
                if (operation == 2) {
                    fileOperation.beginOperation(files);
                    fileOperation.moveFiles(target, OperationActivity.this);
                } else {
                    fileOperation.copyFiles(OperationActivity.this, target);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time and leaves the activity only when goUp refuses.
        if (!browser.goUp()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelHelper.onPause(this);
    }

    /**
     * Nothing is done per result; the activity closes in onTaskFinished.
     */
    @Override
    public void onOperationDone(int operation, boolean succeed) {
    }

    @Override
    public void onTaskFinished() {
        // runOnUiThread makes the dismissal and finish run on the UI thread, whatever thread
        // reports the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void scanPath(String path) {
        // Lets the media store pick up each pasted path.
        FileUtils.scanFile(this, path);
    }
}
