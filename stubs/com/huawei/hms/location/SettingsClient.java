// Stand-in for Huawei Location Kit's SettingsClient: the project only declares a field of this
// type and calls nothing on it.
package com.huawei.hms.location;

public class SettingsClient {
}
