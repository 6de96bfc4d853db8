// Stand-in for the mediation ad SDK's GMAdOptionUtil: not the real SDK; written from this app's
// callers, which only build the per-network options and pass them to the slot builder.
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {

    public static class Option {
    }

    public static class Builder {
        public Option build() {
            return new Option();
        }
    }

    public static Builder getGMAdSlotBaiduOption() {
        return new Builder();
    }

    public static Builder getGMAdSlotGDTOption() {
        return new Builder();
    }
}
