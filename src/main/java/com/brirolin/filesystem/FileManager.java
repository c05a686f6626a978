/*
 * Reads and writes whole files by path and checks storage permissions against the given Context.
 * I/O failures are logged at error level and reported as null or false rather than thrown.
 */
package com.brirolin.filesystem;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.brirolin.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
    private static final String TAG = FileManager.class.getName();
    private Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    // doWork 1: 讀檔需要讀取權限, 2: 存檔需要寫入權限
    public boolean CheckPermission(int doWork) {
        // Only 2 selects the write permission; any other value, including 1, checks the read
        // permission.
        String permission = (doWork == 2) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public byte[] ReadFile(String path) {
        File file = new File(path);
        // The buffer is sized from file.length() before the file is opened. A missing file reports
        // length 0, and opening it then throws, so null is returned.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int count = 0;
            // read can return fewer bytes than requested, so the loop runs until the buffer is
            // full. Reaching end of stream early, such as when the file shrank, returns null.
            while (count < data.length) {
                int n = in.read(data, count, data.length - count);
                if (n < 0) return null;
                count += n;
            }
            return data;
        } catch (IOException e) {
            Log.toConsole(3, TAG, "ReadFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    public boolean WriteFile(String path, byte[] data) {
        // Null data is refused without touching the file; otherwise an existing file is truncated
        // and replaced.
        if (data == null) return false;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.toConsole(3, TAG, "WriteFile " + path + ": " + e.getMessage());
            return false;
        }
    }
}
