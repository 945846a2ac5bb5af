/*
 * Holds the app's own permission name for push messages.
 */
package cn.fenvito.user;

public final class Manifest {
  public static final class permission {
      public static final String JPUSH_MESSAGE = "cn.fenvito.user.permission.JPUSH_MESSAGE";
  }
}
