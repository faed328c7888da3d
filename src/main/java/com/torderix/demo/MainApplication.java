/*
 * Holds app-wide state for the demo and runs its one-time startup. onCreate only stores the
 * instance in a static field for getApplication(). initApp must be called separately: it clears
 * cached history, video and PNG-sequence files, sets up CrashReport and registers a receiver that
 * tracks connectivity. If a network is available at that moment, it also runs initConfig on a
 * background thread. Public fields carry data between screens, and one countdown is shared through
 * getGetCodeTimeCount.
 */
package com.torderix.demo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.HomePage.PickingHistoryPhotoView;
import com.torderix.demo.PickingImage.FileTool;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

public class MainApplication extends Application {

    public PickingHistoryPhotoView mPickingHistoryPhotoView = null;
    private boolean mNetworkIsAvailable = false;
    private IntentFilter mIntentFilter;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    public boolean mHistoryChanged = false;
    public boolean mIsWeChatLoging = false;
    public int mWeChatLoginErrCode = 0;
    public String mWeChatLoginCode = null;

    public static MainApplication mApplication;

    // 设置一个全局的图片列表
    public ArrayList<String> mPictureAlbumList = null;

    //选择的PNG序列文件列表
    public ArrayList<Uri> mPNGSequenceUriArrayList = null;

    // AIPainting 与 ControlNet 页面之间传递的图片
    public Bitmap mCommunicationBitmap = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set here so that getApplication() and the thread in initConfig can reach this instance;
        // it stays null until the platform has created the application.
        mApplication = this;
    }

    public void removeCache()
    {
        // 把缓存清除
        FileTool.deleteDirectory(new File(getFilesDir().getPath() + "/History/"));
        // All three history directories under the app's files directory are deleted on each
        // initApp call, so any data in them is discarded at startup.
        FileTool.deleteDirectory(new File(getFilesDir().getPath() + "/History-V2/"));
        FileTool.deleteDirectory(new File(getFilesDir().getPath() + "/History-V3/"));
        // 清除视频和PNG 序列的缓存文件
        VideoPlayer.removeSandboxVideoCache(this);
        PNGSequencePlayer.removeDir_all(this);
    }


    public void initApp()
    {
        // 跟据CPU核心数目更新
        XXX.updateNumberOfCPUCores(Runtime.getRuntime().availableProcessors());


        // 清除缓存
        removeCache();

        //bugly初始化
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        userStrategy.setAppChannel("CC");  //设置渠道
        userStrategy.setAppPackageName("flow.photo.demo");  //app包名

        //初始化bugly，第三个参数为true表示开启debug模式，false表示正式模式
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // From here on, each connectivity broadcast rewrites mNetworkIsAvailable through the
        // receiver.
        registerReceiver(mNetworkChangeReceiver, mIntentFilter);

        //判断网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            //网络可用
            mNetworkIsAvailable = true;
        }

        // Only the state at this moment counts. If the network comes up later, the receiver
        // updates the flag, but initConfig is not started.
        if (mNetworkIsAvailable) {
            // 在联网情况下,初始化Config
            new Thread((new Runnable() {
                @Override
                public void run() {
                    initConfig();
                }
            })).start();
        }
    }

    public static Application getApplication()
    {
        return mApplication;
    }

    // 获取验证码的倒计时, app 内共用一个
    private GetCodeTimeCount mGetCodeTimeCount = null;

    public GetCodeTimeCount getGetCodeTimeCount()
    {
        if (mGetCodeTimeCount == null) {
            // Created on first request with a 60000 ms span and a 1000 ms step, so listeners see
            // counts from about 59 down. Later calls return the same instance, so one running
            // countdown is shared across screens.
            mGetCodeTimeCount = new GetCodeTimeCount(60000, 1000);
        }
        return mGetCodeTimeCount;
    }

    private void initConfig()
    {
        XXX.initJNI();
        // initJNI runs on the thread started in initApp, and only then is XXX.xx started on a
        // further thread, so xx always runs after initJNI has returned.
        new Thread(  () -> XXX.xx(MainApplication.mApplication)).start();
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSystemService here belongs to the enclosing application, not to the context
            // passed in.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                //网络可用
                mNetworkIsAvailable = true;
            } else {
                //网络不可用
                mNetworkIsAvailable = false;
            }
        }
    }
}
