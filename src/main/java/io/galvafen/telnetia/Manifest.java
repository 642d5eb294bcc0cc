/*
 * Holds the push message permission name as a string constant.
 */
package io.galvafen.telnetia;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.telnetia.jianyin.permission.JPUSH_MESSAGE";
  }
}
