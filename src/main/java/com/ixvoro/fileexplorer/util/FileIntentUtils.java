/*
 * Turns FileInfo lists and file paths into share and view intents, choosing the MIME type from the
 * file extension through MimeTypes. openFile asks the user for a broad type when no specific one
 * is found.
 */
package com.ixvoro.fileexplorer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ouifd.wedgh.R;

import java.io.File;
import java.util.ArrayList;

public class FileIntentUtils {

    public static Intent createShareIntent(ArrayList<FileInfo> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String type = "*/*";
        for (FileInfo file : paths) {
            if (!file.isDir) {
                uris.add(Uri.fromFile(new File(file.filePath)));
                // Overwritten for each file, so the last one wins; it is read only in the
                // single-file branch.
                type = getMimeType(file.fileName);
            }
        }

        if (uris.size() == 0) {
            return null;
        }
        boolean multiple = uris.size() > 1;
        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (multiple) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        return intent;
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot == -1) {
            return "*/*";
        }
        String extension = name.substring(dot + 1, name.length()).toLowerCase();
        String type = MimeTypes.getMimeType(extension);
        if (extension.equals("mtz")) {
            type = "application/miui-mtz";
        }
        return (type != null) ? type : "*/*";
    }
    
    public static void openFile(final Context context, final String path) {
        String type = getMimeType(path);
        // With no usable type the user picks one of four choices, whose indexes 0 to 3 map to the
        // types in the switch below.
        if (TextUtils.isEmpty(type) || TextUtils.equals(type, "*/*")) {
        	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setTitle(R.string.dialog_select_type);
    		CharSequence[] choices = new CharSequence[4];
    		choices[0] = context.getString(R.string.dialog_type_text);
    		choices[1] = context.getString(R.string.dialog_type_audio);
    		choices[2] = context.getString(R.string.dialog_type_video);
    		choices[3] = context.getString(R.string.dialog_type_image);
    		builder.setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String type_tmp = "*/*";
					switch (which) {
					case 0:
						type_tmp = "text/plain";
						break;
					case 1:
						type_tmp = "audio/*";
						break;
					case 2:
						type_tmp = "video/*";
						break;
					case 3:
						type_tmp = "image/*";
						break;
					default:
						break;
					}
					
					Intent it = new Intent();
		    		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
		    		// Activity.
		    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		it.setAction(Intent.ACTION_VIEW);
		            it.setDataAndType(Uri.fromFile(new File(path)), type_tmp);
		            context.startActivity(it);
				}
    		});
    		builder.show();
        } else {
    		Intent it = new Intent();
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		it.setAction(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.fromFile(new File(path)), type);
            context.startActivity(it);
        }
    }
}
