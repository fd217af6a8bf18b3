/*
 * Declares an empty public class with no fields or methods.
 */
package com.callalin.maplem.global;

public class DataBindingTriggerClass {
}
