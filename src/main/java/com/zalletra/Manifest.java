/*
 * Declares the custom map-receive permission string as a compile-time constant.
 */
package com.zalletra;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.example.hotelguide.permission.MAPS_RECEIVE";
  }
}
