package com.callalin.core.requestpostman.result;

/**
 * Base of the models that result classes hold in their "result" field.
 */
public class NXClassInfo {
}
