/*
 * Obtains one location per request through the Baidu LocationClient, reports it to a
 * LocationCallback, and falls back to the client's last known location. setCallback must run
 * first, because it registers the listener and applies the options; without it, getLocation only
 * waits out the timeout. When the listener receives a valid fix, it stores it in the inherited
 * lastLocation, stops the client and wakes the thread blocked in getLocation through the base
 * class's lock.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gallarix.auditsdk.util.Logger;

public class BaiduLocationHandler extends BaseLocationHandler {
    private final LocationClient locationClient;
    private final LocationClientOption clientOption;

    public BaiduLocationHandler(Context context) {
        super(context);
        locationClient = new LocationClient(context);
        clientOption = new LocationClientOption();
    }

    @Override
    public void setCallback(LocationCallback callback) {
        super.setCallback(callback);
        registerListener(locationClient);
        applyLocationOptions();
        locationClient.setLocOption(clientOption);
    }

    @Override
    public void getLocation(LocationCallback callback) {
        Logger.info("BaiDuLocationHandler", "getLocationInfo() called with: callback = [" + callback + "]");
        locationClient.start();
        locationClient.requestLocation();
        Logger.info("BaiDuLocationHandler", "getStart----->");

        // 如果有上一次的值就先使用一次
        if (lastLocation != null) {
            callback.onLocationReceived(lastLocation);
        }

        // 等待获取新的值
        waitForNotify(timeoutMillis);
        if (lastLocation != null) {
            callback.onLocationReceived(lastLocation);
        } else {
            // Reached only when no fix has ever been stored. The client's cached location must
            // pass the same longitude check as a live fix.
            BDLocation location = locationClient.getLastKnownLocation();
            if (isValidLocation(location)) {
                callback.onLocationReceived(toLocationInfo(location));
            } else {
                // 上次位置也没有拿到
                Logger.info("BaiDuLocationHandler", "get location fail, mock a test location");
                callback.onLocationFailed();
            }
        }
    }

    public void stop() {
        locationClient.stop();
    }

    private boolean isValidLocation(BDLocation location) {
        // Only a longitude above 0.0000001 counts as valid, so a null fix and a fix at longitude 0
        // are both rejected.
        return location != null && location.getLongitude() > 0.0000001d;
    }

    private void applyLocationOptions() {
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        clientOption.setCoorType(CoordinateType.GAODE.getValue());
        // A scan span of 0 asks the client for a single fix rather than periodic updates.
        clientOption.setScanSpan(0);
        configureOptions(clientOption);
    }

    private void registerListener(LocationClient locationClient) {
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Logger.info("BaiDuLocationHandler", "onReceiveLocation() called with: location = [" + location.describeContents() + ",long="
                        + location.getLongitude());
                // An invalid fix is ignored, so the waiter keeps waiting. A valid one is stored
                // before stop and notify, so the woken getLocation already sees it.
                if (isValidLocation(location)) {
                    setLocationInfo(toLocationInfo(location));
                    stop();
                    notifyWaiters();
                }
            }
        });
    }

    private void setLocationInfo(LocationInfo info) {
        this.lastLocation = info;
    }

    private void configureOptions(LocationClientOption mOption) {
        mOption.setIsNeedAddress(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setLocationNotify(false);

        mOption.setIgnoreKillProcess(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setOpenGps(true);
        mOption.setNeedDeviceDirect(false);
        mOption.SetIgnoreCacheException(false);
        mOption.setIsNeedAltitude(false);

        mOption.setIsNeedLocationPoiList(false);
    }

    private LocationInfo toLocationInfo(BDLocation location) {
        double latitude = location.getLatitude();    //获取纬度信息
        double longitude = location.getLongitude();    //获取经度信息
        float radius = location.getRadius();    //获取定位精度

        String coorType = location.getCoorType();
        //获取经纬度坐标类型

        int errorCode = location.getLocType();
        String addrStr = location.getAddrStr();    //获取详细地址信息
        String locationDescribe = location.getLocationDescribe();
        // LocationInfo takes longitude before latitude. Its text is the address and the location
        // description joined by one space.
        return new LocationInfo(longitude, latitude, addrStr + " " + locationDescribe);
    }
}
