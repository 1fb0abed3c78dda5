/*
 * Base for payment strategies: the static factories build a subclass by reflection, from a class
 * name or a Class, through its (Activity, PayType, PayCallback) constructor, and return null after
 * logging when anything fails. pay() builds a fresh payInfo map, stores it and hands it to the
 * subclass's doPay together with initInfo. notifyResult delivers the outcome by posting a success
 * or failure runnable to the main thread, and only when a callback is set.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.BaseStrategy;
import com.galnotra.sdk.PayFailureRunnable;
import com.galnotra.sdk.PaySuccessRunnable;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayCallback, PayType> {
    private static final String TAG = "BasePayStrategy";

    /**
     * InApp 商品
     */
    public static final int ITEM_TYPE_INAPP = 1;
    /**
     * 订阅商品
     */
    public static final int ITEM_TYPE_SUBS = 2;

    protected Map<String, String> initInfo = null;
    protected Map<String, String> payInfo = null;
    /**
     * Defaults to an in-app item; setItemType stores any int without checking it against the two
     * constants.
     */
    public int itemType = ITEM_TYPE_INAPP;

    public final void setItemType(int type){
        itemType = type;
    }

    public final View createPayButton(){
        return buildPayButton();
    }

    public static BasePayStrategy createStrategy(Activity activity, PayType payType, String strategyName, PayCallback callback){
        BasePayStrategy payStrategy = null;
        Class<? extends BasePayStrategy> clz = null;
        try {
            // An empty or null name returns null without logging; a name that is not found throws
            // ClassNotFoundException, which is caught and logged below.
            if(!TextUtils.isEmpty(strategyName)) {
                clz = (Class<? extends BasePayStrategy>) Class.forName(strategyName);
                // A class that exists but does not extend this type causes a LilithSDKException
                // that the catch below logs, so the method returns null rather than throwing.
                if (clz != null && BasePayStrategy.class.isAssignableFrom(clz)) {
                    payStrategy = BasePayStrategy.createStrategy(activity, payType, clz, callback);
                } else {
                    throw new LilithSDKException(strategyName + " is not a subclass of BasePayStrategy..");
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }

        return payStrategy;
    }

    public static BasePayStrategy createStrategy(Activity activity, PayType payType, Class<? extends BasePayStrategy> cls, PayCallback callback) {
        BasePayStrategy payStrategy = null;
        try {
            if(cls != null) {
                // Needs exactly this parameter list; setAccessible lets a non-public constructor
                // be used, and a missing one ends in a logged NoSuchMethodException and null.
                Constructor<? extends BasePayStrategy> constructor = cls.getDeclaredConstructor(Activity.class, PayType.class, PayCallback.class);
                constructor.setAccessible(true);
                payStrategy = constructor.newInstance(activity, payType, callback);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
        return payStrategy;
    }

    /**
     * 支付回调函数，请关注{@link PayCallback#onSuccess}和{@link PayCallback#onFailure}两个函数
     */
    public interface PayCallback {
        void onSuccess(int which, Map<String, String> result,BasePayStrategy payStrategy);

        void onFailure(int errCode, Map<String, String> result, BasePayStrategy payStrategy);
    }

    public BasePayStrategy(Activity activity, PayType type, PayCallback callback) {
        super(activity, type, callback);
    }

    /**
     * Keeps the caller's map itself and returns this, so calls can be chained before pay().
     */
    public BasePayStrategy setInitInfo(Map<String, String> extras) {
        this.initInfo = extras;
        return this;
    }

    public Map<String, String> getInitInfo() {
        return initInfo;
    }

    public Map<String, String> getPayInfo(){
        return payInfo;
    }

    /**创建支付按钮**/
    public abstract View buildPayButton();

    /** 外部调用进行支付流程**/
    public final void pay() {
        Map<String, String> cacheInfo = new HashMap<String, String>();
        // The pay type is stored as text: a null type gives "-1", otherwise the string form of
        // getPayType().
        cacheInfo.put("pay_type", (type == null ? -1 : type.getPayType()) + "");
        // context is the only entry copied from initInfo, and only when that key is present.
        if (initInfo != null && initInfo.containsKey("context")) {
            cacheInfo.put("context", initInfo.get("context"));
        }
        // Replaced on every pay() before doPay runs, so getPayInfo reflects the latest attempt.
        payInfo = cacheInfo;
        doPay(cacheInfo, initInfo);
    }

    /**执行具体的支付流程**/
    public abstract void doPay(Map<String, String> payInfo, Map<String, String> initInfo);

    public void notifyResult(boolean success, int errCode, Map<String, String> result) {
        // Both runnables receive errCode and result, and they run on the main thread; with a null
        // callback nothing is posted and the result is dropped.
        Handler handler = new Handler(Looper.getMainLooper());
        if (success) {              //成功
            if (callback != null) {
                handler.post(new PaySuccessRunnable(this, errCode, result));
            }
        }else {                      //失败
            if (callback != null) {
                handler.post(new PayFailureRunnable(this, errCode, result));
            }
        }
    }
}
