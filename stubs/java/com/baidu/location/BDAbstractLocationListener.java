// Stand-in for the Baidu location SDK (a vendor SDK, not served): hears the fixes a LocationClient gets.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
