/*
 * Records counting events for Umeng analytics. The nested ID interface supplies event names
 * grouped by feature: login, coin sign-in, withdrawal, eye-protection modes, treasure-box ads,
 * notifications and one-way ad asset errors, each value identical to its field name. Callers pass
 * one of these with a Context to logEvent, which hands both to MobclickAgent.onEvent. logEvent
 * accepts any string, so the listed IDs are a convention rather than a checked set.
 */
package com.android.eyeshield.liet.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟日志
 */
public class UmengLog {
    /**
     * 计数事件
     */
    public interface ID {
        /**
         * 登录成功
         */
        String LOGIN_SUCCESS = "LOGIN_SUCCESS";

        /**
         * 金币签到：请求签到
         */
        String SIGN_REQUEST = "SIGN_REQUEST";

        /**
         * 金币签到：签到成功
         */
        String SIGN_SUCCESS = "SIGN_SUCCESS";

        /**
         * 金币签到：签到广告视频加载错误
         */
        String SIGN_AD_ERROR = "SIGN_AD_ERROR";

        /**
         * 金币签到：金币签到入口提示
         */
        String SIGN_HINT = "SIGN_HINT";
        /**
         * 金币签到：金币签到入口点击
         */
        String SIGN_ACVTIVTY = "SIGN_ACVTIVTY";

        /**
         * 提现：请求提现
         */
        String GET_MONEY_REQUEST = "GET_MONEY_REQUEST";

        /**
         * 提现：提现成功
         */
        String GET_MONEY_SUCCESS = "GET_MONEY_SUCCESS";

        /**
         * 基础模式, 护眼方案1点击
         */
        String EYE_MODE_1 = "EYE_MODE_1";

        /**
         * 基础模式, 护眼方案2点击
         */
        String EYE_MODE_2 = "EYE_MODE_2";

        /**
         * 基础模式, 护眼方案3点击
         */
        String EYE_MODE_3 = "EYE_MODE_3";

        /**
         * 高级护眼, 确定设置护眼参数
         */
        String EYE_MODE_4 = "EYE_MODE_4";

        /**
         * 宝箱红包互动
         */
        String TASK_INTER_ACTION = "TASK_INTER_ACTION";
        /**
         * 宝箱单向广告点击
         */
        String TASK_ONEWAY_REWARD = "TASK_ONEWAY_REWARD";
        /**
         * 宝箱锁屏视频广告点击
         */
        String TASK_SCREEN_VIDEO = "TASK_SCREEN_VIDEO";

        /**
         * 基础模式, 主题模式点击
         */
        String EYE_MODE_5 = "EYE_MODE_5";

        /**
         * 推送到app：单向广告资源id为空
         */
        String NOTIFY_APP_AD = "NOTIFY_APP_AD";
        /**
         * 所有的app通知
         */
        String NOTIFY_APP = "NOTIFY_APP";
        /**
         * sign通知
         */
        String NOTIFY_SIGN = "NOTIFY_SIGN";
        /**
         * 状态改变通知
         */
        String NOTIFY_STATE_CHANGE = "NOTIFY_STATE_CHANGE";

        /**
         * 单向广告 图片 素材错误
         */
        String AD_ONE_WAY_IMAGE_ERROR = "AD_ONE_WAY_IMAGE_ERROR";
        /**
         * 单向广告 视频 素材错误
         */
        String AD_ONE_WAY_VIDEO_ERROR = "AD_ONE_WAY_VIDEO_ERROR";
        /**
         * 单向广告 图标 素材错误
         */
        String AD_ONE_WAY_LOGO_ERROR = "AD_ONE_WAY_LOGO_ERROR";

    }

    /**
     * 统计事件
     */
    public static void logEvent(Context context, String eventID){
        // Forwards the event to the SDK with no filtering or null check here. The string value,
        // not the field name, is what gets reported, so editing a constant's value records later
        // events under a different key, while renaming only the field changes nothing that is
        // sent.
        MobclickAgent.onEvent(context, eventID);
    }
}
