package com.taltelix.homekit.mylib;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The debug log: each write appends one line, with the time and the writing class, to debug.txt in
 * the app's own files. It is written from the main thread and from AsyncTask threads, hence synchronized.
 */
public class DebugFile {

    private File logFile;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public DebugFile(Context context) {
        logFile = new File(context.getFilesDir(), "debug.txt");
    }

    public synchronized void write(Class<?> writer, String text) {
        try {
            Writer output = new BufferedWriter(new FileWriter(logFile, true));
            output.write(timeFormat.format(new Date()) + " " + writer.getSimpleName() + ": " + text.trim().replace("\n", " | ") + "\n");
            output.close();
        } catch (IOException e) {
        }
    }
}
