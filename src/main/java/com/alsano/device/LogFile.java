/*
 * Reads, appends to and deletes one UTF-8 text file, logs.txt, in the app's private files
 * directory. Each method builds the File again from the context, so an instance holds no open
 * stream between calls.
 */
package com.alsano.device;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogFile {

    private final String logFileName = "logs.txt";

    private final String tag = getClass().getSimpleName();

    private final Context context;
    
    public LogFile(Context context) {
        this.context = context;
    }

    /**
     * Returns the text with every line ending in a newline, or null when the file is missing or
     * empty. A read error is only logged, and whatever was read before it is still returned.
     */
    public String readLogs() {
        File file = new File(context.getFilesDir(), logFileName);
        if (!file.exists()) {
            return null;
        }

        StringBuilder data = new StringBuilder();

        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	data.append(line);
            	data.append("\n");
            }
            
            bufferedReader.close();
            isr.close();
            fis.close();
        } catch (Exception ex) {
        	Logger.error(tag, "readLogs", ex);
        }

        String fileLog = data.toString();
        if (fileLog.length() == 0) {
            fileLog = null;
        }
        
        return fileLog;
    }

    public void appendLog(String logs) throws IOException {
        File file = new File(context.getFilesDir(), logFileName);
        // Creates the file on first use. If creation fails, the text is dropped after a debug log.
        // Writes append, so earlier entries are kept.
        if (!file.exists() && !file.createNewFile()) {
        	Logger.debug(tag, "create log file fail!");
        	return;
        }
        
        FileOutputStream fos = new FileOutputStream(file, true);
        fos.write(logs.getBytes("UTF-8"));
        fos.close();
    }

    public void clearLogs() {
        File file = new File(context.getFilesDir(), logFileName);
        if (!file.exists()) {
            return;
        }
        if (!file.delete()) {
        	Logger.debug(tag, "delete log file fail!");
        }
    }

}
