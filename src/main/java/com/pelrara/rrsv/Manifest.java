/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.pelrara.rrsv;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "app.bundle.identifier.permission.C2D_MESSAGE";
  }
}
