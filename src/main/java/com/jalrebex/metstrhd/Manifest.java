/*
 * Holds one permission-name constant for the app's push service.
 */
package com.jalrebex.metstrhd;

public final class Manifest {
  public static final class permission {
    public static final String metstrhd="getui.permission.GetuiService.com.jalrebex.metstrhd";
  }
}
