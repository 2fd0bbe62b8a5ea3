/*
 * Builds and shows the app's bottom-anchored dialogs (a confirm dialog, a text-input dialog, a
 * loading dialog and a spinner progress dialog) and reports button and close events through the
 * two callback interfaces. Each show method configures its dialog, wires buttons and dismiss or
 * cancel listeners to the callback, shows it and returns it, so the caller can close or update it
 * later. The confirm and text-input dialogs are pinned to the bottom edge and stretched to the
 * full display width after they are shown. Those two call their callback without a null check, so
 * it must be non-null there; the loading and progress dialogs accept a null callback.
 */
package com.ixvoro.fileexplorer.util;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoro.fileexplorer.LoadingDialog;
import com.ouifd.wedgh.R;

public class DialogUtils {

    /**
     * Events for showCommonDialog, showLoadingDialog and showProgressDialog; in showCommonDialog
     * both buttons dismiss, so onOk or onCancel is followed by onDismiss.
     */
    public interface DialogButtonCallback {
        public void onOk();
        public void onDismiss();
        public void onCancel();
    }

    /**
     * Events for showTextInputDialog; onConfirm only ever receives non-empty text.
     */
    public interface TextInputCallback {
        public void onConfirm(String value);
        public void onCancel();
    }

    /**
     * Confirm dialog with caller-supplied title, icon and OK label, while the cancel label comes
     * from resources. Pressing OK calls onOk and then dismisses, which in turn fires onDismiss;
     * the cancel button does the same with onCancel.
     */
    public static Dialog showCommonDialog(final Context context,String title,String okstr,int imgid,final DialogButtonCallback callback) {
        final Dialog dialog;
        ActionBar.LayoutParams layoutParams;

        dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_common, null);

        TextView txttitle = (TextView)layout.findViewById(R.id.txttitle);
        txttitle.setText(title);

        ImageView imgtitle = (ImageView)layout.findViewById(R.id.imgtitle);
        imgtitle.setImageResource(imgid);

        Button btnok = (Button)layout.findViewById(R.id.btnok);
        btnok.setText(okstr);
        btnok.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                callback.onOk();
                dialog.dismiss();
            }
        });


        // Covers every way the dialog closes, including the back key and a dismiss() by whoever
        // holds the returned Dialog, not only the two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                callback.onDismiss();
            }
        });

        Button btncancle = (Button)layout.findViewById(R.id.btncancle);
        btncancle.setText(context.getString(R.string.cancel));
        btncancle.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                callback.onCancel();
                dialog.dismiss();
            }
        });

        layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, layoutParams);
        dialog.show();
        // Window settings applied after show(): gravity pins it to the bottom and lp.width is set
        // to the display width in pixels, so the MATCH_PARENT content spans the screen.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.comdialogstyle);
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Text-input dialog, optionally prefilled with filename. OK confirms only non-empty text: an
     * empty field shows a toast and leaves the dialog open, while "a.txt" calls onConfirm("a.txt")
     * and then dismisses. The cancel button keeps the label from the layout.
     */
    public static Dialog showTextInputDialog(final Context context,String title,String okstr,String filename,int imgid,final TextInputCallback callback) {
        final Dialog dialog;
        ActionBar.LayoutParams layoutParams;

        dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_textinput, null);
        layout.findFocus();

        TextView txttitle = (TextView)layout.findViewById(R.id.txttitle);
        txttitle.setText(title);

        ImageView imgtitle = (ImageView)layout.findViewById(R.id.imgtitle);
        imgtitle.setImageResource(imgid);

        final EditText fileNameText = (EditText)layout.findViewById(R.id.edittext);
        // Prefill only when a name is given and the layout has the edit field; the same condition
        // later selects the text.
        if (filename != null && fileNameText != null) {
            fileNameText.setText(filename);
        }

        Button btnok = (Button)layout.findViewById(R.id.btnok);
        btnok.setText(okstr);
        btnok.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Looked up through the dialog, which after setContentView holds the same edit
                // field as fileNameText.
                final EditText newNameText = (EditText)dialog.findViewById(R.id.edittext);
                String newName = newNameText.getText().toString();
                if (newName != null && !newName.isEmpty()) {
                    callback.onConfirm(newName);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.create_dir_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs on every dismissal, including the one after a successful confirm, and reports each
        // as onCancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                callback.onCancel();
            }
        });

        Button btncancle = (Button)layout.findViewById(R.id.btncancle);
        btncancle.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                callback.onCancel();
                dialog.dismiss();
            }
        });

        layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, layoutParams);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);

        // With a prefilled name the whole text is selected and focused after show(), so typing
        // replaces it at once.
        if (filename != null && fileNameText != null) {
            //rename style
            fileNameText.setFocusable(true);
            fileNameText.setFocusableInTouchMode(true);
            fileNameText.selectAll();
            fileNameText.requestFocus();
        }
        return dialog;
    }

    /**
     * Loading dialog in mode 1. Outside touches never close it; the back key closes it only when
     * cancel is true, reporting onCancel and then onDismiss through the listeners below.
     */
    public static LoadingDialog showLoadingDialog(final Context context,String title,int imgid,boolean cancel,final DialogButtonCallback callback) {
        LoadingDialog mLoadingDialog = new LoadingDialog(context);
        mLoadingDialog.setMode(1);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(cancel);
        mLoadingDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        mLoadingDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        mLoadingDialog.setIcon(imgid);
        mLoadingDialog.show();

        mLoadingDialog.setTitleText(title);

        // The cancel button is shown only when cancel is true, and it only reports onCancel; it
        // does not close the dialog, so the caller must dismiss the returned LoadingDialog.
        if (cancel) {
            View btn = mLoadingDialog.getCancelButton();
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        return mLoadingDialog;
    }

    /**
     * Spinner ProgressDialog whose content is replaced by the dialog_progress layout after show().
     * When cancel is false neither an outside touch nor the back key closes it. The title goes
     * both to the dialog and to the layout's title view.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, int imgid, boolean cancel, final DialogButtonCallback callback) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(cancel);
        progressDialog.setCancelable(cancel);

        progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }

            }
        });

        progressDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }

            }
        });

        progressDialog.show();


        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_progress, null);

        TextView txttitle = (TextView) layout.findViewById(R.id.txttitle);
        if (txttitle != null) {
            txttitle.setText(title);
        }

        ImageView imgtitle = (ImageView) layout.findViewById(R.id.imgtitle);
        if (imgtitle != null && imgid != -1) {
            imgtitle.setImageResource(imgid);
        }

        // An imgid of -1 means no icon: the image view is hidden instead of loading a resource.
        if (imgid == -1) {
            imgtitle.setVisibility(View.GONE);
        }

        // Wired only when cancel is true; a click reports onCancel but leaves the dialog open for
        // the caller to dismiss.
        if (cancel) {
            View btn = layout.findViewById(R.id.btncancle);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        // Swaps the default progress content for the inflated layout on the already shown dialog.
        progressDialog.setContentView(layout);
        return progressDialog;
    }

}
