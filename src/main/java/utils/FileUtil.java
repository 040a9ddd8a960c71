/*
 * Plain file helpers on string paths: write text, hash a file with MD5, and delete either the
 * files of a folder or a whole tree. Failures are printed and reported through the return value
 * (false or "") rather than thrown. The delete methods ignore whether each single delete
 * succeeded.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;

public class FileUtil {

    private static FileUtil mInstance;

    public static synchronized FileUtil getInstance() {
        if (mInstance == null) {
            mInstance = new FileUtil();
        }
        return mInstance;
    }

    /**
     * Writes text to the file (UTF-8), making the file and its folders when missing.
     *
     * @param append true adds to the end, false replaces the content
     * @return whether the text was written
     */
    public boolean writeTextToFile(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made first, since FileOutputStream can't create them; the
        // mkdirs result isn't checked, so a failure there shows up as the IOException below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // The append flag goes straight to FileOutputStream: true opens the file at its end,
            // false truncates it.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the lower-case hex MD5 of the file, or "" when it can't be read
     */
    public String getMd5ValueOfFile(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" instead of a
                // sign-extended value; the 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the files directly inside the folder; the folder and its sub-folders stay.
     */
    public void deleteFilesInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path isn't a readable folder.
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public void deleteDir(String dirPath) {
        deleteRecursively(new File(dirPath));
    }

    private void deleteRecursively(File file) {
        // Children are deleted first because File.delete removes only empty folders; for a plain
        // file listFiles is null and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
