// Stand-in for the mediation ad SDK's GMSettingConfigCallback: not the real SDK; written from
// this app's callers.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
