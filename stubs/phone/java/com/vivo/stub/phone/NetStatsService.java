/*
 * Stand-in for the platform's network statistics service ("netstats"): each app's traffic on
 * mobile and on Wi-Fi, as stubs/traffic.csv gives it. On the phone the platform counts it.
 */
package com.vivo.stub.phone;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import java.util.Map;
import java.util.TreeMap;

public class NetStatsService extends INetworkStatsService.Default {

    /** Bytes by uid: mobile received, mobile sent, Wi-Fi received, Wi-Fi sent. */
    final Map<Integer, long[]> traffic = new TreeMap<>();

    @Override
    public INetworkStatsSession openSession() {
        return new INetworkStatsSession.Default() {
            /** Each uid's bytes on the network the template matches (mobile, or else Wi-Fi), over the whole span asked. */
            @Override
            public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
                int first = template.getMatchRule() == NetworkTemplate.MATCH_MOBILE ? 0 : 2;
                NetworkStats stats = new NetworkStats(end, traffic.size());
                for (Map.Entry<Integer, long[]> uid : traffic.entrySet()) {
                    long rx = uid.getValue()[first];
                    long tx = uid.getValue()[first + 1];
                    if (rx + tx > 0) {
                        stats.insertEntry(first == 0 ? "rmnet0" : "wlan0", uid.getKey(), NetworkStats.SET_DEFAULT,
                                NetworkStats.TAG_NONE, rx, 0, tx, 0, 0);
                    }
                }
                return stats;
            }
        };
    }
}
