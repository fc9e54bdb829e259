/*
 * Wraps java.io for the home screen's storage: byte copies between streams or files, folder
 * creation (optionally with a ".nomedia" marker), and removal of single files or whole folder
 * trees. Every method is static and keeps no state. The copyFile overloads and copyPath all go
 * through copyStream, and each folder-deleting variant goes through deleteRecursively.
 */
package jp.obtenor.app.cocoppa.home;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers of the home screen: copy, create, clear and delete.
 */
public class FileUtils {

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until read gives -1, and writes only the first n bytes of each
        // chunk, since the last one is usually partial. Neither stream is closed here; the caller
        // closes them.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static void copyFile(File src, File dest) throws IOException {
        // The destination's folders are made first so the FileOutputStream can open. A bare file
        // name has no parent, so that step is skipped for it.
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        // The nested finally blocks close the output before the input. The input is still closed
        // when opening the output throws.
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copyFile(String src, String dest) throws IOException {
        copyFile(new File(src), new File(dest));
    }

    public static void copyPath(String src, String dest) throws IOException {
        copyFile(new File(src), new File(dest));
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the path names a readable, non-empty file. */
    public static boolean isValidFile(String path) {
        File f = new File(path);
        return f.isFile() && f.canRead() && f.length() > 0;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder was already there, or when it was made along with any missing
        // parent folders.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirectory(String path) {
        return createDir(path);
    }

    /** Makes the folder and a ".nomedia" file in it, so the gallery skips its images. */
    public static void initDir(String path) throws IOException {
        createDir(path);
        File nomedia = new File(path, ".nomedia");
        if (!nomedia.exists()) {
            nomedia.createNewFile();
        }
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Deletes the files and folders inside the folder, keeping the folder. */
    public static void clearDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * Works depth first: children are removed before their folder, because a folder must be empty
     * to be deleted. The result tells only whether the top entry itself was removed.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteRecursively(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    public static boolean deleteRecursive(String path) {
        return deleteRecursively(new File(path));
    }
}
