/*
 * Keeps the user's plank records in step with the server: it uploads or deletes pending local
 * records, pulls all cloud records once per app launch, and moves data stored under the device id
 * into local storage. Each networked start first runs the device-data step and then begins a
 * record chain, where each upload or delete callback calls start() again for the next record. The
 * static hasStart flag lets only one chain run at a time, and the static offset moves past records
 * whose request failed. The preference file "userinfo" holds the last pull date and the device
 * pull and delete flags between runs.
 */
package cn.bratania.sports.plank.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * dev 数据同步服务
 */
@SuppressWarnings("unused")
public class AyncDataService extends Service {

    /**
     * START_REDELIVER_INTENT makes the system restart the service and hand back the last intent if
     * the process is killed after onStartCommand.
     */
    private static final int START_RETURN = Service.START_REDELIVER_INTENT;
    private static final String KEY_USER_LAST_PULL = "lastpull";
    private static final String KEY_DEV_HAS_PULL = "devhaspull";
    private static final String KEY_DEV_HAS_DELETE = "devhasdelete";

    /**
     * Static, so these outlive a single service instance within the process. hasStart stops
     * onStartCommand and startLoad from starting a second sync chain while one is still running.
     */
    private static boolean hasStart = false;
    /**
     * Passed to DataHelper.getNotUploadOneRecord. It goes up by one after each failed upload or
     * delete and is set back to 0 once no record comes back for it.
     */
    private static int offset = 0;
    private String devId;

    /**
     * One preferences object and one editor are shared by every callback below. Each write uses
     * commit, which writes synchronously.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    public MainApplication mainApplication;


    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * service. Message 1 runs startLoad.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLoad();
                    break;
                default:
                    break;
            }
        }
    };

    public static void startService() {

        MainApplication.getInstance().startService(new Intent(MainApplication.getInstance(), AyncDataService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        share = getSharedPreferences("userinfo",
                MODE_PRIVATE);
        editor = share.edit();
        // Key for the records stored under this device. When it is empty, loadDevData does
        // nothing.
        devId = MainApplication.getInstance().getIMEI();
        mainApplication= (MainApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a network connection nothing is started, but the return value is the same.
        if (DeviceUtils.isNetworkConnected(this)) {
            loadDevData();
            // One chain at a time: a running chain goes on to the records saved since.
            if (!hasStart) {
                hasStart = true;
                start();
            }
            // startLoad is posted, not called, so it runs after this method returns. It acts only
            // while hasStart is false, so if start() is still waiting on a request, the message
            // changes nothing.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        return START_RETURN;
    }

    /**
     * One step of the sync chain: take one pending record and send it. The request callbacks call
     * start() again, so the chain ends only when the user is logged out or no record is left, and
     * both of those exits clear hasStart.
     */
    private void start() {
        if (!LoginManager.getInstance().isLogin()) {
            hasStart = false;
            return;
        }
        RecordInfo info = DataHelper.getNotUploadOneRecord(offset);
        if (info == null) {
            if (offset != 0) {
                offset = 0;
            }
            hasStart = false;
            // The pull date is reset when the queue empties. The next startLoad then sees a date
            // that differs from today and takes the first-launch branch instead of start().
            editor.putLong(KEY_USER_LAST_PULL, 0).commit();
            return;
        }

        switch (info.getAction()) {
            case DataHelper.ACTION_UPLOAD:
                updateData(info);
                break;
            case DataHelper.ACTION_DELETE:
                deleteData(info);
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler();

    private void deleteData(final RecordInfo info) {
        String uid = LoginManager.getInstance().getCurUserInfo().uid;
        PlankApiHelper.deleteRecord(this, info, uid, new OnTaskListener() {
            @Override
            public void success(Object result) {
                    // On success the record is marked as synced and the chain goes on to the next
                    // record. On error, offset moves up so a different record is requested.
                    DataHelper.setSuccessStatus(info);
                    AyncDataService.this.start();

            }

            @Override
            public void error(Object errorCode) {
                offset++;
                AyncDataService.this.start();
            }
        });
    }

    private void updateData(final RecordInfo info) {
        String uid = LoginManager.getInstance().getCurUserInfo().uid;
        PlankApiHelper.upLoadRecord(this, info, uid, new OnTaskListener() {
            @Override
            public void success(Object result) {
                // The success result is cast to Integer and stored as the record's server id
                // before the record is marked synced.
                info.setSid((Integer) result);
            DataHelper.setSuccessStatus(info);
                AyncDataService.this.start();
            }

            @Override
            public void error(Object errorCode) {
                offset++;
                AyncDataService.this.start();
            }
        });
    }

    /**
     * Runs only when the user is logged in and no chain is active. If the last pull date equals
     * today, it goes straight to the upload chain. Otherwise it pulls cloud data only on the app's
     * first start, for example when lastpull is 0 after an emptied queue. When neither holds,
     * nothing runs and hasStart stays false.
     */
    private void startLoad() {
        boolean isLogin = LoginManager.getInstance().isLogin();
        if (isLogin && !hasStart) {
            long lastPull = share.getLong(KEY_USER_LAST_PULL, 0);
            if (lastPull == DateUtil.getCurDate()) {
                hasStart = true;
                start();
            } else {
                if(mainApplication.isTheFristOpenApplication)//应用第一次启动的时候拉取云端数据
                {
                    hasStart = true;
                    load();
                    mainApplication.isTheFristOpenApplication=false;
                }
            }
        }
    }

    private void load() {
        String uid = LoginManager.getInstance().getCurUserInfo().uid;
        if (StringUtil.isEmpty(uid)) {
            hasStart = false;
            return;
        }

        PlankApiHelper.loadAllRecord(this, uid, new OnTaskListener() {

            @Override
            public void success(Object result) {
                // A result that is not a List skips replacing local records and saving the date,
                // but the pending-record check below still runs.
                if (result instanceof List) {
                    DataHelper.clearAllHasLoad();
                    DataHelper.saveAllRecords((List<RecordInfo>) result);
                    // Saving today's date means later startLoad calls that day go directly to
                    // start() without pulling again.
                    editor.putLong(KEY_USER_LAST_PULL,
                            DateUtil.getCurDate()).commit();
                }
                // Mirrors the empty case in start(): with no pending record, offset and the pull
                // date are reset and the chain ends. Otherwise start() sends the record.
                RecordInfo info = DataHelper.getNotUploadOneRecord(offset);
                if (info == null) {
                    if (offset != 0) {
                        offset = 0;
                    }
                    hasStart = false;
                    editor.putLong(KEY_USER_LAST_PULL, 0).commit();
                } else {
                    start();
                }
            }

            @Override
            public void error(Object errorCode) {
                LogUtils.w(((ResultError) errorCode).getTip());
                // A failed pull still goes on to upload the pending local records.
                start();
            }
        });
    }

    /**
     * Runs on every networked start, separate from hasStart. For a logged-out user whose device
     * data has not been pulled, the data is fetched and saved and then the copy on the server is
     * deleted. In every other case, only the deletion is retried until devhasdelete is true.
     */
    private void loadDevData() {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        boolean isLogin = LoginManager.getInstance().isLogin();
        boolean hasLoad = share.getBoolean(KEY_DEV_HAS_PULL, false);
        if (!isLogin && !hasLoad) {
            // 表示本地缓存的数据没有迁移完全
            AvosHelper.loadDevData(devId, new OnTaskListener() {

                @Override
                public void success(Object result) {
                    // The pull counts as done only when saving returns true. A false result or an
                    // error leaves devhaspull false, so the next start tries again.
                    if (DataHelper.saveAllRecords((List<RecordInfo>) result)) {
                        editor.putBoolean(KEY_DEV_HAS_PULL, true).commit();

                        AvosHelper.deleteDevData(devId, new OnTaskListener() {
                            @Override
                            public void success(Object result) {
                                editor.putBoolean(KEY_DEV_HAS_DELETE, true).commit();
                            }

                            @Override
                            public void error(Object errorCode) {
                                editor.putBoolean(KEY_DEV_HAS_DELETE, false).commit();
                            }
                        });
                    } else {
                        editor.putBoolean(KEY_DEV_HAS_PULL, false).commit();
                    }
                }

                @Override
                public void error(Object errorCode) {
                    editor.putBoolean(KEY_DEV_HAS_PULL, false).commit();
                }
            });
        } else {
            // Reached when the user is logged in or the pull has already finished. Deletion is
            // asked for again on each start until a success sets the flag.
            boolean hasDelete = share.getBoolean(KEY_DEV_HAS_DELETE, false);
            if (!hasDelete) {
                AvosHelper.deleteDevData(devId, new OnTaskListener() {
                    @Override
                    public void success(Object result) {
                        LogUtils.d("删除数据成功");
                        editor.putBoolean(KEY_DEV_HAS_DELETE, true).commit();
                    }

                    @Override
                    public void error(Object errorCode) {
                        LogUtils.d("删除数据失败");
                        editor.putBoolean(KEY_DEV_HAS_DELETE, false).commit();
                    }
                });
            }
        }
    }
}
