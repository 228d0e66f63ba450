package com.lannevan.core.api.scheduling;

/** Marker interface for worker tasks */
public interface ManagedWorker extends ManagedTask {

}
