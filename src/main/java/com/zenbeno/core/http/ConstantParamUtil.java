/*
 * Gathers fixed String values under named constants, so other code can refer to one shared name
 * instead of repeating a literal. It keeps no state and has no methods. Every field is static and
 * final, so a value can be read without creating an instance. Most values equal their field names,
 * but lng, lat, login and setHealth do not, so callers must rely on the field's value rather than
 * its name.
 */
package com.zenbeno.core.http;

/**
 * Each field is a compile-time constant String, so Java copies its value into any code that reads
 * it; after changing a value, that code must be recompiled too.
 */
public class ConstantParamUtil {
    //第三方登录是否绑定
    public static final String openUserIsBinding ="openUserIsBinding";
    //第三方登录
    public static final String openUserLogin = "openUserLogin";
    public static final String isCustomizedApp="isCustomizedApp";
    /**
     * 数据上传
     */
    //当前时间标记
    public static final String collectDatetime="collectDatetime";
    //gps信号标记
    public static final String gpsFlag  = "gpsFlag";
    public static final String did="did";
    //获取连接服务器
    public static final String getConnServer="getConnServer";
    /**
     * remindTime and remindTimeUTC hold different values that differ only by the UTC suffix, so
     * each must be taken from its own field.
     */
    public static final String  remindTime="remindTime";
    public static final String  remindTimeUTC="remindTimeUTC";
    //平台
    public static final String app = "app";
    //连接国家
    public static final String connCountry = "connCountry";
    //绑定
    public static final String bound ="bound";
    //解绑
    public static final String unbound="unbound";
    /**
    * 写死常量
    * */
    public static final String Lng_pararm = "lng";
    /**
     * Like Lng_pararm, this field's value is a short form ("lat") rather than the field name.
     */
    public static final String Lat_pararm  = "lat";



    /**
     * 上传蓝牙数据
     */
    public static final String uploadBleData = "setHealth";
    /**
     * 上传文件
     */
    public static final String uploadFile = "uploadFile";
    /**
     * 登陆
     */
    public static final String getLogin = "login";


    //电话号码码表
    public static final String mobile1 = "mobile1";
    /**
     * mobile1 to mobile3 are separate numbered values, and mobile further down is a fourth,
     * unnumbered one.
     */
    public static final String mobile2 = "mobile2";
    public static final String mobile3 = "mobile3";

    //登出
    public static final String logout = "logout";
    //注册
    public static final String register  = "register";
    /**
     * 获得验证码，邮箱验证码
     * */
    public static final String getVerificationCode  = "getVerificationCode";
    /**
     * This value is written out in full rather than built from getVerificationCode, so changing
     * one leaves the other as it is.
     */
    public static final String getVerificationCodeEmail = "getVerificationCodeEmail";
    /**
     * 修改密码
     * */
    public static final String setPassword ="setPassword";



    //token
    public static final String userLoginToken = "userLoginToken";
    /**
     * deviceMac through region are plain keys whose values match their names.
     */
    public static final String deviceMac = "deviceMac";
    public static final String code = "code";
    public static final String username = "username";
    public static final String mobile = "mobile";
    public static final String region = "region";

    public static final String speed = "speed";
    /**
     * step differs from steps and humanStep below by only a few letters, and the three values are
     * distinct.
     */
    public static final String step = "step";

    public static final String battery  = "battery";
    public static final String os = "os";
    public static final String timezone = "timezone";
    public static final String humanStep  = "humanStep";
    /**
     * startDate and endDate are a pair of keys with matching values.
     */
    public static final String startDate  ="startDate";
    public static final String endDate  = "endDate";

    public static final String steps  = "steps";
    public static final String id = "id";
    public static final String url  ="url";
    public static final String title  = "title";
    public static final String  content = "content";
    public static final String type = "type";

    public static final String direction = "direction";
    public static final String name  = "name";
    /**
     * humanName through humanFeature share the human prefix in both name and value.
     */
    public static final String humanName  = "humanName";
    public static final String humanSex  = "humanSex";
    public static final String humanWeight = "humanWeight";
    public static final String humanHeight  = "humanHeight";
    public static final String humanBirthday = "humanBirthday";
    public static final String humanFeature = "humanFeature";
    /**
     * deleteRemind matches the pattern of getRemind and setRemind further down.
     */
    public static final String deleteRemind  = "deleteRemind";
    public static final String createDate = "createDate";
    public static final String deviceSn  = "deviceSn";
    public static final String deviceTime  = "deviceTime";
    /**
     * kedDeviceSn holds a different value from deviceSn, so the two cannot stand in for each
     * other.
     */
    public static final String kedDeviceSn  = "kedDeviceSn";
    //设置手表的运动目标
    public static final String setStepTarget   = "setStepTarget";
    //获取步数目标
    public static final String getStepTarget  ="getStepTarget";
    //获取手表运动步数和步数目标
    public static final String getStep ="getStep";
    //获取版本号
    public static final String getVersion ="getVersion";

    //文件地址
    public static final String file  = "file";
    //查找手表
    public static final String getDeviceLast  = "getDeviceLast";
    //天气
    public static final String getWeather   = "getWeather";
    //设置公英制
    public static final String setUnit ="setUnit";
    //查询当前账号绑定状态
    public static final String getIsBinding = "getIsBinding";
    //查询当前设备与服务器绑定状态
    public static final String getDeviceToken  ="getDeviceToken";

 //设置步数
    public static final String setStep  = "setStep";
    //推送最终步数
    public static final String getLastStep = "getLastStep";
    //设置GPS上传频率
    public static final String setGps  = "setGps";
    //蓝牙命令取消基站和Wi-Fi的采集
    public static final String lbsWifiRange ="lbsWifiRange";
    //查询 设备信息
    public static final String getDeviceInfo="getDeviceInfo";
//设置闹钟
    public static final String setAlarm  ="setAlarm";
    //设置SOS
    public static final String setSosNo = "setSosNo";
    //查询SOS
    public static final String getSosNo  = "getSosNo";
    //查询提醒
    public static final String getRemind = "getRemind";
    //设置提醒
    public static final String setRemind = "setRemind";
    //设置设备信息
    public static final String setDeviceInfo  = "setDeviceInfo";

//设置头像
    public static final String setHeadPic="setHeadPic";
    public static final String getGroupUser  = "getGroupUser";
    /**
     * updateDeviceLast and getDeviceLast share the DeviceLast part, but their values differ by
     * prefix.
     */
    public static final String updateDeviceLast  = "updateDeviceLast";
}
