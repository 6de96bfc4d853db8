// Stand-in for the ad SDK's AdSlot: not the real SDK; written from this app's callers.
// Used: the express size and the ad count (render size, number of ads loaded), and the user id and
// media extra, which a verified reward video hands to the app's server (see TTRewardVideoAd).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    float width;
    float height;
    int adCount = 1;
    String userId = "";
    String mediaExtra = "";

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            slot.mediaExtra = extra;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
