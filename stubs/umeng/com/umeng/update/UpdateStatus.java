// Stand-in for the Umeng update SDK (a self-update service, not rebuilt): the results of a check.
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
}
