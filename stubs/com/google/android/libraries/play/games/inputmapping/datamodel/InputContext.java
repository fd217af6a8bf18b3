package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the Play Games Input SDK's InputContext (Google Maven only, not served): a set of key mappings. */
public abstract class InputContext {
    public abstract String localizedContextLabel();

    public abstract InputIdentifier inputContextId();

    public abstract List<InputGroup> activeRemappingGroups();
}
