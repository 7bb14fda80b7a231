/*
 * Stand-in for the vendor framework's com.vivo.services.daemon.VivoDmServiceProxy, the client of
 * the root daemon service "vivo_daemon.service". On the vendor's phone the platform's own class
 * is used. Here no daemon is there: nothing is run and no command is decoded.
 * asInterface(null), what ServiceManager gives when the service is not registered, answers null,
 * and each call on a proxy answers RemoteException, so callers take their own not-available paths.
 */
package com.vivo.services.daemon;

import android.os.IBinder;
import android.os.RemoteException;

public class VivoDmServiceProxy {

    private final IBinder mRemote;

    private VivoDmServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public static VivoDmServiceProxy asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        return new VivoDmServiceProxy(obj);
    }

    public int runShell(String cmd) throws RemoteException {
        throw notThere();
    }

    public String runShellWithResult(String cmd) throws RemoteException {
        throw notThere();
    }

    public int runShellFile(String path) throws RemoteException {
        throw notThere();
    }

    private RemoteException notThere() {
        return new RemoteException("vivo_daemon.service is not available (binder " + mRemote + ")");
    }
}
