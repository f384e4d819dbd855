/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.renlelio.emergencylandingmilitary;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renlelio.emergencylandingmilitary.permission.C2D_MESSAGE";
  }
}
