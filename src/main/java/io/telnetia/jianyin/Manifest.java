package io.telnetia.jianyin;

public final class Manifest {
  /**
   * The permission name uses the com.telnetia.jianyin prefix, the same as APPLICATION_ID.
   */
  public static final class permission {
    /**
     * Permission required to use the MiPush service.
     */
    public static final String MIPUSH_RECEIVE = "com.telnetia.jianyin.permission.MIPUSH_RECEIVE";
  }
}
