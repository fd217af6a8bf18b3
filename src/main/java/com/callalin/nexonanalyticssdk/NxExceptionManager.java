package com.callalin.nexonanalyticssdk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the SDK's own failures in a file until they are sent as the "NXLog_Exception" crash dumps. */
class NxExceptionManager {
    private static final String FILE_NAME = "nxlog_exception.txt";

    private File file() {
        Context context = NxContextManager.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    synchronized void writeException(Exception exception) {
        NxLogcat.e("writeException : " + exception);
        File file = file();
        if (file == null) {
            return;
        }
        Map<String, Object> dump = new LinkedHashMap<>();
        dump.put("time", NxUtils.convertToTimeString(System.currentTimeMillis()));
        dump.put("exception", String.valueOf(exception));
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(NxUtils.GSON.toJson(dump) + "\n");
        } catch (IOException e) {
            NxLogcat.e("writeException : " + e.getMessage());
        }
    }

    /** The kept dumps, which leave the file; null when there are none. */
    synchronized List<Map<String, Object>> readException() {
        File file = file();
        if (file == null || !file.exists()) {
            return null;
        }
        List<Map<String, Object>> dumps = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    dumps.add(NxUtils.GSON.fromJson(line, Map.class));
                }
            }
        } catch (IOException e) {
            NxLogcat.e("readException : " + e.getMessage());
            return null;
        }
        file.delete();
        return dumps;
    }
}
