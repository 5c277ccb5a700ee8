/*
 * Builds OkHttp request bodies for a server API and stores, in the shared static field
 * BASE_Request_ADDRESS, the address each body is meant for. Each public method first sets that
 * field, then fills a FormBody (or, for file upload, a raw RequestBody) from its arguments, values
 * stored through SharedPreferencesUtils, and the device's location or clock. Because every build
 * replaces the field, it only names the endpoint of the body built most recently, so it has to be
 * read before another builder runs. The health queries all go through getBleData, and the three
 * login entry points go through login; each of those helpers applies one field layout and one set
 * of defaults.
 */
package com.zenbeno.core.http;

import android.annotation.SuppressLint;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.core.bean.AreaItem;
import com.zenbeno.core.bean.BleUploadBean;
import com.zenbeno.core.bean.BloodBean;
import com.zenbeno.core.bean.HeartBean;
import com.zenbeno.core.bean.RemindBean;
import com.zenbeno.core.bean.SettingInfoBean;
import com.zenbeno.core.bean.SleepBean;
import com.zenbeno.core.bean.SosPhoneNumber;
import com.zenbeno.core.bean.SportBean;
import com.zenbeno.core.bean.StepBean;
import com.zenbeno.core.util.DateUtil;
import com.zenbeno.core.util.LogUtil;
import com.zenbeno.core.util.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpParams {

    /**
     * Target address of the most recently built body. Nearly every builder writes it before adding
     * fields; requestWxToken leaves it unchanged when it returns null.
     */
    public static String BASE_Request_ADDRESS;

    /**
     * Relative endpoint names are appended to this root when each body is built. It is not final,
     * so reassigning it changes the address of bodies built afterwards, not of ones already built.
     */
    public static String BASE_URL_ADDRESS = "http://gateway.example:10000/service/litefamily/";

    /**
     * Used as is by uploadFile, with no endpoint name appended.
     */
    public static final String BASE_URL_UPLOADFILE = "http://gateway.example:10100/upload/";

    /**
     * Digits, spaces and colons are not pattern letters, so they print as literal text: every
     * formatted value is the calendar's year-month-day followed by the fixed text " 24:00:00",
     * whatever its time of day. The pattern-only constructor uses the default locale and time
     * zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 24:00:00");

    /********************
     * 是否绑定设备
     */
    public static FormBody getIsBinding(String deviceSn) {
        // The address is set before the body is built, so it already names getIsBinding even if
        // adding a field throws; only deviceSn is sent.
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getIsBinding";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }

    /****************
     * 获取天气信息
     * @param location
     */
    public static FormBody getWeather(Location location) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getWeather";
        FormBody.Builder formBody = new FormBody.Builder();
        // Coordinates are sent as the decimal text from String.valueOf(double), and region is
        // always the constant 1.
        formBody.add("lat", String.valueOf(location.getLatitude()));
        formBody.add("lng", String.valueOf(location.getLongitude()));
        formBody.add("region", String.valueOf(1));
        return formBody.build();
    }

    /**
     * 获取提醒列表
     *
     * @param deviceSn  设备sn码
     * @param startDate 起始时间
     * @param endDate   结束时间
     * @return
     */
    public static FormBody getRemind(String deviceSn, String startDate, String endDate) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getRemind";
        FormBody.Builder formBody = new FormBody.Builder();
        // Concatenating with "" turns a null argument into the text "null" instead of dropping the
        // field, so all three fields are always present.
        formBody.add("deviceSn", "" + deviceSn);
        formBody.add("startDate", "" + startDate);
        formBody.add("endDate", "" + endDate);
        return formBody.build();
    }

    /**
     * 设置提醒
     *
     * @param remindBean 提醒事项
     * @param deviceSn   设备sn码
     */
    public static FormBody setRemind(RemindBean remindBean, String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setRemind";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        // Title and both remind times are copied straight from the bean; type goes through + "" so
        // the field holds its string form.
        formBody.add("title", remindBean.title);
        formBody.add("remindTime", remindBean.remindTime);
        formBody.add("remindTimeUTC", remindBean.remindTimeUTC);
        formBody.add("type", remindBean.type + "");
        return formBody.build();
    }

    /**
     * 删除提醒
     *
     * @param id 删除指定提醒事项Id
     */
    public static FormBody deleteRemind(String id) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "deleteRemind";
        FormBody.Builder formBody = new FormBody.Builder();
        // A null id becomes the text "null" through the + "" concatenation.
        formBody.add("id", id + "");
        return formBody.build();
    }

    /**
     * 获取关联手机列表
     *
     * @param deviceSn
     */
    public static FormBody getGroupUser(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getGroupUser";
        FormBody.Builder formBody = new FormBody.Builder();
        // deviceSn is the only field sent.
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }


    /****************
     * LBS定位报警上传
     *
     * @param deviceSn
     * @param location
     */
    public static FormBody setAlarm(Location location, String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setAlarm";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        // did is the String.valueOf form of the stored value, and the time is the fix's own
        // timestamp, location.getTime(), converted by DateUtil, unlike setGps, which stamps the
        // current clock.
        formBody.add("did", String.valueOf(SharedPreferencesUtils.INSTANCE.getDid()));
        formBody.add("collectDatetime", DateUtil.INSTANCE.getUTCTimeStr(location.getTime()));
        formBody.add("lng", String.valueOf(location.getLongitude()));
        formBody.add("lat", String.valueOf(location.getLatitude()));
        formBody.add("speed", String.valueOf(location.getSpeed()));
        formBody.add("direction", String.valueOf(location.getBearing()));
        // Any provider name other than "network" is reported as "3"; equals is called on
        // getProvider(), so the location must carry a provider name.
        formBody.add("gpsFlag", location.getProvider().equals("network") ? "2" : "3");
        return formBody.build();
    }

    /*********
     * 获取最后一次计步数据
     */
    public static FormBody getLastStep(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getLastStep";
        FormBody.Builder formBody = new FormBody.Builder();
        // Only deviceSn is sent, with no date range.
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }

    /*
     * 上传计步步数数据
     * */
    public static FormBody setStep(String map) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setStep";
        FormBody.Builder formBody = new FormBody.Builder();
        // map is passed through as already-built text with no deviceSn beside it; + "" only
        // matters for null, which becomes "null".
        formBody.add("map", map + "");
        return formBody.build();
    }

    /**
     * 返回指定时间计步数据
     *
     * @param deviceSn  设备唯一标识码 SN
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public static FormBody getStep(String deviceSn, String startDate, String endDate) {
        // Shares its name with the four-argument getStep, which targets getStepChart and takes a
        // Calendar; this one sends explicit start and end strings, with null becoming "null".
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getStep";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        formBody.add("startDate", startDate + "");
        formBody.add("endDate", endDate + "");
        return formBody.build();
    }


    /************
     * 上传文件
     * @param file
     * @return
     */
    public static RequestBody uploadFile(File file) {
        BASE_Request_ADDRESS = null;
        // The file is sent as the whole raw body, tagged image/png whatever its content, to the
        // upload root without a suffix.
        BASE_Request_ADDRESS = BASE_URL_UPLOADFILE;
        return RequestBody.create(MediaType.parse("image/png"), file);
    }

    /**
     * 设置头像路径
     * @param deviceSn
     * @param url
     * @return
     */
    public static FormBody setHeadPic(String deviceSn, String url) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setHeadPic";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        // deviceSn is passed as is, while a null url becomes the text "null".
        formBody.add("url", url + "");
        return formBody.build();
    }

    /*******************
     * 获取设备信息
     */
    public static FormBody getDeviceInfo(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getDeviceInfo";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }

    /*******************
     * 设置手表资料
     */
    public static FormBody setDeviceInfo(SettingInfoBean infoBean) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setDeviceInfo";
        FormBody.Builder formBody = new FormBody.Builder();
        // The serial comes from the stored unique code, not from infoBean.
        formBody.add("deviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        // Null string fields become empty strings, so every field is present; humanSex uses + ""
        // instead and so carries its string form.
        formBody.add("did", infoBean.did == null ? "" : infoBean.did);
        formBody.add("humanName", infoBean.humanName == null ? "" : infoBean.humanName);
        formBody.add("humanSex", infoBean.humanSex + "");
        formBody.add("humanHeight", infoBean.humanHeight == null ? "" : infoBean.humanHeight);
        formBody.add("humanWeight", infoBean.humanWeight == null ? "" : infoBean.humanWeight);
        formBody.add("humanBirthday", infoBean.humanBirthday == null ? "" : infoBean.humanBirthday);
        return formBody.build();
    }

    /********
     * 发送SOS号码保存
     * @param mSosPhoneNumber
     * @return
     */
    public static FormBody setSosNo(SosPhoneNumber mSosPhoneNumber, String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setSosNo";
        FormBody.Builder formBody = new FormBody.Builder();
        // The whole SOS object is logged through its toString before any field is read.
        LogUtil.e(mSosPhoneNumber.toString());
        formBody.add("deviceSn", deviceSn);
        // The three numbers are copied unchanged into slots 1 to 3.
        formBody.add("mobile1", mSosPhoneNumber.mobile1);
        formBody.add("mobile2", mSosPhoneNumber.mobile2);
        formBody.add("mobile3", mSosPhoneNumber.mobile3);
        return formBody.build();
    }


    /********
     * 获取SOS号码
     */
    public static FormBody getSosNo(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getSosNo";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }

    /*****
     * 设置计步目标
     */
    public static FormBody setStepTarget(String target, String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setStepTarget";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        // The caller's target travels under the field name steps, unchanged.
        formBody.add("steps", target);
        return formBody.build();
    }

    /***********
     * 获取计步目标
     */
    public static FormBody getStepTarget(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getStepTarget";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("deviceSn", deviceSn);
        return formBody.build();
    }


    /**
     * gps数据上报
     *
     * @param location
     * @param battery 电量百分比
     * @return
     */
    public static FormBody setGps(Location location, String deviceSn, int battery) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setGps";

        FormBody.Builder builder = new FormBody.Builder();
        // The collection time is the current system clock converted by DateUtil, not
        // location.getTime(), so an older fix is stamped with the moment of sending.
        String utcTimeStr = DateUtil.INSTANCE.getUTCTimeStr(System.currentTimeMillis());
        builder.add("deviceSn", deviceSn);
        builder.add("did", String.valueOf(SharedPreferencesUtils.INSTANCE.getDid()));
        builder.add("collectDatetime", utcTimeStr); // 坐标采集日期
        builder.add("lng", String.valueOf(location.getLongitude()));
        builder.add("lat", String.valueOf(location.getLatitude()));
        builder.add("speed", String.valueOf(location.getSpeed())); //速度
        builder.add("direction", String.valueOf(location.getBearing())); //方向
        // Accuracy in metres is cast to int, which truncates: 12.9 becomes "12".
        builder.add("lbsWifiRange", String.valueOf((int) location.getAccuracy())); //定位精度
        // battery is sent as the caller gives it, without range checks.
        builder.add("battery", String.valueOf(battery));
        builder.add("gpsFlag", location.getProvider().equals("network") ? "2" : "3");//2 代表LBS 3代表GPS
        return builder.build();
    }


    /***********
     * 获取设备token
     * @return
     */
    public static FormBody getDeviceToken(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getDeviceToken";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("deviceSn", deviceSn);
        return builder.build();
    }

    /*************
     * 检测版本更新
     * @return
     */
    public static FormBody getCheckVersion() {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getVersion";
        FormBody.Builder builder = new FormBody.Builder();
        // All three fields are fixed constants, so the body never varies; only BASE_URL_ADDRESS
        // affects where it goes.
        builder.add("os", "android");
        builder.add("isCustomizedApp", "4_0");
        builder.add("app", "1");
        return builder.build();
    }


    /**
     * 上报健康数据（心率、血压、睡眠、计步、运动）
     *
     * @param uploadBean
     * @return
     */
    public static FormBody uploadBleData(BleUploadBean uploadBean) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setHealth";

        // A new Gson instance is created for each call.
        Gson gson = new Gson();
        FormBody.Builder builder = new FormBody.Builder();
        // kedDeviceSn is the stored unique code, while deviceMac takes the bean's getDeviceSn
        // value, so the two identifiers come from different sources.
        builder.add("kedDeviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        builder.add("deviceMac", uploadBean.getDeviceSn());
        // Each list is serialized with an explicit TypeToken so Gson uses the declared element
        // type; the five JSON strings become separate form fields in the order heart, blood,
        // sleep, step, sport.
        String heart = gson.toJson(uploadBean.getHeart(), new TypeToken<List<HeartBean>>() {
        }.getType());

        String blood = gson.toJson(uploadBean.getBlood(), new TypeToken<List<BloodBean>>() {
        }.getType());

        String sleep = gson.toJson(uploadBean.getSleep(), new TypeToken<List<SleepBean>>() {
        }.getType());

        String step = gson.toJson(uploadBean.getStep(), new TypeToken<List<StepBean>>() {
        }.getType());

        String sport = gson.toJson(uploadBean.getSport(), new TypeToken<List<SportBean>>() {
        }.getType());

        builder.add("heart", heart);
        builder.add("blood", blood);
        builder.add("sleep", sleep);
        builder.add("step", step);
        builder.add("sport", sport);
        return builder.build();
    }


    /**
     * 请求设备数据 血氧 体温 没有用此接口
     *
     * @param deviceSn
     * @param deviceMac
     * @param calendar
     * @return
     */
    public static FormBody getHealth(String deviceSn, String deviceMac, Calendar calendar) {
        // Both identifiers are logged before delegating; the empty type means getBleData adds no
        // type field.
        LogUtil.e("device==" + deviceSn + " deviceMac=" + deviceMac);
        return getBleData("getHealth", deviceSn, deviceMac, calendar, "");
    }

    //获得最新的健康数据
    public static FormBody getHealthV2(String deviceSn, String deviceMac, Calendar calendar) {
        // Same fields as getHealth, but the endpoint is getHealthLast.
        LogUtil.e("device==" + deviceSn + " deviceMac=" + deviceMac);
        return getBleData("getHealthLast", deviceSn, deviceMac, calendar, "");
    }

    /**
     * This and the following wrappers only choose the endpoint name and pass the caller's type
     * through to getBleData.
     */
    public static FormBody getHeart(String deviceSn, String deviceMac, Calendar calendar, String type) {
        return getBleData("getHeart", deviceSn, deviceMac, calendar, type);

    }

    public static FormBody getBlood(String deviceSn, String deviceMac, Calendar calendar, String type) {
        return getBleData("getBlood", deviceSn, deviceMac, calendar, type);

    }

    public static FormBody getSleep(String deviceSn, String deviceMac, Calendar calendar, String type) {
        return getBleData("getSleep", deviceSn, deviceMac, calendar, type);

    }

    /**
     * Shares its name with the three-string getStep but targets getStepChart and derives endTime
     * from the calendar.
     */
    public static FormBody getStep(String deviceSn, String deviceMac, Calendar calendar, String type) {
        return getBleData("getStepChart", deviceSn, deviceMac, calendar, type);

    }

    /**
     * Always passes an empty type, so the body never includes a type field.
     */
    public static FormBody getSport(String deviceSn, String deviceMac, Calendar calendar) {
        return getBleData("getSport", deviceSn, deviceMac, calendar, "");
    }

    /**
     * 血氧
     *
     * @param deviceSn
     * @param deviceMac
     * @param calendar
     * @param type
     * @return
     */
    public static FormBody getOxygen(String deviceSn, String deviceMac, Calendar calendar, String type) {
        // The endpoint name is getSpo, not the method's own name.
        return getBleData("getSpo", deviceSn, deviceMac, calendar, type);
    }

    /**
     * 体温
     *
     * @param deviceSn
     * @param deviceMac
     * @param calendar
     * @param type
     * @return
     */
    public static FormBody getTemperature(String deviceSn, String deviceMac, Calendar calendar, String type) {
        return getBleData("getTemperature", deviceSn, deviceMac, calendar, type);
    }


    /**
     * Fields are added in the order deviceMac, deviceSn, optional type, endTime. type is added
     * only when non-empty, and TextUtils.isEmpty counts null as empty: passing "" or null gives
     * three fields, passing "1" gives four.
     */
    private static FormBody getBleData(String url, String deviceSn, String deviceMac, Calendar calendar, String type) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + url;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("deviceMac", deviceMac);
        builder.add("deviceSn", deviceSn);
        if (!TextUtils.isEmpty(type)) {
            builder.add("type", type);
        }
        // Because dateFormat appends literal text, two calendars on the same date but at different
        // times produce the same endTime.
        builder.add("endTime", dateFormat.format(calendar.getTime()));

        return builder.build();
    }


    /**
     * Only mobile is sent.
     */
    public static FormBody getVerificationCode(String mobile) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getVerificationCode";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("mobile", mobile);
        return formBody.build();
    }

    /**
     * email and type are passed through unchanged.
     */
    public static FormBody getVerificationCodeEmail(String email, String type) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getVerificationCodeEmail";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("email", email);
        formBody.add("type", type);
        return formBody.build();
    }

    /**
     * loginType "1": mobile and code are sent; email, password and token are left out.
     */
    public static FormBody getLoginBody(String mobile, String code) {
        return login("1", mobile, code, null, null, null);
    }

    /**
     * loginType "2": email and password are sent.
     */
    public static FormBody emailLogin(String email, String password) {
        return login("2", null, null, email, password, null);
    }

    /**
     * loginType "3": only the token is sent, under the name userLoginToken.
     */
    public static FormBody autoLogin(String token) {
        return login("3", null, null, null, null, token);
    }

    /**
     * Each credential is added only when non-empty, so the wrappers' null arguments drop out;
     * autoLogin, for example, yields loginType, userLoginToken, connCountry and unit.
     */
    private static FormBody login(String loginType, String mobile, String code, String email, String password, String token) {

        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "login";

        FormBody.Builder formBody = new FormBody.Builder();

        formBody.add("loginType", loginType);

        if (!TextUtils.isEmpty(mobile))
            formBody.add("mobile", mobile);
        if (!TextUtils.isEmpty(code))
            formBody.add("code", code);
        if (!TextUtils.isEmpty(email))
            formBody.add("email", email);
        if (!TextUtils.isEmpty(password))
            formBody.add("password", password);
        if (!TextUtils.isEmpty(token))
            formBody.add("userLoginToken", token);

        // unit falls back to "0" when no server info is stored, while connCountry is always "CN"
        // here, unlike thirdPartyLogin and bindThirdPartyAcc, which read it from the stored server
        // info.
        AreaItem areaItem = SharedPreferencesUtils.INSTANCE.getServerInfo();
        formBody.add("connCountry", "CN");
        formBody.add("unit", areaItem == null ? "0" : areaItem.getUnit() + "");
        return formBody.build();
    }


    /**
     * Only mobile is sent.
     */
    public static FormBody getLogoutBody(String mobile) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "logout";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("mobile", mobile);
        return formBody.build();
    }


    /**
     * Uses the same two fields as bindDevice and differs only in endpoint; the caller's deviceSn
     * is sent as deviceMac, and kedDeviceSn comes from the stored unique code.
     */
    public static FormBody unbindDevice(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "unbound";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("kedDeviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        formBody.add("deviceMac", deviceSn);
        return formBody.build();
    }


    /**
     * The field layout matches unbindDevice; the endpoint here is bound.
     */
    public static FormBody bindDevice(String deviceSn) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "bound";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("kedDeviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        formBody.add("deviceMac", deviceSn);
        return formBody.build();
    }

    /***
     * @param deviceSn
     * @param content
     * @param dataType 数据类型
     * @return
     */
    public static FormBody updateDeviceLast(String deviceSn, String content, String dataType, String upToTime) {
        // content, type and deviceTime are passed through as the caller gives them, alongside the
        // two device identifiers.
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "updateDeviceLast";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("kedDeviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        formBody.add("deviceMac", deviceSn);
        formBody.add("content", content);//上传的内容json
        formBody.add("type", dataType);//数据类型
        formBody.add("deviceTime", upToTime);//上传的时间

        return formBody.build();
    }


    /**
     * Read counterpart of updateDeviceLast: same identifiers and type field, with no content or
     * time.
     */
    public static FormBody getDeviceLast(String deviceSn, String dataType) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "getDeviceLast";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("kedDeviceSn", SharedPreferencesUtils.INSTANCE.getUniqueCode());
        formBody.add("deviceMac", deviceSn);
        formBody.add("type", dataType);//数据类型
        return formBody.build();
    }

    /**
     * oauthCode is sent as promotion, connCountry is fixed to "CN", and unit comes from the stored
     * server info or "0".
     */
    public static FormBody register(String email, String oauthCode, String password) {
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "register";

        AreaItem areaItem = SharedPreferencesUtils.INSTANCE.getServerInfo();

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("email", email);
        formBody.add("promotion", oauthCode);
        formBody.add("password", password);
        formBody.add("connCountry", "CN");
        formBody.add("unit", areaItem == null ? "0" : areaItem.getUnit() + "");
        return formBody.build();
    }

    /**
     * The same kind of argument that register sends as promotion is sent here as code.
     */
    public static FormBody setPassword(String email, String oauthCode, String password) {
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setPassword";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("email", email);
        formBody.add("code", oauthCode);
        formBody.add("password", password);
        return formBody.build();
    }

    /**
     * Uses an absolute address instead of one under BASE_URL_ADDRESS; simpleName is the default
     * locale's country code, so a US English locale gives "US".
     */
    public static FormBody getConnServer() {
        BASE_Request_ADDRESS = "http://gateway.example:10000/SyncData/RemotingAPI?function=getConnServer";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("simpleName", Locale.getDefault().getCountry());
        return formBody.build();
    }

    /**
     * connCountry comes from the stored server info and defaults to "CN"; no unit field is sent.
     */
    public static FormBody thirdPartyLogin(String openId, String openType) {
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "openUserIsBinding";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("openId", openId);
        formBody.add("openType", openType);
        AreaItem areaItem = SharedPreferencesUtils.INSTANCE.getServerInfo();
        formBody.add("connCountry", areaItem == null ? "CN" : areaItem.getConnCountry());
        return formBody.build();
    }

    /**
     * Optional fields are added only when non-empty, and oauthCode travels as promotion. With no
     * stored server info, connCountry falls back to "CN" and unit to "0".
     */
    public static FormBody bindThirdPartyAcc(String openType, String mobile, String oauthCode, String mail, String password, String openId) {
        BASE_Request_ADDRESS = null;
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "openUserLogin";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("openType", openType);

        if (!TextUtils.isEmpty(mobile))
            formBody.add("mobile", mobile);
        if (!TextUtils.isEmpty(oauthCode))
            formBody.add("promotion", oauthCode);
        if (!TextUtils.isEmpty(mail))
            formBody.add("email", mail);
        if (!TextUtils.isEmpty(password))
            formBody.add("password", password);
        if (!TextUtils.isEmpty(openId))
            formBody.add("openId", openId);

        AreaItem areaItem = SharedPreferencesUtils.INSTANCE.getServerInfo();
        formBody.add("connCountry", areaItem == null ? "CN" : areaItem.getConnCountry());
        formBody.add("unit", areaItem == null ? "0" : areaItem.getUnit() + "");

        return formBody.build();
    }

    /**
     * username and unit are passed through unchanged.
     */
    public static FormBody setUnit(String username, String unit) {
        BASE_Request_ADDRESS = BASE_URL_ADDRESS + "setUnit";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("username", username);
        formBody.add("unit", unit);
        return formBody.build();
    }

    /**
     * Returns null without touching BASE_Request_ADDRESS when any argument is null or empty, so a
     * null result has to be checked and the address then still names the previous request.
     * Otherwise it targets an external OAuth token endpoint with grant_type fixed to
     * authorization_code.
     */
    public static FormBody requestWxToken(String appId, String secret, String code) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(code)) return null;
        BASE_Request_ADDRESS = "https://api.weixin.qq.com/sns/oauth2/access_token";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("appid", appId);
        formBody.add("secret", secret);
        formBody.add("code", code);
        formBody.add("grant_type", "authorization_code");
        return formBody.build();
    }

    /**
     * Uses an absolute address outside BASE_URL_ADDRESS; function, page_code and isCustomizedApp
     * are constants, and only simpleName varies with the default locale.
     */
    public static FormBody requestAdvertisement() {
        BASE_Request_ADDRESS = "http://gateway.example:10000/WebApi2d/WebAPIVersion3";
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("function", "getGuidePageAdvertising");
        formBody.add("page_code", "17");
        formBody.add("isCustomizedApp", "0");
        formBody.add("simpleName", Locale.getDefault().getCountry());
        return formBody.build();
    }


}
