package com.ixvoro.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ouifd.wedgh.R;

/**
 * A dialog with an icon, a title, a progress bar and a cancel button that stays hidden until
 * shown by its caller. Mode 1 shows a determinate bar, any other mode a spinning one.
 */
public class LoadingDialog extends Dialog {
    private ImageView icon;
    private TextView title;
    private ProgressBar progressBar;
    private View cancelButton;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_loading);
        icon = (ImageView) findViewById(R.id.imgtitle);
        title = (TextView) findViewById(R.id.txttitle);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton = findViewById(R.id.btncancle);
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMode(int mode) {
        progressBar.setIndeterminate(mode != 1);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void setCurrentProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
