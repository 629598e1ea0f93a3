/*
 * Plain mutable holder for device, app, network, locale and location attributes, each with a
 * getter and setter and no logic of its own. When no cached ad exists, AdTracker.showFullAdView
 * builds one from the application context and passes it, with the placement ID, into the object
 * that requests an ad. Every field is tagged with annotation a, and one field also sets b. Fields
 * start as null or zero until a setter runs, so readers must allow for unset values.
 */
package com.netease.leihuo.tracker.meta;

import com.netease.leihuo.tracker.c.a.a;

public class DeviceInfo {

    /**
     * imei carries the annotation with no arguments, unlike the fields further down; imsi is the
     * same.
     */
    @a
    private String imei;

    @a
    private String imsi;

    /**
     * From here on the a string spells the attribute in snake_case and can differ from the Java
     * name, for example pkg_name for packageName, net_op for netOperator and gaid for gaId.
     */
    @a(a = "mac")
    private String mac;

    @a(a = "android_id")
    private String androidId;

    @a(a = "pkg_name")
    private String packageName;

    @a(a = "app_ver")
    private String appVer;

    @a(a = "sdk_ver")
    private String sdkVer;

    @a(a = "sn")
    private String sn;

    /**
     * phoneNumber is the only field in this class that also sets b = true; Event uses the same
     * flag on its constants, id and type.
     */
    @a(a = "phone_number", b = true)
    private String phoneNumber;

    @a(a = "gaid")
    private String gaId;

    @a(a = "idfa")
    private String idfa;

    @a(a = "iccid")
    private String iccId;

    @a(a = "os_name")
    private String osName;

    @a(a = "os_ver")
    private String osVer;

    @a(a = "device_model")
    private String deviceModel;

    @a(a = "net_type")
    private String networkType;

    @a(a = "net_op")
    private String netOperator;

    @a(a = "language")
    private String language;

    @a(a = "country")
    private String country;

    @a(a = "device_cookie")
    private String deviceCookie;

    @a(a = "ipv4")
    private String ipv4;

    @a(a = "ipv6")
    private String ipv6;

    @a(a = "isp")
    private String isp;

    @a(a = "resolution")
    private String resolution;

    /**
     * lat and lng are primitive doubles, so an unset location reads as 0.0 and 0.0 rather than
     * null and looks the same as a real point at those coordinates.
     */
    @a(a = "lat")
    private double lat;

    @a(a = "lng")
    private double lng;

    /**
     * isAdult is an int, not a boolean; it reads 0 until setIsAdult is called, and this class puts
     * no range on it.
     */
    @a(a = "is_adult")
    private int isAdult;

    /**
     * The getters and setters are in alphabetical order by property and do plain reads and writes,
     * with no copying and no checks.
     */
    public String getAndroidId() {
        return androidId;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceCookie() {
        return deviceCookie;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getGaId() {
        return gaId;
    }

    public String getIccId() {
        return iccId;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public String getIsp() {
        return isp;
    }

    public String getLanguage() {
        return language;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMac() {
        return mac;
    }

    public String getNetOperator() {
        return netOperator;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public String getSn() {
        return sn;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceCookie(String deviceCookie) {
        this.deviceCookie = deviceCookie;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setGaId(String gaId) {
        this.gaId = gaId;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetOperator(String netOperator) {
        this.netOperator = netOperator;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
