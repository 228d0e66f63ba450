package com.lannevan.core.shell.connection;

/** This is a functional interface whose functional method is {@link #onRelease()}. */
public interface ConnectionReleaser {

  /** This method is called when a shell resource has been released. */
  void onRelease();
  
}
