/*
 * Holds the permission string constant for the JPush message permission.
 */
package com.talvalor.office;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.talvalor.officesix.permission.JPUSH_MESSAGE";
  }
}
