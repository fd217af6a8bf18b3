/*
 * Immutable value holder for an InputContext: a label, an identifier and the list of active
 * remapping groups. The constructor rejects null fields, and the accessors return them as stored.
 * equals and hashCode use all three fields, and equals reads the other side through the
 * InputContext accessors, so it can match any InputContext with equal values.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;
import java.util.Objects;

final class AutoValue_InputContext extends InputContext {
    private final List activeRemappingGroups;
    private final InputIdentifier inputContextId;
    private final String localizedContextLabel;

    /**
     * Null checks run in the order label, id, groups. The first null throws NullPointerException
     * with a message naming that field. The list reference is stored as passed.
     */
    AutoValue_InputContext(String localizedContextLabel, InputIdentifier inputContextId, List activeRemappingGroups) {
        Objects.requireNonNull(localizedContextLabel, "Null localizedContextLabel");
        this.localizedContextLabel = localizedContextLabel;
        Objects.requireNonNull(inputContextId, "Null inputContextId");
        this.inputContextId = inputContextId;
        Objects.requireNonNull(activeRemappingGroups, "Null activeRemappingGroups");
        this.activeRemappingGroups = activeRemappingGroups;
    }

    @Override // com.google.android.libraries.play.games.inputmapping.datamodel.InputContext
    public String localizedContextLabel() {
        return this.localizedContextLabel;
    }

    @Override // com.google.android.libraries.play.games.inputmapping.datamodel.InputContext
    public InputIdentifier inputContextId() {
        return this.inputContextId;
    }

    @Override // com.google.android.libraries.play.games.inputmapping.datamodel.InputContext
    public List<InputGroup> activeRemappingGroups() {
        return this.activeRemappingGroups;
    }

    /**
     * Example: label "Menu" yields "InputContext{localizedContextLabel=Menu, inputContextId=…,
     * activeRemappingGroups=…}", filled with the id's and the list's own toString text.
     */
    public final String toString() {
        String valueOf = String.valueOf(this.localizedContextLabel);
        String valueOf2 = String.valueOf(this.inputContextId);
        String valueOf3 = String.valueOf(this.activeRemappingGroups);
        StringBuilder sb = new StringBuilder("InputContext{localizedContextLabel=");
        sb.append(valueOf);
        sb.append(", inputContextId=");
        StringBuilder sb2 = new StringBuilder(sb.toString());
        sb2.append(valueOf2);
        sb2.append(", activeRemappingGroups=");
        StringBuilder sb3 = new StringBuilder(sb2.toString());
        sb3.append(valueOf3);
        sb3.append("}");
        return sb3.toString();
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InputContext) {
            InputContext that = (InputContext) o;
            return this.localizedContextLabel.equals(that.localizedContextLabel()) && this.inputContextId.equals(that.inputContextId()) && this.activeRemappingGroups.equals(that.activeRemappingGroups());
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Starts from the label's hash, then repeatedly multiplies by 1000003 and XORs in the next
        // field's hash. Two instances with equal fields therefore get equal hashes, consistent
        // with equals.
        return ((((this.localizedContextLabel.hashCode() ^ 1000003) * 1000003) ^ this.inputContextId.hashCode()) * 1000003) ^ this.activeRemappingGroups.hashCode();
    }
}
