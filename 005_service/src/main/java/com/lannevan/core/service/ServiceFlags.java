package com.lannevan.core.service;

/**
 * Flags shared by the service implementations.
 */
public class ServiceFlags {

    public static boolean toggled;
}
