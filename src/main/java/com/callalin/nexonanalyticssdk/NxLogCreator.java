/*
 * Assembles one log map in insertion order. createHeaderLog adds the header, addBodyLog sets the
 * type and body, and toString turns the map into JSON with Gson. When the calls come in that
 * order, the JSON reads header, type, body; calling either method again overwrites its keys.
 */
package com.callalin.nexonanalyticssdk;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds one stored log: a header of this run's shared values, and the body under its type name. */
class NxLogCreator {
    private final NxLogInfo logInfo;
    private final Map<String, Object> log = new LinkedHashMap<>();

    NxLogCreator(NxLogInfo logInfo) {
        this.logInfo = logInfo;
    }

    void createHeaderLog() {
        Map<String, Object> header = new LinkedHashMap<>();
        // The values are read when this method runs, not when the creator is made.
        header.put("logkey", logInfo.getCurrentLogKey());
        header.put("adid", logInfo.getAdid());
        header.put("os", "android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("app_version", NxSystemInfo.getInstance().getVersionName());
        header.put("country_name", NxSystemInfo.getInstance().getCountryName());
        log.put("header", header);
    }

    void addBodyLog(String typeName, Object body) {
        log.put("type", typeName);
        log.put("body", body);
    }

    /** Adds the live memory, storage and network values, and the device, to a system snapshot body. */
    void fillSystemLogBody(Map<String, Object> bodies, NxSystemInfo systemInfo) {
        // Memory, storage and network figures are read at this call, so each snapshot shows the
        // moment it is built. Keys already in the body are overwritten.
        bodies.put(NxSystemInfo.KEY_TOTAL_MEMORY, systemInfo.getTotalMem());
        bodies.put(NxSystemInfo.KEY_USAGE_MEMORY, systemInfo.getUsageMem());
        bodies.put(NxSystemInfo.KEY_FREE_MEMORY, systemInfo.getFreeMem());
        bodies.put(NxSystemInfo.KEY_TOTAL_STORAGE, systemInfo.getTotalStorage());
        bodies.put(NxSystemInfo.KEY_USAGE_STORAGE, systemInfo.getUsageStorage());
        bodies.put(NxSystemInfo.KEY_FREE_STORAGE, systemInfo.getFreeStorage());
        bodies.put(NxSystemInfo.KEY_NETWORK_TYPE, systemInfo.getNetworkType());
        systemInfo.fillAppInfo(bodies);
        systemInfo.fillDeviceInfo(bodies);
    }

    @Override
    public String toString() {
        // The map is a LinkedHashMap, so Gson writes the keys in the order they were put.
        return NxUtils.GSON.toJson(log);
    }
}
