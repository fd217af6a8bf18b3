package com.callalin.nexonanalyticssdk;

import com.callalin.datasdk.exception.NXDExceptionManager;
import com.callalin.datasdk.util.NPAConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own failures, kept in the data SDK's exception file until they are sent as the
 * "NXLog_Exception" crash dumps.
 */
class NxExceptionManager {
    void writeException(Exception exception) {
        NxLogcat.e("writeException : " + exception);
        NXDExceptionManager.INSTANCE.writeUncaughtException(exception);
    }

    /** The kept dumps, which leave the file; null when there are none. */
    List<Map<String, Object>> readException() {
        List<String> entries = NXDExceptionManager.INSTANCE.readException();
        if (entries == null) {
            return null;
        }
        List<Map<String, Object>> dumps = new ArrayList<>();
        for (String entry : entries) {
            try {
                for (Map<String, ?> dump : NPAConvertUtil.INSTANCE.fromListJson(entry)) {
                    dumps.add((Map<String, Object>) dump);
                }
            } catch (RuntimeException e) {
                NxLogcat.e("readException : " + e.getMessage() + ", " + entry);
            }
        }
        NXDExceptionManager.INSTANCE.deleteExceptionMessage(entries.size());
        return dumps;
    }
}
