/*
 * Stand-in for the native p7zip archiver, which can't be had here. java.util.zip does the work:
 * a(src, dest, password, callback) extracts the zip src into the folder dest, and
 * a(list, dest, callback) writes the listed files and folders into the zip file dest. Both run
 * on the calling thread and report the result through a_2.
 */
package com.p7zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reports false after any IOException, printing its trace, and true otherwise; when writing,
 * folders are added recursively with a trailing-slash entry, and each listed path is named by its
 * last segment only, so its parent folders are not kept.
 */
public class ZipProcess {

    public interface a_2 {
        void a(boolean success);
    }

    public static void a(String src, String dest, String password, a_2 callback) {
        boolean success = true;
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(src));
            try {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    File out = new File(dest, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(out);
                        try {
                            copy(in, os);
                        } finally {
                            os.close();
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        callback.a(success);
    }

    public static void a(ArrayList<String> list, String dest, a_2 callback) {
        boolean success = true;
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
            try {
                for (String path : list) {
                    add(out, new File(path), new File(path).getName());
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        callback.a(success);
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
