/*
 * Lets a device expose and replace its array of named switch channels.
 */
package com.quavarel.mobile.sdk.dev;

public interface SwitchKeyAble {
    SwitchKey[] getSwitchKeys();
    void setSwitchKeys(SwitchKey[] switchKeys);
}
