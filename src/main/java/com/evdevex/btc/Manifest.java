package com.evdevex.btc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission name as a constant, so code can check or send it.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evdevex.btc.permission.JPUSH_MESSAGE";
  }
}
