/*
 * Loads the per-uid traffic summary of one network template and time range from an
 * INetworkStatsSession on a background thread, taking its arguments from a Bundle made by
 * buildArgs. onStartLoading always forces a new load, so each start queries the session again,
 * while stopping or resetting the loader cancels any query still running.
 */
package com.vivo.datausage;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Loads the per-uid traffic summary of one network template and time range from a stats session.
 */
public class SummaryForAllUidLoader extends AsyncTaskLoader<NetworkStats> {
    /**
     * These keys link buildArgs to loadInBackground, so both must use the same names for the
     * arguments to be read back.
     */
    private static final String KEY_TEMPLATE = "template";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";

    private final INetworkStatsSession mSession;
    private final Bundle mArgs;

    /**
     * Start and end go to getSummaryForAllUid unchanged.
     */
    public static Bundle buildArgs(NetworkTemplate template, long start, long end) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_TEMPLATE, template);
        args.putLong(KEY_START, start);
        args.putLong(KEY_END, end);
        return args;
    }

    public SummaryForAllUidLoader(Context context, INetworkStatsSession session, Bundle args) {
        super(context);
        mSession = session;
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad runs even when a result was delivered before, so each return to the screen
        // queries the session again.
        forceLoad();
    }

    /**
     * Untagged rows only, as DataUsageRanking queries them. Null when the query fails.
     */
    @Override
    public NetworkStats loadInBackground() {
        // For a Bundle not built by buildArgs, the template is null and start and end are 0, since
        // getLong defaults to 0.
        NetworkTemplate template = mArgs.getParcelable(KEY_TEMPLATE);
        long start = mArgs.getLong(KEY_START);
        long end = mArgs.getLong(KEY_END);
        try {
            return mSession.getSummaryForAllUid(template, start, end, false);
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // After cancelLoad, a query still running has its result dropped rather than delivered.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
    }
}
