/*
 * Holds app-wide state for a screen filter: the filter colour, its strength, a dimming level and
 * the bottom navigation height, with most of these persisted through Utils key-value storage. It
 * also runs the account flows over HTTP. A single instance is created lazily by getManager from
 * the first Context passed in; the constructor resolves the colour resources and restores stored
 * progress values. There are two login paths: a WeChat OAuth code exchange (getWXAccessToken, then
 * getUserInfo) and a server account looked up by a stored "sign_user_id", which the task and cash
 * requests need. Network results are written into the shared fields isLogin and signUserInfo and
 * fanned out to every registered LoginListener.
 */
package com.android.eyeshield.liet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Constant;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.UmengLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.SignUserInfo;
import com.android.eyeshield.liet.data.UserInfo;
import com.android.eyeshield.liet.http.HttpManager;
import com.android.eyeshield.liet.http.HttpRequester;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EyeProtectManager {
    private static final String TAG = "EyeProtectManager";
    /**
     * Storage key for the persisted mode colour; it is an instance field even though its value
     * never changes.
     */
    private final String STORAGE_MODE_COLOR = "STORAGE_MODE_COLOR";
    /**
     * Lazily created single instance; only getManager assigns it.
     */
    private static EyeProtectManager eyeProtectManager;
    /**
     * Colour the filter currently uses. It starts as ffBlue and changes only through the setters
     * below; it is not persisted, and storageEyeProtectModeColor keeps its own stored value.
     */
    private int currentColor;

    /**
     * Storage key for the bottom navigation height; it is public so other code can use the same
     * key.
     */
    public static final String BOTTOM_HEIGHT_TAG = "bottom_height";

    private MainListener mainListener;
    /**
     * These two flags record whether the filter and dimming overlays are attached. Callers
     * maintain them through the setters; nothing here checks them.
     */
    private boolean isAddEyeProtectView = false;
    private boolean isAddDarknessView = false;
    private int bottomH = 0;
    /**
     * The initial 50 matters: the constructor calls getStorageEyeProtectProgress, which passes the
     * current field value as the default. On a first launch with nothing stored, the progress
     * therefore comes back as 50. darknessProgress works the same way with 0.
     */
    private int eyeProtectProgress = 50;
    private int darknessProgress = 0;
    private boolean isNeedShowAdOpenAppFromServices = false;
    private boolean isNotifying = false;
    /**
     * Set to true only when the server answers state "0" in getUploadCodeToServer or
     * initLoginWithUserId, and cleared by exitUser. The OAuth profile path never sets it.
     */
    private boolean isLogin = false;
    /**
     * Profile from the OAuth userinfo call; it is replaced only when UserInfo.anylizeData accepts
     * the response.
     */
    private UserInfo userInfo;
    /**
     * Server-side account. Each successful register, user lookup, task sync or cash response
     * replaces it, and exitUser sets it to null.
     */
    private SignUserInfo signUserInfo;
    /**
     * A copy-on-write list, so callbacks that iterate it on network threads work on a snapshot
     * while other code adds or removes listeners.
     */
    private final CopyOnWriteArrayList<LoginListener> loginListener = new CopyOnWriteArrayList<LoginListener>();
    private boolean isReadyToSetAccessiblityPermission = false;

    public boolean isReadyToSetAccessiblityPermission() {
        return isReadyToSetAccessiblityPermission;
    }

    public void setReadyToSetAccessiblityPermission(boolean readyToSetAccessiblityPermission) {
        isReadyToSetAccessiblityPermission = readyToSetAccessiblityPermission;
    }

    /**
     * Private, so instances come only from getManager. The final colour fields must be assigned
     * here. The progress reads work because field initializers run before this body, so their
     * default arguments are 50 and 0.
     */
    private EyeProtectManager(Context context) {
        ffBlue = context.getResources().getColor(R.color.ff_blue);
        ffOut = context.getResources().getColor(R.color.ff_out);
        ffSleep = context.getResources().getColor(R.color.ff_sleep);
        ffNight = context.getResources().getColor(R.color.ff_night);
        ffGame = context.getResources().getColor(R.color.ff_game);
        currentColor = ffBlue;
        eyeProtectProgress = getStorageEyeProtectProgress(context);
        darknessProgress = getStorageScreenDarknessProgress(context);
        // Utils.get returns an Object, which is cast to int; a missing key yields 0.
        bottomH = (int) Utils.get(context, BOTTOM_HEIGHT_TAG, 0);
    }

    public boolean isNeedShowAdOpenAppFromServices() {
        return isNeedShowAdOpenAppFromServices;
    }

    public void setNeedShowAdOpenAppFromServices(boolean needShowAdOpenAppFromServices) {
        isNeedShowAdOpenAppFromServices = needShowAdOpenAppFromServices;
    }


    public boolean getLoginState(){
        return this.isLogin;
    }

    /**
     * Scans every installed package for an exact package-name match. It returns false when the
     * list is null or nothing matches, and the cost grows with the number of installed apps.
     */
    public static boolean hasWeiXinApp(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public SignUserInfo getSignUserInfo() {
        return signUserInfo;
    }

    public boolean isNotifying() {
        return isNotifying;
    }

    public void setNotifying(boolean notifying) {
        isNotifying = notifying;
    }

    // Lock in class
    synchronized public static EyeProtectManager getManager(Context context) {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance. The Context is used only on that first call; contexts passed later are
        // ignored.
        if (eyeProtectManager == null) {
            eyeProtectManager = new EyeProtectManager(context);
        }
        return eyeProtectManager;
    }

    /**
     * Persists the mode colour without touching currentColor; the two are kept separately.
     */
    public void storageEyeProtectModeColor(Context context,int color){
        Utils.put(context,STORAGE_MODE_COLOR,color);
    }

    public int getEyeProtectModeColor(Context context){
        // Falls back to ffBlue when no colour has been stored yet.
        return (Integer)Utils.get(context, STORAGE_MODE_COLOR,ffBlue);
    }


    public int getBottomNavH() {
        return bottomH;
    }

    /**
     * Updates both the field and storage, so the constructor restores this value on the next
     * launch.
     */
    public void setBottomNavH(Context context,int bottomH) {
        this.bottomH = bottomH;
        Utils.put(context,BOTTOM_HEIGHT_TAG,bottomH);
    }


    /**
     * Resolved once from resources in the constructor. The FF_* index constants select among these
     * five colours.
     */
    private final int ffBlue;
    private final int ffOut;
    private final int ffSleep;
    private final int ffNight;
    private final int ffGame;

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    /**
     * Maps an FF_* index to a colour and makes it current. Any other value, for example 7 or -1,
     * falls back to ffBlue.
     */
    public void setCurrentColorByIndex(int i){
        switch (i){
            case FF_BLUE:
                currentColor = ffBlue;
                break;
            case FF_OUT:
                currentColor = ffOut;
                break;
            case FF_SLEEP:
                currentColor = ffSleep;
                break;
            case FF_NIGHT:
                currentColor = ffNight;
                break;
            case FF_GAME:
                currentColor = ffGame;
                break;
                default:
                    currentColor = ffBlue;
        }
    }

    public void setCurrentColorToDefault(){
        currentColor = ffBlue;
    }

    /**
     * Same index-to-colour mapping as setCurrentColorByIndex, with the same ffBlue fallback, but
     * it only returns the colour and changes no state.
     */
    public int getColorByNum(int num) {
        int color;
        switch (num) {
            case FF_BLUE:
                color = ffBlue;
                break;
            case FF_OUT:
                color = ffOut;
                break;
            case FF_SLEEP:
                color = ffSleep;
                break;
            case FF_NIGHT:
                color = ffNight;
                break;
            case FF_GAME:
                color = ffGame;
                break;
            default:
                color = ffBlue;
                break;
        }
        return color;
    }

    public int getEyeProtectProgress() {
        return eyeProtectProgress;
    }

    public int getDarknessProgress() {
        return darknessProgress;
    }

    /**
     * Writes memory and storage together, so getDarknessProgress and later launches agree.
     */
    public void storageScreenDarknessProgress(Context context,int progress) {
        this.darknessProgress = progress;
        Utils.put(context,STORAGE_DARKNESS_PROGRESS,progress);
    }

    public int getStorageScreenDarknessProgress(Context context){
        // The default is the current in-memory value, so a missing key returns whatever the field
        // holds (0 during construction).
        return (Integer)Utils.get(context, STORAGE_DARKNESS_PROGRESS,darknessProgress);
    }


    public void storageEyeProtectProgress(Context context,int eyeProtectProgress) {
        this.eyeProtectProgress = eyeProtectProgress;
        Utils.put(context,STORAGE_EYE_PROTECT_PROGRESS,eyeProtectProgress);
    }

    /**
     * Like the darkness read: with nothing stored, it returns the field value, which is 50 at
     * construction.
     */
    public int getStorageEyeProtectProgress(Context context){
        return (Integer)Utils.get(context,STORAGE_EYE_PROTECT_PROGRESS,eyeProtectProgress);
    }
    private static final String STORAGE_EYE_PROTECT_PROGRESS = "STORAGE_EYE_PROTECT_PROGRESS";
    /**
     * Share of the alpha range that progress controls. With 0.8, the alpha never drops below 0.2.
     */
    public static final float EYE_CHANGE_AREA = 0.8f;

    private static final String STORAGE_DARKNESS_PROGRESS = "STORAGE_DARKNESS_PROGRESS";
    public static final float DARKNESS_CHANGE_AREA = 1.0f;

    /**
     * Linear map from progress to alpha, ranging over [1 - changeArea, 1] for progress 0 to 100.
     * With EYE_CHANGE_AREA and progress 50: 0.2 + 0.5 * 0.8 = 0.6. With DARKNESS_CHANGE_AREA 1.0,
     * progress 0 gives 0 and 100 gives 1. Progress outside 0 to 100 is not clamped, so for example
     * 120 with 0.8 gives 1.16.
     */
    public float changeProgressToAlpha(int progress, float changeArea) {
        return (1 - changeArea) + progress / 100f * changeArea;
    }

    /**
     * Indices accepted by setCurrentColorByIndex and getColorByNum. Values outside 0 to 4 select
     * ffBlue.
     */
    public static final int FF_BLUE = 0;
    public static final int FF_OUT = 1;
    public static final int FF_SLEEP = 2;
    public static final int FF_NIGHT = 3;
    public static final int FF_GAME  = 4;

    public boolean isAddEyeProtectView() {
        return isAddEyeProtectView;
    }

    public void setAddEyeProtectView(boolean addEyeProtectView) {
        isAddEyeProtectView = addEyeProtectView;
    }

    public boolean isAddDarknessView() {
        return isAddDarknessView;
    }

    public void setAddDarknessView(boolean addDarknessView) {
        isAddDarknessView = addDarknessView;
    }

    /**
     * Compares the stored day string with today's string from DateUtils.getYMD(0). It returns
     * false only after setShowSignHintTodayFalse has stored the same day's string.
     */
    public boolean shouldShowSignHintToday(Context context) {
        String temp = (String) Utils.get(context,"shouldShowSignHintToday","");
        return !DateUtils.getYMD(0).equals(temp);
    }

    public void setShowSignHintTodayFalse(Context context){
        Utils.put(context,"shouldShowSignHintToday",DateUtils.getYMD(0));
    }

    /**
     * Sends the OAuth code to the app server to register or sign in. The code goes both in the
     * query string and in the JSON body. The package-name check switches the endpoint for the
     * ".mi" build.
     */
    public void getUploadCodeToServer(Context context,String code){
        Map<String,Object> mapPostBody = new HashMap<>();
        mapPostBody.put("code",code);
        String url = "https://www.service-host.example/eyeprotect/main/register?code="+code;
        if(context.getPackageName().equals("com.android.eyeshield.mi")){
            url = "https://www.service-host.example/eyeprotect/main/register_xiaomi?code="+code;
        }
        HttpManager.requestJson(context, url, mapPostBody, new HttpRequester.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches listeners through onWXLoginError with the exception
                // message.
                EyeLog.logi("wechat register failed : "+e.getLocalizedMessage());
                e.printStackTrace();
                for (LoginListener l : loginListener) {
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    String str = response.body().string();
                    EyeLog.logi("wechat register content : "+str);
                    JSONObject rootJson = new JSONObject(str);
                    String state = rootJson.getString("state");
                    if(state!=null && state.equals("0")){
                        String data = rootJson.getString("data");
                        SignUserInfo user = new Gson().fromJson(data,SignUserInfo.class);
                        EyeLog.logi("wechat register user data: "+user.toString());
                        isLogin = true;
                        signUserInfo = user;
                        // Persisting the id is what lets getTaskList, syncTaskResult,
                        // initLoginWithUserId and getCarshByUserId work later.
                        storeUserId(context,signUserInfo.getUserId());
                        for (LoginListener l : loginListener) {
                            l.onWXLogin("");
                        }
                    }
                }catch (Exception e){
                    EyeLog.logi("wechat register user exception: ");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns silently, with no callback, for the ".mi" package or when no user id is stored. So
     * for a user who is not signed in, onTaskList never fires.
     */
    public void getTaskList(Context context){
        if(context.getPackageName().equals("com.android.eyeshield.mi")){
            return;
        }
        String userId = (String) Utils.get(context,"sign_user_id","");
        if(TextUtils.isEmpty(userId)){
            return;
        }
        Map<String,Object> mapPostBody = new HashMap<>();
        mapPostBody.put("userId",userId);

        String url = "https://www.service-host.example/eyeprotect/task/getTaskList?userId="+userId;
        HttpManager.requestJson(context, url, mapPostBody, new HttpRequester.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EyeLog.logi("getTaskList failed : "+e.getLocalizedMessage());
                e.printStackTrace();
                for (LoginListener l : loginListener) {
                    // Task-list network failures use the same onWXLoginError callback as login
                    // failures.
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    String str = response.body().string();
                    EyeLog.logi("getTaskList content : "+str);
                    JSONObject rootJson = new JSONObject(str);
                    String state = rootJson.getString("state");
                    if(state!=null && state.equals("0")){
                        String data = rootJson.getString("data");
                        // The TypeToken keeps the generic element type, so Gson builds TaskAdModel
                        // objects instead of untyped maps.
                        List<TaskAdModel> taskModelList = new Gson().fromJson(data,new TypeToken<List<TaskAdModel>>(){}.getType());
                        for (LoginListener l : loginListener) {
                            l.onTaskList(taskModelList);
                        }
                    }
                }catch (Exception e){
                    EyeLog.logi("getTaskList exception: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reports a finished task for the stored user. It has the same early returns as getTaskList,
     * for the ".mi" build and for an empty id.
     */
    public void syncTaskResult(Context context,int taskId){
        if(context.getPackageName().equals("com.android.eyeshield.mi")){
            return;
        }
        String userId = (String) Utils.get(context,"sign_user_id","");
        if(TextUtils.isEmpty(userId)){
            return;
        }
        Map<String,Object> mapPostBody = new HashMap<>();
        mapPostBody.put("userId",userId);
        mapPostBody.put("taskId",taskId);

        String url = "https://www.service-host.example/eyeprotect/task/syncTaskResult?userId="+userId+"&taskId="+taskId;
        HttpManager.requestJson(context, url, mapPostBody, new HttpRequester.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EyeLog.logi("syncTaskResult failed : "+e.getLocalizedMessage());
                e.printStackTrace();
                for (LoginListener l : loginListener) {
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // After this try/catch, the task list is fetched again using the application
                // instance, whether or not the sync succeeded. It is not refetched on a network
                // failure, because onFailure does not do that.
                try{
                    String str = response.body().string();
                    EyeLog.logi("syncTaskResult content : "+str);
                    JSONObject rootJson = new JSONObject(str);
                    String state = rootJson.getString("state");
                    if(state!=null && state.equals("0")){
                        String data = rootJson.getString("data");
                        // "reward" is read from the root object, not from "data". If it is
                        // missing, getString throws, the catch block runs and signUserInfo is left
                        // unchanged.
                        String reward = rootJson.getString("reward");
                        SignUserInfo user = new Gson().fromJson(data,SignUserInfo.class);
                        EyeLog.logi("syncTaskResult user data: "+user.toString());
                        // save field
                        signUserInfo = user;
                        // Each listener first gets onWXLogin("") to refresh the account, then
                        // onSyncTask with the reward text.
                        for (LoginListener l : loginListener) {//任务奖励
                            l.onWXLogin("");
                            l.onSyncTask(reward);
                        }
                    }
                }catch (Exception e){
                    EyeLog.logi("syncTaskResult exception: "+e.getMessage());
                    e.printStackTrace();
                }
                // 重新刷新任务列表
                getTaskList(EyeApplication.getmInstance());
            }
        });
    }

    /**
     * First OAuth step: a GET exchanges the code for an access token and openid, using the app
     * credentials from Constant.WX_LOGIN. On success the pair is stored, listeners get onGetToken,
     * and getUserInfo runs. A JSON error reports onWXLoginError and stops there.
     */
    public void getWXAccessToken(Context ctx, String code) {
        StringBuffer loginUrl = new StringBuffer();
        loginUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=")
                .append(Constant.WX_LOGIN.getWxAppId(ctx))
                .append("&secret=")
                .append(Constant.WX_LOGIN.getWxSecret(ctx))
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");

        Log.d(TAG, "request access token");
        // A new OkHttpClient is built for each call. The callbacks run on OkHttp's background
        // thread, not the main thread.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(loginUrl.toString()).get().build();

        Call call = client.newCall(request);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                for (LoginListener l : loginListener) {
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.d(TAG, "onResponse");

                // Declared outside the try so they stay in scope for getUserInfo. getString throws
                // when a key is missing, and the catch returns, so both are assigned whenever that
                // call is reached.
                String access_token = null;
                String openid = null;
                try {
                    JSONObject jObj = new JSONObject(json);
                    access_token = jObj.getString("access_token");
                    openid = jObj.getString("openid");

                    //保存 access_token 及 openid
                    storeWXAccessAndOpenId(ctx, access_token, openid);

                    for (LoginListener l : loginListener) {
                        l.onGetToken(access_token, openid);
                    }
                } catch (JSONException e) {
                    for (LoginListener l : loginListener) {
                        l.onWXLoginError(e.getMessage());
                    }
                    e.printStackTrace();
                    return;
                }
                getUserInfo(access_token, openid);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Second OAuth step: fetches the profile for a token and openid pair. It is called after the
     * token exchange and by initLoginWithAccessOpenId.
     */
    public void getUserInfo(String accessToken, String openid) {
        StringBuffer loginUrl = new StringBuffer();
        loginUrl.append("https://api.weixin.qq.com/sns/userinfo")
                .append("?access_token=")
                .append(accessToken)
                .append("&openid=")
                .append(openid);

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(loginUrl.toString()).get().build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                for (LoginListener l : loginListener) {
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.d(TAG, "onResponse: " + json);

                // userInfo is replaced only when anylizeData returns true; otherwise the previous
                // profile stays.
                UserInfo info = new UserInfo();
                if (info.anylizeData(json)) {
                    setUserInfo(info);
                }

                // Listeners get the raw response JSON even when parsing failed, so they cannot
                // assume userInfo was updated.
                for (LoginListener l : loginListener) {
                    l.onWXLogin(json);
                }
            }
        });
    }

    /**
     * The "sign_user_id" key is shared with every id-based request here and with exitUser, which
     * writes an empty string to it.
     */
    private void storeUserId(Context context, String userId) {
        Utils.put(context, "sign_user_id", userId);
    }

    /**
     * Read back by initLoginWithAccessOpenId to repeat the profile call on a later launch.
     */
    private void storeWXAccessAndOpenId(Context ctx, String access_token, String openid) {
        Utils.put(ctx, "wx_access", access_token);
        Utils.put(ctx, "wx_openid", openid);
    }

    /**
     * Restores the server session from the stored id. It is skipped when already logged in unless
     * force is true, and does nothing when no id is stored.
     */
    public void initLoginWithUserId(Context context,boolean force){
        if(this.isLogin && !force){
            return;
        }
        String userId = (String) Utils.get(context,"sign_user_id","");
        if(TextUtils.isEmpty(userId)){
            return ;
        }
        Map<String,Object> mapPostBody = new HashMap<>();
        mapPostBody.put("userId",userId);

        String url = "https://www.service-host.example/eyeprotect/main/getUserInfo?userId="+userId;
        HttpManager.requestJson(context, url, mapPostBody, new HttpRequester.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EyeLog.logi("initLoginWithUserId failed : "+e.getLocalizedMessage());
                e.printStackTrace();
                for (LoginListener l : loginListener) {
                    l.onWXLoginError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    String str = response.body().string();
                    EyeLog.logi("initLoginWithUserId content : "+str);
                    JSONObject rootJson = new JSONObject(str);
                    String state = rootJson.getString("state");
                    // On state "0" this mirrors getUploadCodeToServer: it sets the login flag,
                    // replaces the account and stores the returned id.
                    if(state!=null && state.equals("0")){
                        String data = rootJson.getString("data");
                        SignUserInfo user = new Gson().fromJson(data,SignUserInfo.class);
                        EyeLog.logi("initLoginWithUserId user data: "+user.toString());
                        //success save userinfo
                        isLogin = true;
                        signUserInfo = user;
                        storeUserId(context,signUserInfo.getUserId());
                        for (LoginListener l : loginListener) {
                            l.onWXLogin("");
                        }
                    }
                }catch (Exception e){
                    EyeLog.logi("initLoginWithUserId user exception: ");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a cash withdrawal with a form-encoded POST, unlike the JSON requests elsewhere.
     * There is no empty-id check, so whatever is stored is sent. onGetMoneyResult codes: 0
     * success, 1 network failure, 2 state other than "0", 3 exception while reading or parsing.
     */
    public void getCarshByUserId(Context context,String amount,String name,String account){
        // The analytics event is logged before the request, so it counts attempts, not successes.
        UmengLog.logEvent(context,UmengLog.ID.GET_MONEY_REQUEST);
        String userId = (String) Utils.get(context,"sign_user_id","");
        Map<String,Object> mapPostBody = new HashMap<>();
        mapPostBody.put("userId",userId);
        mapPostBody.put("amount",amount);
        mapPostBody.put("account",account);
        mapPostBody.put("name",name);
        String url = "https://www.service-host.example/eyeprotect/main/getCash";
        HttpManager.requestForm(context,url, mapPostBody, new HttpRequester.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EyeLog.logi("getCash failed = "+e.getMessage());
                for (LoginListener l : loginListener) {
                    l.onGetMoneyResult(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    String str = response.body().string();
                    EyeLog.logi("getCashByUserId content : "+str);
                    JSONObject rootJson = new JSONObject(str);
                    String state = rootJson.getString("state");
                    if(state!=null && state.equals("0")){
                        String data = rootJson.getString("data");
                        SignUserInfo user = new Gson().fromJson(data,SignUserInfo.class);
                        EyeLog.logi("getCashByUserId user data: "+user.toString());
                        signUserInfo = user;
                        // Two passes: every listener gets the refreshed account through
                        // onWXLogin("") before any listener gets the success code.
                        for (LoginListener l : loginListener) {
                            l.onWXLogin("");
                        }
                        for (LoginListener l : loginListener) { //成功
                            l.onGetMoneyResult(0);
                        }
                    }else{
                        for (LoginListener l : loginListener) {//失败
                            l.onGetMoneyResult(2);
                        }
                    }
                }catch (Exception e){
                    EyeLog.logi("getCashByUserId user exception: ");
                    e.printStackTrace();
                    for (LoginListener l : loginListener) {//失败
                        l.onGetMoneyResult(3);
                    }
                }
            }
        });
    }

    /**
     * Clearing the stored id makes later id-based calls return early. The stored OAuth token and
     * openid, and userInfo, are not cleared here.
     */
    public void exitUser(Context context){
        Utils.put(context,"sign_user_id","");
        this.isLogin = false;
        this.signUserInfo = null;
        for (LoginListener l : loginListener) {//退出登录
            l.onExit();
        }
    }

    /**
     * Repeats only the profile step with stored credentials. It does nothing if either the token
     * or the openid is empty.
     */
    public void initLoginWithAccessOpenId(Context context) {
        String access_token = (String) Utils.get(context, "wx_access", "");
        String openid = (String) Utils.get(context, "wx_openid", "");
        if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
            getUserInfo(access_token, openid);
        }
    }

    //-----------------------------------------------------Listener Interface Folder----------------------------------------------

    public interface LoginListener{
        /**
         * Receives the raw profile JSON from getUserInfo, or an empty string after a server-side
         * account update.
         */
        void onWXLogin(String userInfo);
        void onWXLoginError(String error);

        /**
         * Called only after the token and openid have been stored and before the profile request
         * starts.
         */
        void onGetToken(String accessToken, String openid);

        void onSyncTask(String msg);

        /**
         * Receives the list parsed from a successful task-list response.
         */
        void onTaskList(List<TaskAdModel> taskModelList); //任务列表

        /**
         * Receives the result codes 0 to 3 set by getCarshByUserId.
         */
        void onGetMoneyResult(int type);

        /**
         * Fired by exitUser after the stored id and account have been cleared.
         */
        void onExit();
    }

    /**
     * Adds a listener rather than replacing one. Duplicates are ignored, so registering the same
     * object twice still gives one callback per event.
     */
    public void setLoginListener(LoginListener loginListener){
        if(!this.loginListener.contains(loginListener)){
            this.loginListener.add(loginListener);
        }
    }

    /**
     * A removal during a dispatch does not affect that dispatch, which iterates its own snapshot.
     */
    public void removeLoginListener(LoginListener loginListener){
        this.loginListener.remove(loginListener);
    }

    /**
     * A single slot, separate from the login listener list.
     */
    public static interface MainListener {void onServiceReady();}
    /**
     * add lisener for main
     * @param listener
     */
    public void setMainListener(MainListener listener) {
        // Replaces any previous listener; passing null clears it.
        mainListener = listener;
    }
    public MainListener getMainListener() {
        return mainListener;
    }
}
