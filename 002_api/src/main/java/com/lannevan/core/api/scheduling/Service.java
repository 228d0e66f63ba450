package com.lannevan.core.api.scheduling;

/** Marker interface for service tasks */
public interface Service extends ManagedTask {

}
