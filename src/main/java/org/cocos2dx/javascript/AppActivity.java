/*
 * Serves as the game's only Android activity and the native half of a JavaScript bridge: script
 * calls the static methods, and results go back as a call string that callJSFunc evaluates on the
 * GL thread. onCreate stores the running instance in the static fields app and nAppActivity, so
 * every static entry point depends on onCreate having run on the task-root instance. Image
 * picking, camera capture and cropping go out through startActivityForResult and come back in
 * onActivityResult, with selectImageIndex and uritempFile carrying state between request and
 * result. Work that needs a permission is parked and resumed in onRequestPermissionsResult, and
 * lifecycle events are forwarded to SDKWrapper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.adsdk.TTAdManagerHolder;
import org.cocos2dx.javascript.common.DevicesUtil;
import org.cocos2dx.javascript.mrwujay.cascade.activity.RegionActivity;
import org.cocos2dx.javascript.sdk.MiitHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.lieguoqibing.R;

public class AppActivity extends Cocos2dxActivity {

    public static String ServerUrl;
    /**
     * app and nAppActivity point at the same instance and are assigned together in onCreate; both
     * stay null until the task-root activity has been created, and static entry points use either
     * one.
     */
    public static AppActivity app;
    /**
     * Full-screen container added over the game view in onCreate; openAndroidView stacks the web
     * view and the close-button bar on it, and removeWebView takes them off again.
     */
    public static FrameLayout m_webLayout;
    public static WebView m_webView;
    public static LinearLayout topLayout;
    public static LinearLayout layout;
    public static AppActivity nAppActivity;
    public static TTAdNative mTTAdNative;
    /**
     * Maps a request code of REQUEST_CODE_DOWNLOAD_APK_INDEX_Key or above to a file name;
     * onActivityResult removes the entry for a returning code and sets isDownloadApkEnd.
     */
    private static HashMap<Integer, String> apkMap_Info = new HashMap<>();
    private static boolean isDownloadApkEnd = false;
    /**
     * Holds the bitmap that waits for the storage permission between trySaveImageToGallery and
     * onRequestPermissionsResult.
     */
    private static Bitmap tempSaveBmp = null;
    public static String sta = null;
    /**
     * Slot chosen by script for the next image: 0 sends the picture through a square crop and
     * saves it as MyIcon.png, 1 to 5 save a resized MyIcon_<n>.jpg, and larger values are dropped
     * by SaveBmpAndReturn.
     */
    public static int selectImageIndex = 0;

    public static int delSelectImage = 0;
    public static int maxSelectImage = 0;
    public static int shareType = 0;

    /**
     * Codes accepted by GetSysInfo; script passes one of these numbers to choose which device
     * value comes back.
     */
    private static final int SYSSTATE_MACADDRESS = 0;
    private static final int SYSSTATE_BIOSID = 1;
    private static final int SYSSTATE_CPUID = 2;
    private static final int SYSSTATE_HDID = 3;
    private static final int SYSSTATE_VERSION = 4;
    private static final int SYSSTATE_MODEL = 5;
    private static final int SYSSTATE_UUID = 6;
    private static final int SYSSTATE_OAID = 7;

    /**
     * Destination of the crop activity's output, small.jpg at the root of external storage. It is
     * set just before a crop is launched and read when the crop result arrives, and the previous
     * file is deleted before each new crop.
     */
    public static Uri uritempFile = null;
    /**
     * Reported by CheckNetWork as 1 or 0; starts true.
     */
    public static boolean IsPing = true;

    public static String TAG = "AppActivity";

    /**
     * Request codes that tell apart the activities started for a result; onActivityResult switches
     * on them, and every code from REQUEST_CODE_DOWNLOAD_APK_INDEX_Key upward falls to its default
     * branch.
     */
    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    private static final int REQUEST_CODE_CLIPIMAGE_BYSDCARD = 4;
    private static final int REQUEST_CODE_CLIPIMAGE_BYCAMERA = 5;
    private static final int REQUEST_CODE_SCANNING = 6;
    private static final int REQUEST_CODE_RIGIONALISM = 8;
    private static final int REQUEST_CODE_DOWNLOAD_APK_INDEX_Key = 10;
    /**
     * Pixel size of the square output requested from the crop activity.
     */
    private static final int CLIP_ASPECT_X = 240;
    private static final int CLIP_ASPECT_Y = 240;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Permission request codes matched in onRequestPermissionsResult: REQUEST_CODE_CONTACT resumes
     * the pending gallery save, and REQUEST_PHONE_STATE finishes the device id lookup.
     */
    private static int REQUEST_CODE_CONTACT = 101;
    private static int REQUEST_PHONE_STATE = 102;

    /**
     * Stores the URL and reports the current IsPing flag, 1 for true and 0 for false, without
     * contacting the server.
     */
    public static long CheckNetWork(final String url) {
        ServerUrl = url;
        return IsPing ? 1 : 0;
    }

    /**
     * Reads a channel string from the application's manifest meta-data; if the key is missing, the
     * null value throws inside the try and the empty string is returned instead.
     */
    public static String GetChannel() {
        String msg = "";
        try {
            ApplicationInfo appInfo = nAppActivity.getPackageManager()
                    .getApplicationInfo(nAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            msg = appInfo.metaData.get("UMENG_CHANNEL").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;

    }

    /**
     * Reads OPERATORSID from the manifest meta-data as an Integer and widens it to long; a missing
     * key or a value stored with another type throws and leaves the result at 0.
     */
    public static long GetOperatorsID() {

        long id = 0;
        try {
            ApplicationInfo appInfo = nAppActivity.getPackageManager()
                    .getApplicationInfo(nAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            id = ((Integer) appInfo.metaData.get("OPERATORSID")).longValue();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return id;
    }

    public static String GetSDKChannel() {
        return "";
    }

    /**
     * Runs SaveImage on the calling thread, using the stored instance.
     */
    public static void SaveScreenShotImage() {
        nAppActivity.SaveImage();
    }

    /**
     * Turns a numeric string into a platform by ordinal, e.g. "1" gives values()[1]. A non-numeric
     * string or an index outside the enum throws, the exception is swallowed, and UNKNOWN is
     * returned.
     */
    static ThirdParty.EPLATFORM GetPlatformByStr(String str) {
        ThirdParty.EPLATFORM mThirdPlatform = ThirdParty.EPLATFORM.UNKNOWN;
        try {
            int pf = Integer.parseInt(str);
            Log.e(TAG, "ThirdParty.EPLATFORM.values():" + ThirdParty.EPLATFORM.values().toString());
            mThirdPlatform = ThirdParty.EPLATFORM.values()[pf];
        } catch (Exception e) {
        }
        return mThirdPlatform;
    }

    public static boolean IsPlatformAppInstalled(String platfromStr) {
        ThirdParty.EPLATFORM mThirdPlatform = GetPlatformByStr(platfromStr);
        return ThirdParty.getInstance().isPlatformInstalled(mThirdPlatform);
    }

    /**
     * Forwards each login outcome except start to a script function of the same name, passing the
     * platform's enum name and the SDK's data as two string arguments.
     */
    static ThirdParty.OnLoginListener mLoginCallback = new ThirdParty.OnLoginListener() {
        @Override
        public void onLoginCancel(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onLoginCancel", platform.toString(), data);
        }

        @Override
        public void onLoginFail(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onLoginFail", platform.toString(), data);
        }

        @Override
        public void onLoginStart(ThirdParty.EPLATFORM platform, String data) {

        }

        @Override
        public void onLoginSuccess(ThirdParty.EPLATFORM platform, String data) {
            Log.e(TAG, "onLoginSuccess: " + data);
            callJSFunc("onLoginSuccess", platform.toString(), data);
        }
    };

    /**
     * The ThirdParty login call is posted through runOnUiThread rather than made on the calling
     * thread; its outcome arrives through mLoginCallback.
     */
    public static void ThirdPartyLogin(final String platformStr) {
        Log.e(TAG, "--------------ThirdPartyLogin");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "--------------ThirdPartyLogin:" + platformStr);
                ThirdParty.EPLATFORM mThirdPlatform = GetPlatformByStr(platformStr);
                ThirdParty.getInstance().login(mThirdPlatform, mLoginCallback);
            }
        });

    }


    /**
     * Share outcomes go to onShareCancel, onShareComplete and onShareError in script.
     */
    static ThirdParty.OnShareListener mShareCallback = new ThirdParty.OnShareListener() {

        @Override
        public void onCancel(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onShareCancel", platform.toString(), data);
        }

        @Override
        public void onComplete(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onShareComplete", platform.toString(), data);
        }

        @Override
        public void onError(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onShareError", platform.toString(), data);
        }

    };

    /**
     * Expects "platform|content" with exactly one separator, e.g. "2|hello" shares "hello" on
     * ordinal 2. "2|a|b" splits into three parts and is rejected; "2|" is rejected too, because
     * split drops the trailing empty part and leaves one. The share runs on the calling thread.
     */
    public static void ThirdPartyShare(String str) {
        final String[] shareStr = str.split("\\|");
        if (shareStr == null || shareStr.length != 2) {
            Log.e(TAG, "第三方平台分享信息有误:" + str);
            return;
        }
        final String shareContent = shareStr[1];
        ThirdParty.EPLATFORM mThirdPlatform = GetPlatformByStr(shareStr[0]);
        ThirdParty.getInstance().share(mThirdPlatform, shareContent, mShareCallback);
    }


    /**
     * Pay outcomes go to onPayCancel, onPayFail and onPaySuccess in script, each with the platform
     * name and the SDK's data string.
     */
    static ThirdParty.OnPayListener mPayCallback = new ThirdParty.OnPayListener() {

        @Override
        public void onPayCancel(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onPayCancel", platform.toString(), data);
        }

        @Override
        public void onPayFail(ThirdParty.EPLATFORM platform, String data) {
            Log.e(TAG, "onPayFail: " + data);
            callJSFunc("onPayFail", platform.toString(), data);
        }

        @Override
        public void onPaySuccess(ThirdParty.EPLATFORM platform, String data) {
            callJSFunc("onPaySuccess", platform.toString(), data);
        }

    };

    /**
     * Uses the same "platform|order" format and checks as ThirdPartyShare; results return through
     * mPayCallback.
     */
    public static void ThirdPartyPay(String str) {
        final String[] payStr = str.split("\\|");
        if (payStr == null || payStr.length != 2) {
            Log.e(TAG, "第三方平台支付信息有误:" + str);
            return;
        }
        final String orderInfo = payStr[1];
        ThirdParty.EPLATFORM mThirdPlatform = GetPlatformByStr(payStr[0]);
        ThirdParty.getInstance().pay(mThirdPlatform, orderInfo, mPayCallback);
    }

    /**
     * Delegates to the instance method, which moves to the UI thread itself.
     */
    public static void openWebView(String url) {
        app.openAndroidView(url);
    }

    /**
     * The slot is stored before the picker starts because onActivityResult reads selectImageIndex
     * to choose between cropping and saving directly.
     */
    public static void OpenAlbum(int index) {
        selectImageIndex = index;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_UNSPECIFIED);
        nAppActivity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * The camera writes its full-size photo to temp.jpg at the root of external storage;
     * onActivityResult reads that same path back instead of the returned intent data.
     */
    public static void OpenCamera(int index) {
        selectImageIndex = index;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
        nAppActivity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    /**
     * The region picker returns zip code, province, city and district in its result extras,
     * handled under REQUEST_CODE_RIGIONALISM.
     */
    public static void ToSelectReegionalism()
    {
        Intent it = new Intent();
        it.setClass(getContext(), RegionActivity.class);
        nAppActivity.startActivityForResult(it, REQUEST_CODE_RIGIONALISM);
    }

    /**
     * Handles every activity started here for a result; each case returns early when its inputs
     * are missing, and in those cases script simply gets no callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("xiangce", "requestCode::" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_GETIMAGE_BYSDCARD: {
                Log.e("xiangce", "");
                // The album branch does not check resultCode; a cancelled pick is caught here
                // because it comes back without intent data.
                if (data == null) return;
                Uri selectedImage = data.getData();
                String filePath = null;
                if (selectedImage == null) return;
                Log.d("xiangce", selectedImage.toString());
                filePath = MyUtil.getPath(nAppActivity, selectedImage);
                File fileselectedImage = new File(filePath);

                Log.e("xiangce", "path=" + filePath + ":" + selectImageIndex);
                // getFileSize creates the file when it does not exist and returns 0, so a missing
                // file goes down the small-file branch below.
                long fSize = 0;
                try {
                    fSize = getFileSize(fileselectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Slot 0 is cropped to a square before saving; the crop result returns as
                // REQUEST_CODE_CLIPIMAGE_BYSDCARD and is read from uritempFile.
                if (selectImageIndex == 0) {
                    if (uritempFile != null) {
                        deletefile(MyUtil.getPath(nAppActivity, uritempFile));
                    }
                    // Builds the same crop request as startPhotoZoom but tags it
                    // REQUEST_CODE_CLIPIMAGE_BYSDCARD; the previous crop output is removed first,
                    // so an old small.jpg is not read back as the new result.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(getImageContentUri(nAppActivity, fileselectedImage), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", CLIP_ASPECT_X);
                    intent.putExtra("outputY", CLIP_ASPECT_Y);
                    intent.putExtra("return-data", true);
                    uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                    intent.putExtra("output", uritempFile);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE_BYSDCARD);
                    return;
                }

                Bitmap bitmap;
                // Files above 2048 KiB are decoded with subsampling; a 3 MiB file gives 3145728 /
                // 1024 = 3072 and takes this branch. The first decode, with inJustDecodeBounds
                // set, only fills outWidth and outHeight.
                if (fSize / 1024 > 2048) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    opts.inJustDecodeBounds = false;
                    int w = 480, h = 800;
                    int scale = 1;
                    // Scale comes from the longer side: 4000x3000 gives 4000 / 480 = 8, and
                    // 3000x4000 gives 4000 / 800 = 5. A square image matches neither condition and
                    // keeps scale 1, and a division result below 1 is raised back to 1.
                    if (opts.outWidth > opts.outHeight && opts.outWidth > w) {
                        scale = opts.outWidth / w;
                    } else if (opts.outWidth < opts.outHeight && opts.outHeight > h) {
                        scale = opts.outHeight / h;
                    }
                    if (scale <= 0)
                        scale = 1;
                    opts.inSampleSize = scale;
                    bitmap = BitmapFactory.decodeFile(filePath, opts);

                    // A failed subsampled decode ends the case without saving anything.
                    if (bitmap == null) return;
                } else {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
                SaveBmpAndReturn(bitmap);
                break;
            }
            case REQUEST_CODE_GETIMAGE_BYCAMERA: {
                // The camera branch requires RESULT_OK, so a cancelled capture never reads
                // whatever temp.jpg already holds.
                if (RESULT_OK != resultCode)
                    return;
                File fileselectedImage = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");

                Log.i("", "startPhotoZoom" + selectImageIndex);
                long fSize = 0;
                try {
                    fSize = getFileSize(fileselectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Slot 0 goes through startPhotoZoom, which reports back under
                // REQUEST_CODE_CLIPIMAGE_BYCAMERA.
                if (selectImageIndex == 0) {
                    startPhotoZoom(fileselectedImage);
                    return;
                }

                Bitmap bitmap;
                // Applies the same 2048 KiB threshold and 480x800 subsampling as the album branch
                // to temp.jpg.
                if (fSize / 1024 > 2048) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg", opts);
                    opts.inJustDecodeBounds = false;
                    int w = 480, h = 800;
                    int scale = 1;
                    if (opts.outWidth > opts.outHeight && opts.outWidth > w) {
                        scale = opts.outWidth / w;
                    } else if (opts.outWidth < opts.outHeight && opts.outHeight > h) {
                        scale = opts.outHeight / h;
                    }
                    if (scale <= 0)
                        scale = 1;
                    opts.inSampleSize = scale;
                    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg", opts);

                    if (bitmap == null) return;
                } else {
                    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg");
                }
                SaveBmpAndReturn(bitmap);
                break;
            }
            // Both crop results read the bitmap from uritempFile, the output location given to the
            // crop activity. They give up quietly when it was never set or no file was written
            // there.
            case REQUEST_CODE_CLIPIMAGE_BYSDCARD:
                if (null == uritempFile)
                    return;
                String urlpath = MyUtil.getPath(nAppActivity, uritempFile);
                File fileuritempFile = new File(urlpath);
                if (!fileuritempFile.exists()) {
                    return;
                }
                Log.e("uritempFile", "");
                try {
                    Bitmap tempbitmap = BitmapFactory.decodeStream(nAppActivity.getContentResolver().openInputStream(uritempFile));
                    if (tempbitmap != null)
                        SaveBmpAndReturn(tempbitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_CODE_CLIPIMAGE_BYCAMERA:
                if (null == uritempFile)
                    return;
                String jpath = MyUtil.getPath(nAppActivity, uritempFile);
                File jfile = new File(jpath);
                if (!jfile.exists()) {
                    return;
                }
                Log.e("uritempFile", "");
                try {
                    Bitmap tempbitmap = BitmapFactory.decodeStream(nAppActivity.getContentResolver().openInputStream(uritempFile));
                    if (tempbitmap != null)
                        SaveBmpAndReturn(tempbitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // The scan result is only logged; nothing is sent to script.
            case REQUEST_CODE_SCANNING:
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();

                    Log.i("", "The QR Code is " + bundle.getString("result"));
                }
                break;
            // Region fields go to reegionalismReturn as four string arguments; a missing extra
            // arrives as the text "null" through escapeJSString.
            case REQUEST_CODE_RIGIONALISM:
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String ZipCode = bundle.getString("ZipCode");
                    String Provice = bundle.getString("Provice");
                    String City = bundle.getString("City");
                    String District = bundle.getString("District");

                    Log.i("", "The Index is " + ZipCode + "," + "The City is " + Provice + City + District);
                    callJSFunc("reegionalismReturn", ZipCode, Provice, City, District);

                }
                break;
            default:
                // Codes at or above REQUEST_CODE_DOWNLOAD_APK_INDEX_Key are looked up in
                // apkMap_Info; only a known code clears its entry and sets isDownloadApkEnd, and
                // unknown codes are ignored.
                if (requestCode >= REQUEST_CODE_DOWNLOAD_APK_INDEX_Key) {
                    if (apkMap_Info == null) break;
                    String fName = apkMap_Info.get(requestCode);
                    if (fName == null) break;
                    apkMap_Info.remove(requestCode);
                    isDownloadApkEnd = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the task-root instance initializes: a second instance launched on top returns here
        // and leaves the static fields and SDKs untouched, and onDestroy skips teardown for the
        // same instances.
        if (!isTaskRoot()) {
            return;
        }

        // TTAdManagerHolder.init runs before TTAdManagerHolder.get() is used to create
        // mTTAdNative.
        SDKWrapper.getInstance().init(this);

        //初始化穿山甲
        TTAdManagerHolder.init(this);  // 初始化

        // The ad native object is built from the application context rather than from the
        // activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(AppActivity.this.getApplicationContext());

        app = this;
        nAppActivity = this;
        // The web layer is added over the content view once and stays empty until openAndroidView
        // fills it.
        m_webLayout = new FrameLayout(this);
        addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout = new LinearLayout(this);
        ThirdParty.getInstance().onCreate(this);
        // Device ids arrive asynchronously; once the helper reports them, the callback stores the
        // support flag and OAID in DevicesUtil through updateOAID.
        new MiitHelper().getDeviceIds(this, new MiitHelper.AppIdsUpdater() {

            @Override
            public void OnIdsAvailed(boolean support, String oaid) {
                Log.e(TAG, "support: " + support + " OnIdsAvailed: " + oaid);
                updateOAID(support, oaid);
            }
        });
    }

    private void updateOAID(boolean support, String oaid) {
        DevicesUtil.isSupportOaid = support;
        DevicesUtil._oaid = oaid;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Asks for a 16-bit RGB565 colour buffer without alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer, then hands the view to SDKWrapper before returning it to the engine.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    /**
     * Each lifecycle override forwards to SDKWrapper. Pause, resume, restart, stop, destroy and
     * new-intent call super first, while start, back, configuration change and state save or
     * restore notify SDKWrapper first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: non-root instances never initialized ThirdParty or the SDK, so they
        // skip teardown.
        if (!isTaskRoot()) {
            return;
        }
        ThirdParty.getInstance().onDestory();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Builds a fresh WebView on the UI thread on each call; an open one is removed and destroyed
     * first, so only one page is shown at a time.
     */
    public void openAndroidView(final String weburl) {
        //弹出式
        Log.d(TAG, "openAndroidView=" + weburl);

        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (m_webView != null) {
                    removeWebView();
                }
                m_webView = new WebView(app);
                //添加参数支持
                m_webView.getSettings().setUseWideViewPort(true);
                // Turns on JavaScript and file access for the loaded page, and enables wide
                // viewport and zoom controls so the page can scale to the screen.
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setAllowFileAccess(true);
                m_webView.getSettings().setLoadsImagesAutomatically(true);
                m_webView.getSettings().setSupportZoom(true);
                m_webView.getSettings().setBuiltInZoomControls(true);

                //访问URL
                m_webView.loadUrl(weburl);
                //获取焦点
                m_webView.requestFocus();

                //跳转至新的url时在原webview中打开
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.d("weburl", "onPageFinished");
                    }

                    // A link with scheme "close" dismisses the overlay, which gives a page a way
                    // to close itself. URLs with the listed prefixes are handed to the system
                    // through ACTION_VIEW and the overlay closes; anything else loads in the same
                    // view. Returning true stops the WebView from loading the URL itself, and if
                    // starting the external activity throws, false lets the WebView handle the
                    // URL.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                        URI uri = URI.create(urlString);
                        Log.d(TAG, "uri.getScheme()=" + uri.getScheme());
                        Log.d(TAG, "urlString=" + urlString);
                        if (uri != null && uri.getScheme().equals("close")) {
                            removeWebView();
                            return true;
                        }

                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://www.baidu.com");

                        try {

                            if (urlString.startsWith("weixin://")    //微信
                                    || urlString.startsWith("alipays://")  //支付宝
                                    || urlString.startsWith("mailto://")  //邮件
                                    || urlString.startsWith("")
                                    || urlString.startsWith("dianping://")
                                    || urlString.startsWith("")
                            ) {
                                // Starting an external handler also closes the overlay, so
                                // returning to the game does not leave the page open.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                startActivity(intent);   //用intent启动拨打电话等功能
                                removeWebView();
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                        view.loadUrl(urlString);   //加载新的url
                        return true;
                    }
                });
                // The vertical top bar sits above the web view in the frame and holds only the
                // close button.
                topLayout = new LinearLayout(nAppActivity);
                topLayout.setOrientation(LinearLayout.VERTICAL);
                m_webLayout.addView(m_webView);
                m_webLayout.addView(topLayout);
                Button button = new Button(AppActivity.this.getApplicationContext());
                button.setBackgroundResource(R.drawable.btn_close_n1);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeWebView();
                    }
                });
                // The button is 80x80 px and placed absolutely at x = screen width - 100 and y =
                // 20; on a 1080 px wide screen it lands at x 980, leaving 20 px to the right edge.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                topLayout.addView(button, params);
                WindowManager wm = (WindowManager) AppActivity.this.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                button.setX(width - 100);
                button.setY(20);
            }
        });
    }

    /**
     * Call this only while a web view is open, because m_webView is dereferenced. It detaches both
     * overlay children, releases the WebView and clears the field, so the next openAndroidView
     * builds a new one.
     */
    public void removeWebView() {
        m_webLayout.removeView(m_webView);
        m_webLayout.removeView(topLayout);
        m_webView.destroy();
        m_webView = null;
    }

    /**
     * Posts the script to the GL thread, where the engine's JavaScript runtime runs; a null string
     * is ignored.
     */
    protected static void callJS(final String js) {
        if (js == null)
            return;
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * For example, callJSFunc("f", "a", "b") evaluates f("a", "b"). Every argument becomes a
     * quoted string, so script receives numbers as text.
     */
    protected static void callJSFunc(String fname, String... params) {
        String js = fname + "(" + createJSParameters(params) + ")";
        callJS(js);
    }

    /**
     * Joins the values as double-quoted, escaped literals separated by ", "; with no values the
     * argument list is empty.
     */
    protected static String createJSParameters(String... values) {
        String s = "";
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                s += ", ";
            s += "\"" + escapeJSString(values[i]) + "\"";
        }
        return s;
    }

    private static String escapeJSString(String value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Returns the device value for one SYSSTATE_ code. SYSSTATE_CPUID and SYSSTATE_MODEL both
     * return the model name, SYSSTATE_HDID may return "wait" while a permission request is
     * pending, and an unknown code gives an empty string.
     */
    public static String GetSysInfo(int param1) {
        String info = "";
        switch (param1) {
            case SYSSTATE_MACADDRESS:
                info = nAppActivity.getLocalMacAddress();
                break;
            case SYSSTATE_BIOSID:
                info = nAppActivity.getAndroidId();
                break;
            case SYSSTATE_VERSION:
                info = nAppActivity.getSysVersion();
                break;
            case SYSSTATE_MODEL:
                info = nAppActivity.getMobileModel();
                break;
            case SYSSTATE_CPUID:
                info = nAppActivity.getMobileModel();
                break;
            case SYSSTATE_UUID:
                info = nAppActivity.getUUID();
                break;
            case SYSSTATE_HDID: {
                info = nAppActivity.getDeviceId_2();
            }
            break;
            case SYSSTATE_OAID: {
                info = nAppActivity.getOAId();
            }
            break;
            default:
                break;
        }

        return info;
    }

    public void SaveBmpAndReturn(Bitmap myBitmap) {
        // Slots above 5 are ignored, so at most six images, slots 0 to 5, are kept.
        if (selectImageIndex > 5) {
            return;//最多6张
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String imgName = "MyIcon.png";
        // Slot 0 keeps the name MyIcon.png although its content is JPEG-encoded; the other slots
        // write MyIcon_<n>.jpg after clamping.
        if (selectImageIndex != 0) {
            imgName = "MyIcon_" + selectImageIndex + ".jpg";
            Log.d("tag", "error test 1");

            int w = myBitmap.getWidth();
            int h = myBitmap.getHeight();

            // Width and height are clamped separately, so the aspect ratio can change: 2000x1500
            // becomes 1024x720, while 800x600 is left as is.
            if (w > 1024) w = 1024;
            if (h > 720) h = 720;
            myBitmap = Bitmap.createScaledBitmap(myBitmap, w, h, true);
            Log.d("", myBitmap.getByteCount() + "" + w + "" + h);
        }

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int ff;
            // Starting at quality 100, each pass re-encodes 10 lower while the result exceeds 100
            // KiB. If 100 and 90 are too big but 80 fits, ff ends at 80 and the file is written at
            // 80; if nothing fits, the loop stops at ff = 0.
            for (ff = 100; bos.toByteArray().length / 1024 > 100 && ff > 0; ff -= 10) {
                bos.reset();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, ff - 10, bos);
            }

            // The final write re-encodes at ff into app-private storage and replaces any earlier
            // file of the same name; nothing is sent to script from here.
            FileOutputStream fos = openFileOutput(imgName, MODE_PRIVATE);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, ff, fos);
            fos.flush();
            fos.close();
            Log.d("tag", "error test 2");
            Log.i(selectImageIndex != 0 ? "xiangce1" : "xiangce2", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void SaveImage() {

        // Takes ScreenShot.jpg from the app's files directory, which must already exist, sends the
        // full bitmap to the gallery, then writes a reduced copy, ScreenShot1.jpg, next to it.
        String filename = "ScreenShot.jpg";
        String filedir = this.getContext().getFilesDir() + "/" + filename;
        //返回 Bitmap 对象
        Bitmap bm = BitmapFactory.decodeFile(filedir);
        Log.d("sdk", "" + bm.getWidth() + "" + bm.getHeight() + "" + bm.getRowBytes() * bm.getHeight() + "" + filedir);
        trySaveImageToGallery(AppActivity.nAppActivity, bm);

        File fileselectedImage = new File(filedir);
        Log.i("", "startPhotoZoom" + selectImageIndex);
        long fSize = 0;
        try {
            fSize = getFileSize(fileselectedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap scaledBitmap;
        // Above 300 KiB the screenshot is subsampled against a 120x200 target and then stretched
        // to exactly 120x200; smaller files keep their size, clamped to 1024x720. A 1920x1080
        // landscape shot decodes with scale 1920 / 120 = 16 before the final resize.
        if ((fSize / 1024 > 300)) {
            Log.d("test error 1", "+" + fSize);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filedir, opts);
            opts.inJustDecodeBounds = false;
            int w = 120, h = 200;
            int scale = 1;
            if (opts.outWidth > opts.outHeight && opts.outWidth > w) {
                scale = opts.outWidth / w;
            } else if (opts.outWidth < opts.outHeight && opts.outHeight > h) {
                scale = opts.outHeight / h;
            }
            if (scale <= 0)
                scale = 1;
            opts.inSampleSize = scale;
            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filedir, opts), w, h, true);

            Log.d("test error 1", "+");
        } else {

            Log.d("test error 2", "+");
            int w = bm.getWidth();
            int h = bm.getHeight();

            if (w > 1024) w = 1024;
            if (h > 720) h = 720;
            scaledBitmap = Bitmap.createScaledBitmap(bm, w, h, true);
        }

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int ff;
            // Uses the same quality search as SaveBmpAndReturn: drop by 10 from 100 until the JPEG
            // is at most 100 KiB or the quality reaches 0.
            for (ff = 100; bos.toByteArray().length / 1024 > 100 && ff > 0; ff -= 10) {
                bos.reset();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, ff - 10, bos);
            }
            String imgName = "ScreenShot1.jpg";
            FileOutputStream fos = openFileOutput(imgName, MODE_PRIVATE);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, ff, fos);
            fos.flush();
            fos.close();
            // The size of the written copy is only measured and logged.
            File fileselectedImage2 = new File(this.getContext().getFilesDir() + "/" + imgName);
            long fSize2 = 0;
            try {
                fSize2 = getFileSize(fileselectedImage2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("test error 3", "+" + fSize2);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* 调用系统自带隐式意图 调用系统裁剪 */
    public void startPhotoZoom(File fileselectedImage) {


        System.out.println(fileselectedImage);
        Log.i("", "File:" + fileselectedImage);
        // Opens the system crop action on the photo's media-store URI and asks for a 1:1 crop of
        // 240x240 written to small.jpg. The result returns under REQUEST_CODE_CLIPIMAGE_BYCAMERA,
        // and the previous crop output is deleted before uritempFile is replaced.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageContentUri(nAppActivity, fileselectedImage), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // X方向上的比例
        intent.putExtra("aspectY", 1); // Y方向上的比例
        intent.putExtra("outputX", CLIP_ASPECT_X); // 裁剪区的宽
        intent.putExtra("outputY", CLIP_ASPECT_Y); // 裁剪区的高
        intent.putExtra("return-data", true);
        if (uritempFile != null) {
            deletefile(MyUtil.getPath(nAppActivity, uritempFile));
        }
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE_BYCAMERA);
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{""},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on both paths before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(""));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Deletes a directory tree depth first; the first file or subdirectory that cannot be removed
     * stops the walk and returns false, leaving the remaining entries in place.
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前空目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only an existing regular file is deleted; a directory or a missing path returns false.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Chooses single-file or recursive deletion by what the path currently is; a missing path
     * returns false. Callers here ignore the result.
     */
    private boolean deletefile(String delpath) {
        File file = new File(delpath);

        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {

                return deleteSingleFile(delpath);
            } else {
                return deleteDirectory(delpath);
            }
        }
    }

    /**
     * Takes the size from FileInputStream.available() on a freshly opened file. A missing file is
     * created empty and 0 is returned, so callers treat it as small; if creation fails,
     * IOException is thrown.
     */
    public static long getFileSize(File f) throws IOException {
        FileInputStream fis = null;
        long size = 0;
        if (f.exists()) {
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "");
        }
        return size;
    }

    public String getOAId() {
        String _id = "";
        // The OAID is only fetched above API 28 (VERSION_CODES.P); older devices get an empty
        // string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Log.d(TAG, "SDK_INT  > \tP");
            _id = DevicesUtil.getOAID(this);
        }
        Log.d(TAG, _id + "");
        return _id;
    }

    /**
     * Returns the major part of the release string, e.g. "8.1.0" gives "8" and "10" gives "10"; a
     * non-numeric first part gives "0".
     */
    public String getSysVersion() {
        String sysVersion = Build.VERSION.RELEASE;   // 系统版本号

        String[] arrStr = sysVersion.split("\\.");

        Log.d(TAG, "sysVersion [0] : " + arrStr[0]);

        if (isNumberString(arrStr[0])) {
            return arrStr[0];
        }

        return "0";
    }

    public static boolean isNumberString(String str) {
        // Accepts an optional minus, digits and an optional fraction, matched against the whole
        // string: "12" and "-3.5" pass, "1." and "v8" fail. A new Pattern is compiled on each
        // call.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getUUID() {
        return "0";
    }

    //CPU型号
    public static String getCpuModel() {
        // Scans /proc/cpuinfo line by line and returns on the first line whose leading part
        // contains "Hardware"; null comes back when there is no such line or the file cannot be
        // read. Try-with-resources closes both readers.
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fr)) {

            while (true) {
                String text = bufferedReader.readLine();
                if (text == null) break;

                String[] array = text.split("", 2);

                if (array[0].contains("Hardware")) {
                    Log.i("", array[1] + "");
                    return array[1];
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getCpuName() {
        // Reads only the first line of /proc/cpuinfo; returns null on a read failure.
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fr)) {

            String text = bufferedReader.readLine();
            String[] array = text.split("", 2);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs cat on /proc/cpuinfo and scans at most 99 lines for the first one containing "Serial",
     * returning the text after its first colon, trimmed: "Serial : 00ab" gives "00ab". Without
     * such a line, or if the process cannot be started, the sixteen-zero fallback is returned.
     */
    public static String getCPUSerial() {
        String str = "", cpuSerial = "0000000000000000";
        try {
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 最多读取前99行
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str == null) {
                    break;
                }
                if (str.indexOf("Serial") > -1) {
                    pp.destroy();
                    return str.substring(str.indexOf(":") + 1, str.length()).trim();
                }
            }
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuSerial;
    }

    /**
     * Queries an external content provider for a stored value and returns it from the first row; a
     * missing provider, any exception or an empty result leaves the empty string.
     */
    public static String getXWOAID() {
        String oaid = "";
        Context context = nAppActivity;
        try {
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://com.xianwan.box.provider/storage"),
                    new String[]{""}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    oaid = cursor.getString(cursor.getColumnIndex(""));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return oaid;
    }

    /**
     * Up to API 28 the telephony device id needs READ_PHONE_STATE. Without it, a request is
     * started and "wait" is returned at once, and the real value reaches script later as
     * onGetDeviceId. Above API 28 the OAID is returned instead.
     */
    public String getDeviceId_2() {
        String s = "";

        TelephonyManager systemService = (TelephonyManager) getSystemService(AppActivity.TELEPHONY_SERVICE);

        Log.d(TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 没有权限时先申请, 结果在 onRequestPermissionsResult 中返回
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                return "wait";
            } else {
                s = systemService.getDeviceId();
                Log.d(TAG, "");

            }
        } else {
            s = this.getOAId();
        }

        Log.d(TAG, "DEVICE_ID : " + s);

        return s;
    }

    /**
     * Completes a pending device id request; a denied permission sends an empty string to
     * onGetDeviceId.
     */
    private void getDeviceId2(Boolean hasPermission) {
        String s = "";

        if (hasPermission) {
            TelephonyManager systemService = (TelephonyManager) getSystemService(AppActivity.TELEPHONY_SERVICE);

            s = systemService.getDeviceId();   // 手机IMEI
        }

        callJSFunc("onGetDeviceId", s);
    }


    public String getSerialNumber() {
        String serial = android.os.Build.SERIAL;
        Log.i("", "SerialNumber is " + serial);
        return serial;
    }

    public String getMobileModel() {
        return android.os.Build.MODEL;

    }

    /**
     * Returns the first line of wlan0's address file, trimmed; null if the file gives no line or
     * the process cannot be started.
     */
    public String getMac() {
        String str = "";
        String macSerial = null;
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop ends on the first line read or at the end of the stream.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {

                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;

    }

    /**
     * Returns only the first line of /proc/cpuinfo, trimmed, not a field parsed from it.
     */
    public String getCpuId() {
        String str = "", cpuId = null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    // 	已经去除多余的空格
                    cpuId = str.trim();
                    break;
                }
            }
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuId;
    }

    /**
     * Reads the MAC address from the current Wi-Fi connection info through WifiManager.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    @SuppressLint("LongLogTag")
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static void trySaveImageToGallery(Context context, Bitmap bmp) {
        // From API 23 the storage permission is checked at runtime; if it is missing, the bitmap
        // is parked in tempSaveBmp and saved later by onRequestPermissionsResult. The array holds
        // one permission, so the loop checks and saves once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions) {
                if (nAppActivity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    // 授权后在 onRequestPermissionsResult 中保存
                    tempSaveBmp = bmp;
                    nAppActivity.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                }
                saveImageToGallery(context, bmp);
            }
        } else {
            saveImageToGallery(context, bmp);
        }
    }

    private static void saveImageToGallery(Context context, Bitmap bmp) {
        // Writes into ScreenPic on external storage under a System.currentTimeMillis() name; mkdir
        // creates only ScreenPic itself, not missing parents.
        File appDir = new File(Environment.getExternalStorageDirectory(), "ScreenPic");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ff = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            // Quality drops by 10 from 100 while the encoded size exceeds 2048 KiB, and the file
            // is written at the last quality tried.
            while (bos.toByteArray().length / 1024 > 2048) {
                bos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, ff - 10, bos);
                ff -= 10;
            }
            FileOutputStream fos = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, ff, fos);
            fos.flush();
            fos.close();
            // Script gets the saved path through saveImgSuccess only after the file is closed; the
            // media scan broadcast below is sent even when writing failed.
            callJSFunc("saveImgSuccess", file.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Routes permission results: REQUEST_CODE_CONTACT saves the parked tempSaveBmp only when
        // the permission was granted, and REQUEST_PHONE_STATE always reports to script, with an
        // empty id on denial. An empty grantResults, which an interrupted request produces, counts
        // as denied.
        if (requestCode == REQUEST_CODE_CONTACT) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToGallery(nAppActivity, tempSaveBmp);
            }
        } else if (requestCode == REQUEST_PHONE_STATE) {
            getDeviceId2(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }

    }
}
