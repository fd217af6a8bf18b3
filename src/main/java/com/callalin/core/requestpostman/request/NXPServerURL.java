/*
 * Base type for server endpoints: each subclass supplies an environment and a URL, and may fall
 * back to one shared default environment. The nested enum lists the environments and turns a name
 * into a value.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public abstract class NXPServerURL {
    public enum Environment {
        Live("Live"),
        Pre("Pre"),
        QA("QA"),
        Alpha("Alpha");

        private String value;

        Environment(String name) {
            value = name;
        }

        /**
         * Compares ignoring case against each display value in order, so "qa" or "QA" gives QA;
         * any other text, including an empty string, throws IllegalArgumentException.
         */
        public static Environment getEnvironmentFromString(@NonNull String environmentName) throws IllegalArgumentException {
            if (Live.getValue().equalsIgnoreCase(environmentName)) {
                return Live;
            }

            else if (Pre.getValue().equalsIgnoreCase(environmentName)) {
                return Pre;
            }

            else if (QA.getValue().equalsIgnoreCase(environmentName)) {
                return QA;
            }

            else if (Alpha.getValue().equalsIgnoreCase(environmentName)) {
                return Alpha;
            }

            throw new IllegalArgumentException("Invalid argument. arg : " + environmentName);
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Starts as Live and is what every subclass reports until it has its own non-null override.
     */
    private static Environment defaultEnvironment = Environment.Live;

    @NonNull
    abstract public Environment getEnvironment();

    @NonNull
    abstract public String getUrl();

    @NonNull
    protected static Environment getDefaultEnvironment() {
        return defaultEnvironment;
    }
}
