package com.dorvotia.common;

/**
 * 文件内容描述为Manifest.xml的内容合集.<br>
 * 本文件为自动生成，任何更改都将被覆盖！
 */

@SuppressWarnings("unused")
public final class Manifest {

    /**
     * com.dorvotia.common.Manifest.permission
     * 权限限制合集
     *
     * 本代码块为自动生成！！
     */
    public static final class permission {

        /**
         * 権限: {@value}
         *
         * 本代码块为自动生成！！
         */
        public static final String C2D_MESSAGE = "com.bang.bangwithfriends.permission.C2D_MESSAGE";

    }
}
