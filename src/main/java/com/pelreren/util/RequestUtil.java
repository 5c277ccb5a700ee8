/*
 * Sends the app's account, binding, alarm, photo, weather and advertisement requests through
 * HttpRequest.INSTANCE.post, with bodies built by HttpParams, and reports the results to callbacks
 * supplied by the caller. In every post callback a code of 0 marks success, and several handlers
 * treat code 200 as a need to log in again and show a dialog. Login-type responses pass through
 * handleLogin, which stores the LoginBean, sets the unit and starts the background service. The
 * shared instance also answers Rong IM user and group lookups, and requestIsBinding leads through
 * requestToken to ChatUtil.connect when the server reports an isBinding of 0 or more.
 */
package com.pelreren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenbeno.bracelet.util.HealthSP;
import com.zenbeno.core.R;
import com.zenbeno.core.bean.AdvertisementBean;
import com.zenbeno.core.bean.AreaBean;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.bean.LoginBean;
import com.zenbeno.core.bean.SettingInfoBean;
import com.zenbeno.core.bean.WeatherBean;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.interfaces.ICallBackResult;
import com.zenbeno.core.util.ResourcesUtil;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.StartServiceUtil;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider {
    /**
     * Holds the shared instance; it stays null until the first getSingleRequest call creates it.
     */
    private static RequestUtil request;


    /**
     * Private, so instances come only from getSingleRequest.
     */
    private RequestUtil() {
    }

    public static RequestUtil getSingleRequest() {
        if (request == null) request = new RequestUtil();
        return request;
    }

    public void getVerificationCode(final Context context, final String phone, final Function1<Boolean, Unit> updateUi) {
        FormBody params = HttpParams.getVerificationCode(phone);
        HttpRequest.INSTANCE.post(params, false, new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer code, String result) {
                // updateUi gets true only for code 0. Unlike getVerificationCodeEmail, the server
                // text is toasted here only on success.
                updateUi.invoke(code == 0);
                if (code != 0) return null;
                ToastUtil.show(context, result);
                return null;
            }
        });

    }

    //获取邮箱或者手机验证码
    public void getVerificationCodeEmail(final Context context, String strPhone, boolean isRegister, boolean isCode, Function1<Boolean, Unit> updateUi) {

        FormBody params;
        // isCode picks the e-mailed code request ("0" to register, "1" to reset the password);
        // otherwise the plain phone request is sent and isRegister is ignored.
        if (isCode) {
            params = HttpParams.getVerificationCodeEmail(strPhone, isRegister ? "0" : "1");
        } else {
            params = HttpParams.getVerificationCode(strPhone);
        }
        // On failure the server text is toasted, and updateUi still gets false first.
        HttpRequest.INSTANCE.post(params, false, (code, result) -> {
            updateUi.invoke(code == 0);
            if (code != 0)
                ToastUtil.show(context, result);
            return null;
        });
    }

    /**
     * On code 0 the response is stored by handleLogin and updateUi gets (true, info.isExist());
     * otherwise it gets (false, server text).
     */
    public void loginKed(String phone, String password, Function2<Boolean, String, Unit> updateUi) {

        FormBody loginBody = HttpParams.getLoginBody(phone, password);
        HttpRequest.INSTANCE.post(loginBody, false, (code, result) -> {
            LoginBean info = handleLogin(code, result);
            updateUi.invoke(code == 0, code == 0 ? info.isExist() : result);
            return null;
        });
    }

    /**
     * Same flow as loginKed, with the e-mail login body.
     */
    public void emailLogin(String email, String password, Function2<Boolean, String, Unit> updateUi) {
        FormBody loginBody = HttpParams.emailLogin(email, password);
        HttpRequest.INSTANCE.post(loginBody, false, (code, result) -> {
            LoginBean info = handleLogin(code, result);
            updateUi.invoke(code == 0, code == 0 ? info.isExist() : result);
            return null;
        });

    }

    public void thirdLogin(String thirdId, String platform, Function2<Boolean, String, Unit> updateUi) {
        final FormBody requestBody = HttpParams.thirdPartyLogin(thirdId, platform);
        HttpRequest.INSTANCE.post(requestBody, false, (code, result) -> {
            LoginBean info = handleLogin(code, result);
            // A non-zero code or empty body makes handleLogin return null; updateUi then gets
            // false with the server text.
            if (info == null) {
                updateUi.invoke(false, result);
                return null;
            }
            // A binding flag other than "1" still reports false but carries isExist when code is
            // 0, so callers cannot read false here as a failed request.
            if (TextUtils.equals("1", info.isBinding()))
                updateUi.invoke(true, result);
            else
                updateUi.invoke(false, code == 0 ? info.isExist() : result);
            return null;
        });
    }

    public void autoLogin(String token, Function2<Boolean, String, Unit> updateUi) {
        // An empty token ends at once with (false, "") and no request is sent.
        if (token.isEmpty()) {
            updateUi.invoke(false, "");
            return;
        }
        FormBody params = HttpParams.autoLogin(token);
        HttpRequest.INSTANCE.post(params, false, (code, result) -> {
            // The returned bean is ignored, but a successful response is still saved and the
            // service is started as a side effect.
            handleLogin(code, result);
            updateUi.invoke(code == 0, result);
            return null;
        });
    }

    /**
     * Returns null on a non-zero code, an empty body or a null Gson result, and only then skips
     * the save. Otherwise the bean is stored, its unit goes into HealthSP, and the service is
     * started before the bean is returned.
     */
    private LoginBean handleLogin(int code, String result) {
        if (code != 0 || TextUtils.isEmpty(result)) return null;
        LoginBean info = new Gson().fromJson(result, LoginBean.class);
        if (info == null) return null;
        SharedPreferencesUtils.INSTANCE.saveLoginInfo(info);
        HealthSP.INSTANCE.setUserUnit(info.getUnit());
        //开启服务
        StartServiceUtil.getSingleServiceUtil(AppUtil.context()).starService(AppUtil.context());
        return info;
    }

    public void register(@NonNull String email, @NonNull String oauthCode, @NonNull String password, Function2<Boolean, String, Unit> updateUi) {
        final FormBody registerBody = HttpParams.register(email, oauthCode, password);
        HttpRequest.INSTANCE.post(registerBody, false, (status, result) -> {
            // A successful registration response is treated as a login and stored the same way.
            handleLogin(status, result);
            updateUi.invoke(status == 0, result);
            return null;
        });
    }

    //重置密码
    public void resetPwd(@NonNull String email, @NonNull String oauthCode, @NonNull String password, Function2<Boolean, String, Unit> updateUi) {
        // No handleLogin call here, so the stored login data is left as it was.
        final FormBody body = HttpParams.setPassword(email, oauthCode, password);
        HttpRequest.INSTANCE.post(body, false, (status, result) -> {
            updateUi.invoke(status == 0, result);
            return null;
        });
    }

    //第三方登陆
    //绑定手机号管理那个
    public void bindOldEmailPhoneAccount(String userName, String pwd, String openId, String platform, Function2<Boolean, String, Unit> updateUi) {
        // Phone and verification code are passed as null, so the existing account is identified
        // only by userName and pwd.
        FormBody body = HttpParams.bindThirdPartyAcc(platform, null, null, userName, pwd, openId);
        HttpRequest.INSTANCE.post(body, false, (status, result) -> {
            handleLogin(status, result);
            updateUi.invoke(status == 0, result);
            return null;
        });
    }

    //绑定邮箱或者新号码
    public void bindNewEmailAccount(String phone, String email, String oauthCode, String password, String openId, String platform, Function2<Boolean, String, Unit> updateUi) {
        // Unlike bindOldEmailPhoneAccount, a phone and verification code are sent, and on success
        // updateUi gets isExist in place of the raw text.
        FormBody body = HttpParams.bindThirdPartyAcc(platform, phone, oauthCode, email, password, openId);
        HttpRequest.INSTANCE.post(body, false, (status, result) -> {
            LoginBean info = handleLogin(status, result);
            updateUi.invoke(status == 0, status == 0 ? info.isExist() : result);
            return null;
        });
    }


    public void getServerList(Function1<AreaBean, Unit> handleState) {
        Log.e("TAG", "HttpParams.getConnServer()=" + HttpParams.getConnServer());

        HttpRequest.INSTANCE.post(HttpParams.getConnServer(), false, (code, result) -> {
            if (code != 0 || result == null) {
                // handleState gets null on failure, and when parsing throws.
                handleState.invoke(null);
            } else {
                try {
                    handleState.invoke((new Gson()).fromJson(result, AreaBean.class));
                } catch (Exception e) {
                    handleState.invoke(null);
                }
            }
            return null;
        });
    }

    //切换单位
    public void updateUnit(String unit, String uniqueCode, Function2<Boolean, String, Unit> updateUi) {
        // Only the server outcome is reported; the locally stored unit is written in handleLogin,
        // not here.
        HttpRequest.INSTANCE.post(HttpParams.setUnit(unit, uniqueCode), false, (code, result) -> {
            updateUi.invoke(code == 0, result);
            return null;
        });
    }

    /**
     * Starts the activity in a new task, then posts EventInfo(type) on the event bus so that
     * listeners learn which flow was opened.
     */
    private void goIntent(Activity activity, Class activityRegister, int type) {
        Intent intent = new Intent(activity, activityRegister);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        EventBus.getDefault().post(new EventInfo(type));
    }

    public void requestIsBinding(final Context context) {
        FormBody body = HttpParams.getIsBinding(Utils.getUniqueCode());
        HttpRequest.INSTANCE.post(body, false, (code, result) -> {
            if (code == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // isBinding is read as text and parsed, so a value such as "3" becomes did 3
                    // and leads to requestToken, while "-1" leads to the logout branch.
                    int did = Integer.valueOf(object.get("isBinding").toString());
                    SharedPreferencesUtils.INSTANCE.setDid(did);
                    if (did >= 0) {
                        //登录融云
                        requestToken(context);
                    } else {
                        //用户与融云断开连接
                        if (RongIM.getInstance().getCurrentConnectionStatus().getValue() == 0) {
                            RongIM.getInstance().logout();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (code == 200) {
                // Code 200 shows the log-in-again dialog; any other non-zero code is ignored.
                new ShowDialogUtil().showDialog(context, ResourcesUtil.getString(AppUtil.context(), R.string.again_login));
            }
            return null;
        });
    }

    //登录融云
    public void requestToken(Context context) {
        // Both providers are registered before connecting, so the lookups answered by this class
        // are in place when the connection comes up.
        RongIM.setUserInfoProvider(this, true);

        RongIM.setGroupInfoProvider(this, true);
        //连接融云
        ChatUtil.connect(context.getApplicationInfo(), context.getApplicationContext());

    }

    //发送报警
    public void uploadSOS_GPS(final Context context, Location location) {
        FormBody params = HttpParams.setAlarm(location, Utils.getUniqueCode());
        HttpRequest.INSTANCE.post(params, false, (code, result) -> {
            if (code != 0) {
                // Code 200 shows the log-in-again dialog and still toasts the server text after
                // it.
                if (code == 200) {
                    new ShowDialogUtil().showDialog(context, ResourcesUtil.getString(AppUtil.context(), R.string.again_login));
                }
                ToastUtil.show(context, result);
                return null;
            }
            ToastUtil.show(context, R.string.send_sos_succeed);
            return null;
        });
    }

    public void uploadPhoto(final Context context, File file, SettingInfoBean setBean) {
        HttpRequest.INSTANCE.uploadFile(file, Utils.getUniqueCode(), (code, result) -> {
            if (code != 0) {
                if (code == 200) {
                    new ShowDialogUtil().showDialog(context, ResourcesUtil.getString(AppUtil.context(), R.string.again_login));
                }
                ToastUtil.show(context, result);
                return null;
            }
            // The local file is deleted on success before the response is parsed, so it is gone
            // even if parsing fails.
            file.delete();
            try {
                JSONArray array = new JSONArray(result);
                int size = array.length();
                if (size < 1) return null;
                // The URL is taken from the last array element; for a two-entry array that is
                // index 1. An empty array stops here.
                JSONObject object = (JSONObject) array.get(size - 1);
                String url = (String) object.get("url");
                if (!TextUtils.isEmpty(url))
                    requestSettingPhoto(context, url, setBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        });
    }


    private void requestSettingPhoto(final Context context, String photoUrl, SettingInfoBean setBean) {
        // Empty URLs are already filtered by uploadPhoto, but this check also covers any other
        // caller.
        if (TextUtils.isEmpty(photoUrl)) return;

        final FormBody body = HttpParams.setHeadPic(Utils.getUniqueCode(), photoUrl);

        HttpRequest.INSTANCE.post(body, false, (code, result) -> {
            if (code != 0) {
                ToastUtil.show(context, result);
                return null;
            }
            // On success the URL is stored, written into the caller's setBean, and that same bean
            // is posted as EventInfo(1, setBean).
            SharedPreferencesUtils.INSTANCE.setPhotoUrl(photoUrl);
            setBean.headPortrait = photoUrl;
            EventBus.getDefault().post(new EventInfo(1, setBean));
            return null;
        });
    }

    //请求当前位置天气
    public void requestWeather(Context context, ICallBackResult iCallBackResult, ImageView ivWeather) {
        StartServiceUtil serviceUtil = StartServiceUtil.getSingleServiceUtil(context);
        Location location = serviceUtil.getLastLat(context);
        // Without a last known location no request is sent and the failure callback runs at once.
        if (null == location) {
            iCallBackResult.callFailReulst(null);
            return;
        }
        HttpRequest.INSTANCE.post(HttpParams.getWeather(location), false, (code, result) -> {
            if (code != 0) {
                if (code == 200) {
                    new ShowDialogUtil().showDialog(context, ResourcesUtil.getString(AppUtil.context(), R.string.again_login));
                }
                ToastUtil.show(context, result);
                iCallBackResult.callFailReulst(null);
                return null;
            }
            WeatherBean weatherBean = new Gson().fromJson(result, WeatherBean.class);
            if (weatherBean == null) {
                iCallBackResult.callFailReulst(null);
                return null;
            }

            // The callback runs before the image load; a missing or failing img URL leaves the
            // default weather drawable in the view.
            iCallBackResult.callBackResult(weatherBean);

            Glide.with(context)
                    .load(weatherBean.img)
                    .placeholder(R.drawable.defaultweather)
                    .dontAnimate()
                    .error(R.drawable.defaultweather)
                    .into(ivWeather);
            return null;
        });
    }

    @Override
    public Group getGroupInfo(String groupId) {
        // Every group gets the same localized chat title and no portrait, whatever its id.
        return new Group(groupId, AppUtil.context().getResources().getString(R.string.chat_title), null);
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        // The user id doubles as the display name, with no portrait.
        return new UserInfo(userId, userId, null);
    }

    //广告
    public void requestAdvertisement() {

        // Any parse error inside is caught and printed, which leaves the cached list unchanged.
        HttpRequest.INSTANCE.post(HttpParams.requestAdvertisement(), false, (code, result) -> {
            try {
                AdvertisementBean bean = new Gson().fromJson(result, AdvertisementBean.class);
                String JsonStr = SharedPreferencesUtils.INSTANCE.getAdvertisementList();
                // With nothing cached the response is stored as is. With a cached copy it is
                // replaced when the cached time is empty, or when the server time is later; an
                // empty server time keeps the cache.
                if (TextUtils.isEmpty(JsonStr)) {
                    SharedPreferencesUtils.INSTANCE.setAdvertisementList(result);
                } else {
                    AdvertisementBean beanSP = new Gson().fromJson(JsonStr, AdvertisementBean.class);
                    String spTime = beanSP.getUpdateTime();
                    String ServerTime = bean.getUpdateTime();
                    if (TextUtils.isEmpty(spTime)) {
                        SharedPreferencesUtils.INSTANCE.setAdvertisementList(result);
                    } else if (!TextUtils.isEmpty(ServerTime)) {
                        if (timeUpdate(spTime, ServerTime))
                            SharedPreferencesUtils.INSTANCE.setAdvertisementList(result);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * Both strings are parsed with the same pattern and compared in whole seconds. For example, a
     * server time one second after the cached time returns true, and equal times return false.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean timeUpdate(String spTime, String serverTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition spPos = new ParsePosition(0);
        // Parsing with a ParsePosition reads the leading matching part and ignores any trailing
        // text.
        long spLong = sdf.parse(spTime, spPos).getTime() / 1000;

        ParsePosition serverPos = new ParsePosition(0);
        long serverLong = sdf.parse(serverTime, serverPos).getTime() / 1000;
        if (serverLong > spLong)
            return true;
        else
            return false;
    }

    /**
     * The body is empty, so calling it sends no request and never invokes updateUi.
     */
    public void getServerConnByUserKed(String userKed, String ID_KED, String WATCH_KED, Function2<Boolean, String, Unit> updateUi) {
    }
}
