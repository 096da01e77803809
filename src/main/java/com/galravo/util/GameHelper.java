package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GameHelper {
    // Level results go to the studio's web service, as WSConsumeHelper's operations do
    public static final String OPERATION_SUBMIT_WIN_LEVEL_NAME = "SubmitWinLevel";
    public static final String SOAP_SUBMIT_WIN_LEVEL_ACTION = "http://tempuri.org/SubmitWinLevel";

    public GameHelper(Activity activity) {
    }

    public static boolean isHaveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends "package@__@level@__@shots@__@score@__@fails@__@mode"; blocks until the service answers,
     * so callers run it off the UI thread. The answer is not used.
     */
    public void submitWinLevel(Activity activity, int level, int shots, int score, int fails, int mode) {
        String param = activity.getPackageName() + "@__@" + level + "@__@" + shots + "@__@" + score
                + "@__@" + fails + "@__@" + mode;
        new WSCaller().CallWsOperation(param, OPERATION_SUBMIT_WIN_LEVEL_NAME, SOAP_SUBMIT_WIN_LEVEL_ACTION);
    }
}
