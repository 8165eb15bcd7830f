// Stand-in for Huawei's hms ApiException: the checked error a Huawei Mobile Services call can fail with.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
