// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): the storage hosts (no scheme).
package com.pingan.iobs.http;

public class Zone {
    final String[] hosts;

    public Zone(String[] hosts) {
        this.hosts = hosts;
    }
}
