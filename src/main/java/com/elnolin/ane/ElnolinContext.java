/*
 * Bridges an AIR extension context to ElnolinManager. The constructor registers this object with
 * the shared AndroidActivityWrapper for activity results and lifecycle changes. getFunctions gives
 * ActionScript five named function objects. dispose removes both listeners and clears
 * ElnolinExtension.context. The lifecycle and result callbacks read the activity and context
 * through that static field rather than through this instance, so the field must stay set for as
 * long as these listeners are registered.
 */
package com.elnolin.ane;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elnolin.ane.func.ElnolinFuncInit;
import com.elnolin.ane.func.ElnolinFuncLogin;
import com.elnolin.ane.func.ElnolinFuncLogout;
import com.elnolin.ane.func.ElnolinFuncPay;
import com.elnolin.ane.func.ElnolinFuncSetThirdPayEnable;
import com.elnolin.ane.func.ElnolinManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes the Elnolin functions to ActionScript. It forwards activity results and lifecycle changes
 * from the AIR activity wrapper to ElnolinManager.
 */
public class ElnolinContext extends FREContext implements ActivityResultCallback, StateChangeCallback{

    public static final String KTag = "ElnolinContext";

    /**
     * These strings are the names ActionScript passes to call a native function. Each one keys one
     * function object in getFunctions, so renaming a constant here breaks the matching
     * ActionScript call.
     */
    private static final String ELNOLIN_FUNCTION_INIT = "ELNOLIN_FUNCTION_INIT";
    
    private static final String ELNOLIN_FUNCTION_LOGIN = "ELNOLIN_FUNCTION_LOGIN";

    private static final String ELNOLIN_FUNCTION_LOGOUT = "ELNOLIN_FUNCTION_LOGOUT";

    private static final String ELNOLIN_FUNCTION_PAY = "ELNOLIN_FUNCTION_PAY";

    private static final String ELNOLIN_FUNCTION_SET_THIRD_PAY = "ELNOLIN_FUNCTION_SET_THIRD_PAY";

    /**
     * Kept so that dispose can remove the same listeners the constructor added. It is set to null
     * afterwards, so a second dispose skips the wrapper calls.
     */
    private AndroidActivityWrapper activityWrapper;

    public ElnolinContext(){
        // The wrapper comes from a static getter, so listeners added here keep receiving callbacks
        // until dispose removes them.
        activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        activityWrapper.addActivityResultListener(this);
        activityWrapper.addActivityStateChangeListner(this);
    }


    @Override
    public void dispose() {
        if (activityWrapper != null) {
            activityWrapper.removeActivityResultListener(this);
            activityWrapper.removeActivityStateChangeListner(this);
            activityWrapper = null;
        }
        // This static is cleared even after the listeners are gone. A later lifecycle callback
        // that reads it would meet null.
        ElnolinExtension.context = null;
    }

    /**
     * 页面生命周期变化时通知 ElnolinManager
     * */
    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
        // Only RESUMED, PAUSED and DESTROYED are forwarded to the manager; the other states are
        // only logged.
        switch (state){
            case STARTED:
                Log.d("system.out", "收到页面的开始请求");
                break;
            case RESTARTED:
                Log.d("system.out", "收到页面的重启请求");
                break;
            case RESUMED:
                // The activity comes from ElnolinExtension.context, not this. It must be set before
                // RESUMED, PAUSED or DESTROYED arrives, or this throws NullPointerException.
                ElnolinManager.getInstance().onResume(ElnolinExtension.context.getActivity());
                Log.d("system.out", "收到页面的恢复请求");
                break;
            case PAUSED:
                ElnolinManager.getInstance().onPause(ElnolinExtension.context.getActivity());
                Log.d("system.out", "收到页面的暂停请求");
                break;
            case STOPPED:
                Log.d("system.out", "收到页面的停止请求");
                break;
            case DESTROYED:
                ElnolinManager.getInstance().onDestroyed(ElnolinExtension.context.getActivity());
                Log.d("system.out", "收到页面的破坏请求");
                break;
            default:
                break;
        }
    }

    /**
     * 将 Activity 结果转交 ElnolinManager 处理
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any exception from the manager is swallowed, so a failure here never leaves this
        // callback. The context handed over is the static one, not this instance.
        try{
            ElnolinManager.getInstance().onActivityResult(requestCode,resultCode,intent,ElnolinExtension.context);
        }catch (Exception e){}
    }


    /**
     * StateChangeCallback requires this method; configuration changes are not forwarded anywhere.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a new map and new function instances, so no function object is shared
        // between contexts.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(ELNOLIN_FUNCTION_INIT, new ElnolinFuncInit());
        functionMap.put(ELNOLIN_FUNCTION_LOGIN, new ElnolinFuncLogin());
        functionMap.put(ELNOLIN_FUNCTION_LOGOUT, new ElnolinFuncLogout());
        functionMap.put(ELNOLIN_FUNCTION_PAY, new ElnolinFuncPay());
        functionMap.put(ELNOLIN_FUNCTION_SET_THIRD_PAY, new ElnolinFuncSetThirdPayEnable());
        return functionMap;
    }



}
