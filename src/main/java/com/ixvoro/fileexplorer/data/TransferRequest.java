/*
 * Groups the files of one transfer with its kind; overwrite starts false and must be set
 * separately.
 */
package com.ixvoro.fileexplorer.data;

import java.util.ArrayList;

public class TransferRequest {
    public enum TransferType {
        Upload, Move, Copy, UploadOver,
    }

    public boolean overwrite;
    public ArrayList<FileInfo> files;
    public TransferType type;

    /**
     * The list reference is stored as given, so later changes to that list show through.
     */
    public TransferRequest(ArrayList<FileInfo> files, TransferType type) {
        this.files = files;
        this.type = type;
    }
}
