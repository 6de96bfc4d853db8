// Stand-in for the mediation ad SDK's RewardItem: not the real SDK; written from this app's
// callers, which only receive it.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
