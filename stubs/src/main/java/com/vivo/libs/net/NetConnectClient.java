/*
 * Stand-in for the maker's app-store network library (com.vivo.libs.net), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.libs.net;

import java.util.HashMap;

public class NetConnectClient {

    /**
     * Called before each request with the request's parameter map (null when the task was built
     * without one), so the caller can add its common parameters.
     */
    public interface AppendInfo {
        void onAppendRequestInfo(HashMap<String, String> params);
    }
}
