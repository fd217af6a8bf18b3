/*
 * Holds the VKontakte plugin's version string as a compile-time constant.
 */
package com.callalin.platform.auth;

public class NXPVKontakteVersion
{
    public final static String VERSION = "1.0.0";
}
