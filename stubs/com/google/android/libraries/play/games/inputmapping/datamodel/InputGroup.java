package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Stand-in for the Play Games Input SDK's InputGroup (Google Maven only, not served); used as a type. */
public abstract class InputGroup {
}
