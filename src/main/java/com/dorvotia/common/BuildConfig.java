package com.dorvotia.common;

/**
 * 自动生成 {@code BuildConfig} 封装构建环境信息
 * <p>
 * 注意：本文件和目录均编译后自动生成，任何更改都将被覆盖！
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bang.bangwithfriends";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "down";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
