/*
 * Wraps a PayService billing client behind a read-write lock: queries, purchase launches, consumes
 * and activity results run against the published client under the read lock, or return false or
 * null when there is none, while setPayService and onDestroy replace or dispose it under the write
 * lock. Purchases not yet reported are kept in a map keyed by SKU. A RecoveryWorker thread,
 * started by the "reConsumePurchased" action, sleeps while that map is empty and otherwise posts
 * RecoveryTask with a doubling back-off. Subscription records are never consumed; their SKUs are
 * merged into a JSON set in SharedPreferences with a timestamp. processPending submits the record
 * at one index at a time through submitPurchaseRecord, and past the last index it posts
 * ProcessDoneTask.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BaseModule;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.Inventory;
import com.galnotra.sdk.InitTask;
import com.galnotra.sdk.PayResult;
import com.galnotra.sdk.PayService;
import com.galnotra.sdk.ProcessDoneTask;
import com.galnotra.sdk.ProcessStepCallback;
import com.galnotra.sdk.PendingSyncTask;
import com.galnotra.sdk.PurchaseRecord;
import com.galnotra.sdk.RecordCallback;
import com.galnotra.sdk.RecoveryTask;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SkuDetails;
import com.galnotra.sdk.SubmitRecordTask;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Google支付管理类
 */
public class GooglePayManager extends BaseModule
{
    private static final String TAG = "GooglePayManager";

    /**
     * 未上传的记录
     */
    private Map<String, PurchaseRecord> pendingPurchases;

    /**
     * Written together with payService under the write lock; while false, getPayServiceIfReady
     * returns null, so every locked entry point reports failure.
     */
    private boolean ready = false;

    /**
     * 支付服务类
     */
    private PayService payService;

    /**
     * 支付服务类的锁
     */
    private final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();

    /**
     * The worker awaits pendingEmpty under pendingLock while the pending map is empty; wakeWaiters
     * signals it, and it is separate from the worker's own monitor used for timed waits.
     */
    private final Lock pendingLock = new ReentrantLock();
    private final Condition pendingEmpty = pendingLock.newCondition();

    /**
     * Created at most once by startRecoveryThread and never replaced, even after onDestroy
     * interrupts it.
     */
    private RecoveryWorker recoveryWorker;

    /**
     * 恢复线程
     */
    public final class RecoveryWorker extends Thread
    {
        /**
         * Back-off starts at 300000 ms (5 min) and is capped at 1200000 ms (20 min).
         */
        private static final long DEFAULT_WAIT_MS = 5 * 60 * 1000L;
        private static final long MAX_WAIT_MS = 20 * 60 * 1000L;
        /**
         * Volatile because resetWait writes it from a caller thread while the worker reads and
         * doubles it.
         */
        private volatile long mWaitMs = DEFAULT_WAIT_MS;

        private RecoveryWorker()
        {
        }

        /**
         * Restores the 5-minute interval and wakes the worker from either timed wait on this
         * monitor; it does not signal pendingEmpty, so a worker parked in await stays there.
         */
        private void resetWait()
        {
            mWaitMs = DEFAULT_WAIT_MS;
            synchronized (this)
            {
                notifyAll();
            }
        }

        @Override
        public void run()
        {
            // Each catch below calls interrupt() because InterruptedException clears the flag;
            // restoring it makes this condition end the loop.
            while (!isInterrupted())
            {
                // 没有记录时等待唤醒
                if (pendingPurchases.isEmpty())
                {
                    pendingLock.lock();
                    try
                    {
                        // Checked again under the lock, so a record woken since the check above is
                        // not missed. Returns on wakeWaiters, on interrupt, or spuriously.
                        if (pendingPurchases.isEmpty())
                        {
                            pendingEmpty.await();
                        }
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        interrupt();
                    } finally
                    {
                        pendingLock.unlock();
                    }
                    // Even after being woken from await, the worker waits up to another 5 minutes
                    // on this monitor before retrying, unless resetWait's notifyAll cuts the wait
                    // short.
                    synchronized (this)
                    {
                        try
                        {
                            wait(DEFAULT_WAIT_MS);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            interrupt();
                        }
                    }
                    // Queue had drained, so the next non-empty round starts again from the
                    // shortest interval.
                    mWaitMs = DEFAULT_WAIT_MS;
                }

                // 有记录的情况
                if (!pendingPurchases.isEmpty())
                {
                    LogUtils.d(TAG, "resuming unhandled transactions, size = "
                            + pendingPurchases.size());

                    // RecoveryTask runs on the background handler, not on this thread; the wait
                    // below is a fixed delay and does not wait for the task to finish.
                    SdkManager.getInstance().getThreadManager().getBackgroundHandler().post(new RecoveryTask(this));

                    // 等待后重试，间隔逐次加倍
                    synchronized (this)
                    {
                        try
                        {
                            wait(mWaitMs);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            interrupt();
                        }
                    }

                    // Example: 300000 becomes 600000, then 1200000, and min keeps it at 1200000
                    // from then on.
                    mWaitMs = Math.min(mWaitMs * 2, MAX_WAIT_MS);
                }
            }
        }
    }

    public GooglePayManager()
    {
        // ConcurrentHashMap because the worker thread reads the map while other threads add and
        // remove entries.
        pendingPurchases = new ConcurrentHashMap<String, PurchaseRecord>();
    }

    @Override
    public void onCreate()
    {
        // InitTask runs later on the main thread, so calls made before setPayService find no
        // client and return false or null.
        initOnMainThread();
    }

    @Override
    public void onDestroy()
    {
        // Interrupting ends the worker loop at its next check or wait.
        if (recoveryWorker != null && !recoveryWorker.isInterrupted())
        {
            recoveryWorker.interrupt();
        }
        // The write lock waits for read-locked calls in flight to return, so dispose never runs
        // underneath them.
        serviceLock.writeLock().lock();
        LogUtils.d(TAG, "write locked...");
        try
        {
            PayService service = getPayServiceIfReady();
            if (service != null)
            {
                service.dispose();
            }
            payService = null;
        } finally
        {
            serviceLock.writeLock().unlock();
            LogUtils.d(TAG, "write unlocked...");
        }
    }

    public void initOnMainThread()
    {
        // A Handler on the main looper makes InitTask run on the UI thread whatever thread
        // onCreate is called on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new InitTask(this));
    }

    /**
     * Publishes the set-up billing client (InitTask), then loads the purchases left unconsumed into pending.
     */
    public void setPayService(PayService service)
    {
        // Passing null marks the manager not ready; only a non-null service leads to the pending
        // sync below.
        serviceLock.writeLock().lock();
        try
        {
            payService = service;
            ready = service != null;
        } finally
        {
            serviceLock.writeLock().unlock();
        }
        if (service != null)
        {
            // Posted only after the write lock is released; the sync itself runs on the background
            // handler.
            postPendingSync();
        }
    }

    private PayService getPayServiceIfReady()
    {
        // Callers hold serviceLock; a null result means there is no usable client.
        return ready ? payService : null;
    }

    /**
     * 获取查询的结果
     * 
     * @param querySkuDetails 是否要查询详细的sku信息
     * @param skuList 要查询的商品id的列表
     * @return 查询结果
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skuList)
    {
        Inventory result = null;
        // The read lock lets queries run concurrently but keeps the client from being swapped or
        // disposed mid-call.
        serviceLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try
        {
            PayService service = getPayServiceIfReady();
            if (service == null)
            {
                return null;
            }
            // Any exception is logged and result stays null, so null means either not ready or
            // failed.
            result = service.queryInventory(querySkuDetails, skuList);
        } catch (Exception e)
        {
            LogUtils.w(TAG, "warning:", e);
        } finally
        {
            serviceLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return result;
    }

    /**
     * 消耗商品
     * 
     * @param record 要消耗的商品的记录
     * @param callback 回调
     * @return 是否成功
     */
    public boolean consumeItem(PurchaseRecord record, PayService.ConsumeCallback callback)
    {
        boolean result = false;
        if (record == null)
        {
            return result;
        }

        // Subscriptions skip the client entirely: the SKU is recorded, the callback gets
        // PayResult(0, "") at once on the caller's thread, and true is returned even when no
        // client is ready.
        if (isSubscriptionSku(record))
        {
            // 更新上报列表
            new SkuCollector().addSku(record).saveSkus();
            if (callback != null)
            {
                callback.onConsumed(record, new PayResult(0, ""));
            }
            return true;
        }

        serviceLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try
        {
            PayService service = getPayServiceIfReady();
            if (service == null)
            {
                return result;
            }
            // True only means the consume was handed to the client; its outcome arrives through
            // callback.
            service.consume(record, callback);
            result = true;
        } catch (Exception e)
        {
            LogUtils.w(TAG, "warning:", e);
        } finally
        {
            serviceLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return result;
    }

    /**
     * Example: [subsA, inappB, null] calls listener.onConsumed([subsA], [PayResult(0,"")])
     * immediately, then passes [inappB] to consumeAll, so the listener may be called twice; null
     * entries are skipped.
     */
    public boolean consumeItems(List<PurchaseRecord> items, PayService.ConsumeListCallback listener)
    {
        if (items == null)
        {
            return false;
        }
        final List<PurchaseRecord> consumeList = new ArrayList<PurchaseRecord>();
        final List<PurchaseRecord> doneSkus = new ArrayList<PurchaseRecord>();

        // 将订阅商品添加到doneSkus中
        SkuCollector collector = new SkuCollector();
        for (PurchaseRecord item : items)
        {
            if (item == null)
            {
                continue;
            }

            if (isSubscriptionSku(item))
            {
                collector.addSku(item);
                continue;
            }
            consumeList.add(item);
        }
        doneSkus.addAll(collector.getSkus());
        // 有数据通知
        if (!doneSkus.isEmpty())
        {
            // 将订阅的记录保存
            collector.saveSkus();
            final List<PayResult> results = new ArrayList<PayResult>();
            // One success result per subscription record, in the same order, because the two lists
            // are read in parallel.
            for (int i = 0, size = doneSkus.size(); i < size; i++)
            {
                results.add(new PayResult(0, ""));
            }
            // 通知
            if (listener != null)
            {
                listener.onConsumed(doneSkus, results);
            }
        }

        if (consumeList.isEmpty())
        {
            // True when every item was a subscription or the list was empty; an empty list calls
            // no listener.
            return true;
        }

        serviceLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        boolean result = false;
        try
        {
            PayService service = getPayServiceIfReady();
            if (service == null)
            {
                // Returns false here even though the listener may already have been told about
                // subscription records above.
                return result;
            }
            service.consumeAll(consumeList, listener);
            result = true;
        } catch (Exception e)
        {
            LogUtils.w(TAG, "warning:", e);
        } finally
        {
            serviceLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return result;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        serviceLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try
        {
            PayService service = getPayServiceIfReady();
            if (service == null)
            {
                return false;
            }
            // Returns the client's verdict; false when not ready or when it throws.
            return service.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e)
        {
            LogUtils.w(TAG, "warning:", e);
            return false;
        } finally
        {
            serviceLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
    }

    public boolean launchInAppPurchase(Activity activity, String sku, int requestCode,
            PayService.PurchaseCallback callback, String payload)
    {
        return launchPurchaseFlow(activity, sku, "inapp", requestCode, callback,
                payload);
    }

    /**
     * True only means the purchase flow was started; the purchase outcome comes through callback.
     */
    public boolean launchPurchaseFlow(final Activity activity, final String sku,
            final String itemType, final int requestCode, final PayService.PurchaseCallback callback,
            final String payload)
    {
        boolean result = false;
        serviceLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try
        {
            PayService service = getPayServiceIfReady();
            if (service == null)
            {
                return result;
            }
            service.launchPurchaseFlow(activity, sku, itemType, requestCode, callback,
                    payload);
            result = true;
        } catch (Exception e)
        {
            LogUtils.w(TAG, "warning:", e);
        } finally
        {
            serviceLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return result;
    }

    public void addPending(PurchaseRecord record)
    {
        if (record != null)
        {
            // Keyed by SKU, so a later record for the same SKU replaces the earlier one; a null
            // SKU makes ConcurrentHashMap.put throw NullPointerException.
            pendingPurchases.put(record.getSku(), record);
        }
    }

    public void removePending(String sku)
    {
        pendingPurchases.remove(sku);
    }

    @Override
    public Object handleAction(String action, Object... params)
    {
        if ("reConsumePurchased".equals(action))
        {
            startRecoveryThread();
            return null;
        }

        if ("queryItems".equals(action))
        {
            if (params != null && params.length > 0)
            {
                // A first parameter that is not a String[] falls through to super.handleAction.
                if (params[0] instanceof String[])
                {
                    String[] itemIds = (String[]) params[0];
                    return querySkuItems(itemIds);
                }
            }
        } else if ("getUnHandledTransactions".equals(action))
        {
            return getUnhandledTransactionIds();
        } else if ("resetWorker".equals(action))
        {
            wakeRecoveryThread();
            return null;
        }
        return super.handleAction(action, params);
    }

    private void postPendingSync()
    {
        SdkManager.getInstance().getThreadManager().getBackgroundHandler().post(new PendingSyncTask(this));
    }

    private void startRecoveryThread()
    {
        // Repeated "reConsumePurchased" actions start only one worker.
        if (recoveryWorker == null)
        {
            recoveryWorker = new RecoveryWorker();
            recoveryWorker.start();
        }
    }

    private void wakeRecoveryThread()
    {
        if (recoveryWorker != null)
        {
            // No-op until the worker has been started.
            recoveryWorker.resetWait();
        }
    }

    public void sendPurchaseBroadcast(PurchaseRecord record)
    {
        if (record != null)
        {
            // Announces a successful Google payment with price 0 and the record's item id.
            String action = BroadcastActions.PAY_RESULT.getAction(SdkManager.getInstance().getApplicationContext());
            Intent intent = new Intent(action);
            intent.putExtra("type", 5);
            intent.putExtra("success", true);
            intent.putExtra("price", 0);
            intent.putExtra("item_id", record.getItemId());
            intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
            SdkManager.getInstance().sendBroadcast(intent);
        }
    }

    private ArrayList<SkuItem> querySkuItems(String[] itemIds)
    {
        ArrayList<SkuItem> results = new ArrayList<SkuItem>();
        Inventory inventory = null;
        // payService is read here without the lock; queryInventory checks the client again under
        // it.
        if ((itemIds != null && itemIds.length > 0) && payService != null)
        {
            try
            {
                inventory = queryInventory(true, Arrays.asList(itemIds));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (inventory != null)
            {
                // Keeps the order of the requested ids but skips empty ids and ids without
                // details, so the result can be shorter than the input.
                for (String itemId : itemIds)
                {
                    if (!TextUtils.isEmpty(itemId))
                    {
                        SkuDetails details = inventory.getSkuDetails(itemId);
                        if (details != null)
                        {
                            SkuItem item = new SkuItem(details.getSku(), details.getTitle(),
                                    details.getDescription(), details.getPrice(), details.getCurrency(),
                                    details.getType());
                            results.add(item);
                        }
                    }
                }
            }
        }
        return results;
    }

    private List<String> getUnhandledTransactionIds()
    {
        List<String> ret = new ArrayList<String>();
        // Copies the keys so callers get a snapshot that later map changes do not affect.
        ret.addAll(pendingPurchases.keySet());
        return ret;
    }

    /**
     * Returns true once SubmitRecordTask is posted on the network handler, not when the upload
     * succeeds; failures are reported synchronously through callback.onResult with -1 (null
     * record, or empty signData or signature) or -3 (no current user).
     */
    boolean submitPurchaseRecord(PurchaseRecord record, Map<String, String> extras,
            RecordCallback callback)
    {
        if (record == null)
        {
            if (callback != null)
            {
                callback.onResult(null, null, null, false, -1, null);
            }
            return false;
        }
        String signData = record.getSignData();
        String signature = record.getSignature();
        if (TextUtils.isEmpty(signData) || TextUtils.isEmpty(signature))
        {
            if (callback != null)
            {
                callback.onResult(record, null, null, false, -1, null);
            }
            return false;
        } else
        {
            Map<String, String> params = new HashMap<String, String>();
            if (extras != null)
            {
                // Extras are copied first, so the fixed keys put below override any extra with the
                // same name.
                params.putAll(extras);
            }
            // 获取app_uid及token
            User user = ((AccountProvider) SdkManager.getInstance().getModule(0)).getCurrentUser();
            if (user != null)
            {
                params.put("app_uid", "" + user.getAppUid());
                params.put("app_token", user.getAppToken());
                // Common params are appended before context, sign_data, sign, is_sub and
                // plat_type, so those later puts win on a name clash.
                SdkManager.getInstance().appendCommonParams(params);
                params.put("context", record.getContext());
                params.put("sign_data", signData);
                params.put("sign", signature);
                // 订阅商品设置为1
                params.put("is_sub", isSubscriptionSku(record) ? "1" : "0");
                params.put("plat_type", "1");
                String androidId = DeviceUtils.getAndroidId(SdkManager.getInstance().getApplicationContext());
                if (!TextUtils.isEmpty(androidId))
                {
                    params.put("device_id2", androidId);
                }
                if (callback != null)
                {
                    // Both hooks run on the caller's thread before the submit task is posted.
                    callback.onParams(params);
                    callback.onRecord(record);
                }
                SdkManager.getInstance().getThreadManager().getNetworkHandler().post(new SubmitRecordTask(this, params, callback));
            } else
            {
                if (callback != null)
                {
                    // The callback receives params holding only the extras, since nothing else was
                    // added without a user.
                    callback.onResult(record, params, null, false, -3, null);
                }
                return false;
            }
            return true;
        }
    }

    public void queryAllPending(PayService.ConsumeListCallback listener)
    {
        List<PurchaseRecord> records = new ArrayList<PurchaseRecord>();
        if (!pendingPurchases.isEmpty())
        {
            for (String sku : pendingPurchases.keySet())
            {
                // A record removed between keySet iteration and get yields a null entry, which
                // submitPurchaseRecord reports with -1.
                records.add(pendingPurchases.get(sku));
            }
        }
        if (records.isEmpty())
        {
            if (listener != null)
            {
                // Nothing pending is reported as onConsumed(null, null).
                listener.onConsumed(null, null);
            }
        } else
        {
            // Starts at index 0 with an empty set of consumed ids.
            processPending(records, new HashSet<String>(), 0, listener);
        }
    }

    /**
     * 递归处理未被消耗的记录
     * 
     * @param records 当前剩余未消耗的记录
     * @param consumed 已消耗的商品id
     * @param index 当前要操作的数据的下标
     * @param listener 回调
     */
    public void processPending(List<PurchaseRecord> records, Set<String> consumed, int index,
            PayService.ConsumeListCallback listener)
    {
        // index == size is allowed and means all records are done; anything larger, negative, or
        // an empty list reports onConsumed(null, null).
        if (records == null || records.isEmpty() || index < 0 || index > records.size())
        {
            if (listener != null)
            {
                listener.onConsumed(null, null);
            }
            return;
        }

        final int size = records.size();
        if (index < size)
        {
            PurchaseRecord record = records.get(index);
            // 重试订单
            ProcessStepCallback callback = new ProcessStepCallback(this, consumed, records, index,
                    listener);
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("pay_type", "" + PayType.TYPE_GOOGLE.getPayType());
            // The return value is ignored; failures reach the ProcessStepCallback through onResult
            // instead.
            submitPurchaseRecord(record, extras, callback);
        } else
        {
            // 已完成全部
            Handler mainHandler = SdkManager.getInstance().getThreadManager().getMainHandler();
            // Completion is delivered on the main handler via ProcessDoneTask.
            mainHandler.post(new ProcessDoneTask(this, records, consumed, listener));
        }
    }

    public void wakeWaiters()
    {
        pendingLock.lock();
        try
        {
            // Wakes a worker parked in await; it then still takes its timed wait unless resetWait
            // shortens it.
            pendingEmpty.signalAll();
        } finally
        {
            pendingLock.unlock();
        }
    }

    /**
     * 是否要上报订阅的商品， 每天最多上报一次
     * 
     * @return true：要上报 false：不需要上报
     */
    private static boolean shouldReport()
    {
        // 加载本地存储的最后一次上报的时间戳
        boolean needReport = true;
        // Returns true when no timestamp is stored, or when more than 86400000 ms (24 h) have
        // passed: 86400001 ms gives true, exactly 86400000 gives false.
        SharedPreferences prefs = SdkManager.getInstance().getSharedPreferences(BroadcastActions.Prefs.PAY_RECORD, Context.MODE_PRIVATE);
        if (prefs.contains("record_timestamp"))
        {
            long timestamp = prefs.getLong("record_timestamp", 0L);
            LogUtils.d(TAG, "last reported timestamp is " + timestamp);
            needReport = (System.currentTimeMillis() - timestamp) > 24 * 3600 * 1000;
        }
        return needReport;
    }

    /**
     * 是否订阅商品
     * 
     * @param payRecord 购买记录
     * @return 是否订阅
     */
    private static final boolean isSubscriptionSku(PurchaseRecord payRecord)
    {
        // Only records whose type is exactly "subs" count as subscriptions; a null record does
        // not.
        return payRecord == null ? false : "subs".equals(payRecord.getType());
    }

    private static Set<String> loadRecordedSkuSet()
    {
        Set<String> saved = new HashSet<String>();
        SharedPreferences prefs = SdkManager.getInstance().getSharedPreferences(BroadcastActions.Prefs.PAY_RECORD, Context.MODE_PRIVATE);
        if (prefs.contains("record_set"))
        {
            String skuSet = prefs.getString("record_set", null);
            if (skuSet != null)
            {
                try
                {
                    // Unparseable stored text throws here before any SKU is added, so the result
                    // is an empty set.
                    JSONArray array = new JSONArray(skuSet);
                    for (int i = 0, size = array.length(); i < size; i++)
                    {
                        String sku = array.optString(i, null);
                        if (sku == null)
                        {
                            continue;
                        }
                        saved.add(sku);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * Collects subscription records and merges their SKUs into the stored set in one write.
     */
    static final class SkuCollector
    {
        private final List<PurchaseRecord> skus;

        SkuCollector()
        {
            skus = new ArrayList<PurchaseRecord>();
        }

        List<PurchaseRecord> getSkus()
        {
            return skus;
        }

        SkuCollector addSku(PurchaseRecord record)
        {
            // Non-subscription records are ignored; returning this allows addSku(...).saveSkus()
            // chaining.
            if (isSubscriptionSku(record))
            {
                skus.add(record);
            }
            return this;
        }

        void saveSkus()
        {
            // Starts from the stored set so earlier SKUs are kept; the set drops duplicates.
            Set<String> set = new HashSet<String>();
            Set<String> loaded = loadRecordedSkuSet();
            if (loaded != null)
            {
                set.addAll(loaded);
            }
            for (PurchaseRecord record : skus)
            {
                if (record == null || record.getSku() == null)
                {
                    continue;
                }
                set.add(record.getSku());
            }
            saveRecordedSkus(set);
        }
    }

    private static void saveRecordedSkus(Set<String> skuSet)
    {
        // An empty set writes nothing, so the timestamp is not refreshed either.
        if (skuSet == null || skuSet.isEmpty())
        {
            return;
        }
        JSONArray array = new JSONArray();
        for (String sku : skuSet)
        {
            if (sku != null)
            {
                array.put(sku);
            }
        }
        SharedPreferences prefs = SdkManager.getInstance().getSharedPreferences(BroadcastActions.Prefs.PAY_RECORD, Context.MODE_PRIVATE);
        // commit writes synchronously, blocking the caller until the SKU set and the new timestamp
        // are stored.
        prefs.edit()
                .putString("record_set", array.toString())
                .putLong("record_timestamp", System.currentTimeMillis())
                .commit();// 立即写入
    }
}
