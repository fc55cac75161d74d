/*
 * Shows the splash screen with the app version, keeps any push-message launch data from the intent
 * extras, and then starts MainActivity after a 600 ms delay. On the first launch, which is tracked
 * in shared preferences, it first asks for storage and media permissions. The permission result
 * decides whether the device list is migrated before MainActivity starts. The migration loads the
 * device list into DatabaseManager, merges it by UID with a copy in the external Documents
 * directory, and rewrites that copy as JSON.
 */
package com.synerix.ihomecam;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DatabaseManagerV1;
import com.mars.partial.DeviceInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;

import tw.com.surveillance.ihomecam.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * This starts as a bare file name. InitDeviceInfoFileName prefixes it with the app files
     * directory. Because it is static, the prefixed path stays for the rest of the process.
     */
    public static String _DeviceInfoFile = "DevInfo.dat";

    private Splash splash;
    public static boolean IsCheckedooted = false;

    /**
     * Copies of onCreate's push values, kept so the delayed runnable in intoApp can read them; the
     * channel stays 0xFF when the launch is not from a push message.
     */
    private  int final_PushMsg_Login,final_PushMsg_Channel;
    private  String final_PushMsg_UID = "";

    /**
     * Static so onRequestPermissionsResult, which runs later, still sees the value read from
     * preferences; it is true until the flag is stored as false.
     */
    private static boolean isFirstLaunch;

    private ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();
    /**
     * Requested only on first launch, with request code 1001; the result handler checks only the
     * first entry's result.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window flags and the no-title feature are set before setContentView, because
            // requestWindowFeature must come before content is set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.splash);
            this.overridePendingTransition(R.anim.mainfadein,
                    R.anim.splashfadeout);
            splash = this.findViewById(R.id.splash);

            // The version is shown only when the layout holds the splash view; a failed package
            // lookup throws into the outer catch, and the rest of onCreate is skipped.
            if (splash != null) {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                final String version = info.versionName;
                splash.setVersion(version);
                splash.setVisibility(View.VISIBLE);
            }

            String UID = null;
            int f_PushMsg_Login = 0, f_PushMsg_Channel = 0xFF, f_PushMsg_MsgID;
            long f_PushMsg_Time;

            Bundle _bundle = this.getIntent().getExtras();

            if (_bundle != null) {
                int _PushMsg_Login = _bundle.getInt("PushMsg_Login");
                // Bundle.getInt returns 0 for a missing key, so only extras that set PushMsg_Login
                // to 1 count as a push launch; the message ID and time are only logged.
                if (_PushMsg_Login == 1) {
                    f_PushMsg_MsgID = _bundle.getInt("PushMsg_MsgID");
                    f_PushMsg_Login = 1;
                    UID = _bundle.getString("PushMsg_UID");
                    f_PushMsg_Channel = _bundle.getInt("PushMsg_Channel");
                    f_PushMsg_Time = _bundle.getLong("PushMsg_Time");
                    Tools.Log_2.Print(Log.VERBOSE, "Splash Page -> PushMsg_MsgID : " + f_PushMsg_MsgID + "; _PushMsg_Login : " + f_PushMsg_Login + "; _PushMsg_Channel : " + f_PushMsg_Channel + "; _PushMsg_UID : " + UID + "; _PushMsg_Time : " + f_PushMsg_Time);
                }
            }

            final_PushMsg_Login = f_PushMsg_Login;
            final_PushMsg_Channel = f_PushMsg_Channel;
            // A missing UID becomes an empty string, so FastInitial never gets null from here.
            final_PushMsg_UID = UID == null ? "" : UID;
            Toast.makeText(SplashScreenActivity.this, "initializing...", Toast.LENGTH_SHORT).show();
            SharedPreferences preferences = getSharedPreferences("MyAppPreferences", MODE_PRIVATE);
            // Check if the app is being launched for the first time
            isFirstLaunch = preferences.getBoolean("isFirstLaunch", true);
            Log.i("Metalog",String.valueOf(isFirstLaunch));
            // On first launch onCreate does not call intoApp; onRequestPermissionsResult continues
            // the flow.
            if(isFirstLaunch)
            {
                // The flag is stored as false before the request, so the request is made only
                // once, even if the user leaves without answering.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstLaunch", false);
                editor.apply();
                // Check and request necessary permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1001);

            }
            else
            {
                intoApp();
            }

        }catch (Exception e){
            // If the exception comes before intoApp or the permission request, nothing moves the
            // app past the splash screen.
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }
    /**
     * Each lifecycle override only calls the superclass and logs any exception instead of passing
     * it on.
     */
    @Override
    protected void onStart() {
        try{
            super.onStart();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }
    @Override
    protected void onResume() {
        try{
            super.onResume();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }
    @Override
    protected void onPause() {
        try{
            super.onPause();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }
    @Override
    protected void onStop() {
        try{
            super.onStop();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }
    @Override
    protected void onDestroy() {
        try{
            super.onDestroy();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }

    }

    /**
     * Posts the hand-off to the calling thread's Looper with a 600 ms delay, so the splash stays
     * visible at least that long.
     */
    public void intoApp()
    {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        CameraSet.Initial(0, 4, 3000);
                        MainActivity.FastInitial(getApplicationContext(),final_PushMsg_UID);
                        // MainActivity's static push fields are written only for a push launch;
                        // otherwise they keep their current values.
                        if (final_PushMsg_Login == 1) {
                            MainActivity._PushMsg_Login = final_PushMsg_Login;
                            MainActivity._PushMsg_UID = final_PushMsg_UID;
                            MainActivity._PushMsg_Channel = final_PushMsg_Channel;
                        }
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        // Finishing takes the splash off the back stack, so Back from MainActivity
                        // does not return here.
                        finish();

                    }catch (Exception e){
                        Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
                    }

                }
            },600);
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
        }
    }

    //region Deal with Device list file error
    public int InitDeviceInfoFileName(Context context) {
        // Returns the number of devices in DatabaseManager, or -1 on any exception. The contains
        // check prefixes the path only once: DevInfo.dat becomes <filesDir>/DevInfo.dat on the
        // first call and stays that way later.
        try {
            String DirsPath = new ContextWrapper(context).getFilesDir().getAbsolutePath();
            if(!_DeviceInfoFile.contains(DirsPath))
                _DeviceInfoFile = DirsPath + "/" + _DeviceInfoFile;

            // If the file cannot be loaded, the DatabaseManagerV1 store is loaded instead and
            // saved to this path asynchronously, so the count then comes from the older store.
            if(!DatabaseManager.LoadData(_DeviceInfoFile)){
                DatabaseManagerV1 dbV1 = new DatabaseManagerV1(context);
                DatabaseManager.LoadData(dbV1, false);
                DatabaseManager.SaveDataAsync(_DeviceInfoFile);
            }
            return DatabaseManager.DataCount();
        }catch (Exception e){
            Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
            return -1;
        }
    }
    //endregion Deal with Device list file error

    public void showDialog(String message, Context context)
    {
        // If DatabaseManager already holds devices, the calling thread pauses for 3000 ms before
        // the merge.
        try {
            if(DatabaseManager.DataCount() > 0){
                Thread.sleep(3000);
            }
            // Entries loaded by InitDeviceInfoFileName go in first, so they win over any later
            // entry that has the same UID.
            for (int x = 0;x<DatabaseManager.DataCount();x++)
            {
                DeviceInfo localDevInfo = DatabaseManager.Get(x);
                deviceInfoList.add(localDevInfo);
            }

            JSONArray jsonArray_successed = new JSONArray();
            byte[] databytes;
            // This external copy is both the source loaded next and the target written below.
            String destFileName = new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+ "/DevInfo.dat";
            File file= new File(destFileName);
            String path = file.getAbsolutePath();
            DeviceInfo devInfo;
            // Uses the same V1 fallback as InitDeviceInfoFileName, but for the external path.
            if(!DatabaseManager.LoadData(path)){
                Log.i("Metalog","Metalog");
                DatabaseManagerV1 dbV1 = new DatabaseManagerV1(context);
                DatabaseManager.LoadData(dbV1, false);
                DatabaseManager.SaveDataAsync(path);
            }
            // Example: if the list holds A and B and DatabaseManager now holds B and C, only C is
            // appended, giving A, B, C.
            for (int x = 0;x<DatabaseManager.DataCount();x++)
            {
                devInfo = DatabaseManager.Get(x);
                // add only devices whose UID is not in the list yet
                boolean exists = false;
                for(DeviceInfo deviceInfo : deviceInfoList)
                {
                    if(deviceInfo.UID.equals(devInfo.UID))
                    {
                        exists = true;
                        break;
                    }
                }
                if(!exists)
                {
                    deviceInfoList.add(devInfo);
                }
            }
            // The JSON write runs only when the merged list holds at most four devices. intoApp
            // runs after it in any case, also when the migration fails.
            if(deviceInfoList.size() <= 4)
            {
                for (int i = 0;i<deviceInfoList.size();i++)
                {
                    jsonArray_successed.put(deviceInfoList.get(i).ToJSONObject());
                    Log.i("Metalog",String.valueOf(deviceInfoList.get(i).ToJSONObject()));
                }
                // The file and its .backup receive the same bytes, encoded in the platform default
                // charset.
                databytes = jsonArray_successed.toString().getBytes(Charset.defaultCharset());
                Log.i("Metalog",path+",len :"+databytes.length);
                Tools.Bytes2File(path,databytes);
                Tools.Bytes2File(path+".backup",databytes);
            }
        }catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
        intoApp();
    }

    /**
     * Handles only request code 1001. The migration runs when permission is granted, or when it is
     * denied below Android 13 on the first launch, and only if InitDeviceInfoFileName counts at
     * least one device. A count of 0, the -1 error value, or any other case goes straight to
     * intoApp.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // A cancelled request delivers empty arrays and counts as denied.
            boolean granted =    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            Log.i("Metalog", granted + ",");

            if (granted) {
                if(InitDeviceInfoFileName(this) > 0){
                   showDialog(getString(R.string.msg),this);//migrate json old file
                }else{
                    intoApp();
                } // Permission granted, continue with the app initialization
            }
            else{
                if((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (isFirstLaunch))
                {
                    if(InitDeviceInfoFileName(this) > 0){
                        showDialog(getString(R.string.msg),this);
                    }else{
                        intoApp();
                    }
                }else
                {
                    intoApp();
                }
            }
        }
    }
}
