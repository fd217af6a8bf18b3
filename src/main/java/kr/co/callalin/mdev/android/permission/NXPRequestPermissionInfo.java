package kr.co.callalin.mdev.android.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions one request asks for, with a title and a description of each for the user.
 */
public class NXPRequestPermissionInfo {
    private final String title;
    private final List<String> permissions;
    private final List<String> descriptions;

    private NXPRequestPermissionInfo(Builder builder) {
        title = builder.title;
        permissions = builder.permissions;
        descriptions = builder.descriptions;
    }

    public String getTitle() {
        return title;
    }

    public String[] getPermissions() {
        return permissions.toArray(new String[0]);
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public static class Builder {
        private String title;
        private final List<String> permissions = new ArrayList<>();
        private final List<String> descriptions = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** type is the permission's kind as the callers give it (0 for all of them so far). */
        public Builder addPermission(String permission, int type, String description) {
            permissions.add(permission);
            descriptions.add(description);
            return this;
        }

        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
    }
}
