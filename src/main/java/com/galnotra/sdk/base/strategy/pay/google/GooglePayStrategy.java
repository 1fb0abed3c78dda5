/*
 * Runs a Google payment for one activity: the constructor takes GooglePayManager as module 1 and
 * registers a PayActivityListener for the activity's class. doPay shows a dialog and stops for a
 * user marked unsafe; otherwise it fills payParams and posts LaunchPayTask on the main handler.
 * purchaseSku and purchaseItem look up an owned purchase and submit it through the manager with
 * getPayInfo extras and a StrategyRecordCallback, and notifyResult posts a NotifyResultTask before
 * delegating to the base class.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.ActivityListener;
import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.CancelClickListener;
import com.galnotra.sdk.ConfirmClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.Inventory;
import com.galnotra.sdk.LaunchPayTask;
import com.galnotra.sdk.NotifyResultTask;
import com.galnotra.sdk.PayActivityListener;
import com.galnotra.sdk.PayService;
import com.galnotra.sdk.PurchaseRecord;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.StrategyPurchaseCallback;
import com.galnotra.sdk.StrategyRecordCallback;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * Google支付
 */
public class GooglePayStrategy extends BasePayStrategy
{
    private static final String TAG = "GooglePayStrategy";

    /**
     * Replaced only when baseParams is non-null; otherwise the previous call's values remain, with
     * pay_item_id added or overwritten.
     */
    public final Map<String, String> payParams = new HashMap<String, String>();
    public GooglePayManager payManager = null;
    public final PayService.PurchaseCallback payCallback = new StrategyPurchaseCallback(this);

    private ActivityListener payHandler;

    protected GooglePayStrategy(Activity activity, PayType orderType, PayCallback listener)
    {
        super(activity, orderType, listener);
        payManager = (GooglePayManager) SdkManager.getInstance().getModule(1);

        payHandler = new PayActivityListener(this, activity.getClass().getName());
        SdkManager.getInstance().registerActivityListener(payHandler, 1);
    }

    @Override
    public View buildPayButton()
    {
        return null;
    }

    @Override
    public void doPay(Map<String, String> baseParams, Map<String, String> extraParams)
    {
        User user = ((AccountProvider) SdkManager.getInstance().getModule(0)).getCurrentUser();
        // 检查安全状态
        if (user != null && user.isSafe() == false)
        {
            AlertDialog confirmDialog = DialogFactory.createBuilder(getActivity()).setCancelable(true)
                    .setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
                    .setNegativeButton(R.string.lilith_sdk_abroad_common_confirm, new ConfirmClickListener(this))
                    .setOnCancelListener(new CancelClickListener(this)).create();
            DialogFactory.setupDialog(confirmDialog, null);
            confirmDialog.show();
            return;
        }
        if (baseParams != null)
        {
            payParams.clear();
            payParams.putAll(baseParams);
        }

        if (extraParams != null && extraParams.containsKey("pay_item_id"))
        {
            payParams.put("pay_item_id", extraParams.get("pay_item_id"));
        }

        launchPayTask();
    }

    private void launchPayTask()
    {
        SdkManager.getInstance().getThreadManager().getMainHandler().post(new LaunchPayTask(this));
    }

    public boolean purchaseSku(String sku, PayService.ConsumeCallback listener, Runnable successRunnable,
            Runnable errorRunnable)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(sku))
        {
            if (payManager != null)
            {
                // Queries owned purchases without SKU details; null inventory leaves the result
                // false.
                Inventory inventory = payManager.queryInventory(false, null);
                if (inventory != null)
                {
                    PurchaseRecord item = inventory.getPurchase(sku);
                    // getPurchase may give null, which submitPurchaseRecord reports with -1 and
                    // false.
                    result = purchaseItem(item, listener, successRunnable, errorRunnable);
                }
            }
        }
        return result;
    }

    public boolean purchaseItem(PurchaseRecord item, PayService.ConsumeCallback listener, Runnable successRunnable,
            Runnable errorRunnable)
    {
        boolean result = false;
        StrategyRecordCallback callback = new StrategyRecordCallback(this, successRunnable, listener, errorRunnable);
        if (payManager != null)
        {
            // True means the record was posted for upload, not that it succeeded.
            result = payManager.submitPurchaseRecord(item, getPayInfo(), callback);
        } else
        {
            if (errorRunnable != null)
            {
                // Without a manager, the error runnable runs synchronously on the caller's thread.
                errorRunnable.run();
            }
        }
        return result;
    }

    @Override
    public void notifyResult(final boolean isSuccess, final int errorCode, final Map<String, String> extras)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The task is posted, so it runs after super.notifyResult even when called on the main
        // thread.
        mainHandler.post(new NotifyResultTask(this, isSuccess, errorCode));
        super.notifyResult(isSuccess, errorCode, extras);
    }
}
