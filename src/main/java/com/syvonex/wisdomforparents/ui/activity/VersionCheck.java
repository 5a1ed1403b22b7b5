/*
 * Shows the installed version name and code, and on tap asks the server for the newest APK. When
 * the server's version code is higher, it offers to download the APK to external storage with
 * xUtils HttpUtils and shows progress. It checks that the file has the same package name and
 * signatures as the installed app before handing it to the system installer. initData must run
 * before any download, because downLoadApk uses the HttpUtils it creates.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.NewVersion;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class VersionCheck extends AppCompatActivity implements View.OnClickListener{

    private TextView mTextView_head_text;
    private HttpUtils mHttpUtils;
    private TextView mTv_version;
    private TextView mTv_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check);
        initView();
        initData();
    }

    private void initData() {
        mHttpUtils = new HttpUtils();
        mTv_version.setText("V" + getVersionName(VersionCheck.this));
        mTv_code.setText("" + getVersionCode(VersionCheck.this));
    }

    private void initView() {
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.linearLayout_checkversion).setOnClickListener(this);
        mTextView_head_text = (TextView) findViewById(R.id.head_text);
        mTv_version = (TextView) findViewById(R.id.tv_version);
        mTv_code = (TextView) findViewById(R.id.tv_code);
        mTextView_head_text.setText("检查版本");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back_action:
                finish();
                break;
            case R.id.linearLayout_checkversion:
                checkVersion();
                break;
        }
    }

    private void checkVersion() {
        HashMap map = new HashMap();
        map.put("requestForm", "1");
        // Asks for the newest version with requestForm "1"; a network failure is ignored with no
        // message.
        VolleyManager.getInstance().getString(Constants.SERVER + "/queryNewVersionApk_app.kq", map, "NEWVERSIONAPK", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {

            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                NewVersion newVersion = gson.fromJson(response, NewVersion.class);
                if(newVersion != null){
                    Log.e("newVersion",newVersion.toString());
                    int code = Integer.valueOf(newVersion.getCode());
                    switch (code){
                        case 200:
                            CheckVersion(newVersion);
                            break;
                    }
                }

            }
        });
    }

    private void CheckVersion(NewVersion newVersion)   {
        // Only a strictly higher server code offers an update. For example, installed 5 against
        // server 6 shows the dialog, while 6 against 6 shows the up-to-date toast.
        if (getVersionCode(VersionCheck.this)  < newVersion.getData().getVersionCode()) {
            showUpdataDialog(VersionCheck.this,newVersion);
        }else{
            Toast.makeText(VersionCheck.this,"当前版本为最新版本无需更新",Toast.LENGTH_SHORT).show();
        }
    }
    protected void showUpdataDialog(final Context context, final NewVersion newVersion) {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        builer.setTitle(newVersion.getData().getVersionName());
        builer.setMessage(newVersion.getData().getContent());
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk(context,newVersion,newVersion.getData().getVersionName());
                dialog.dismiss();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so it is closed only by 确定, which starts the download,
        // or by 取消.
        builer.setCancelable(false);
        builer.show();
    }
    protected void downLoadApk(final Context context, NewVersion newVersion, String versionName) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();
        // The regex "\\\\" matches one backslash, so a server path such as "a\b\x.apk" becomes
        // "a/b/x.apk" before it is added to the server address.
        String filePath = newVersion.getData().getFilePath().replaceAll("\\\\", "/");
        // getName keeps only the last path part, so versionName "2.1" gives "updata2.1.apk" in the
        // external storage root. Any earlier file with that name is deleted first.
        String fileName = new File("updata" + versionName.trim() + ".apk").getName();
        final File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if(file.exists()){
            file.delete();
        }
        mHttpUtils.download(Constants.SERVER+filePath,file.getAbsolutePath(),true,true,new RequestCallBack<File>() {

            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long total, long current,boolean isUploading) {
                // Total and current byte counts arrive as longs and are cast to int for the
                // progress bar.
                pd.setMax((int) total);
                pd.setProgress((int) current);
            }
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The downloaded file is only installed after the signature check passes;
                // otherwise it is deleted and the same failure toast is shown as for a network
                // error.
                if (isSignedLikeThisApp(file, context)) {
                    installApk(file,context);
                } else {
                    file.delete();
                    Toast.makeText(VersionCheck.this,"下载新版本失败",Toast.LENGTH_LONG).show();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(VersionCheck.this,"下载新版本失败",Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    private static boolean isSignedLikeThisApp(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, has no signatures, or has a different package
        // name. Arrays.equals then needs the same signatures in the same order as the installed
        // package.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file,Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The file Uri with the APK MIME type lets ACTION_VIEW open the system package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null if the lookup throws. The GET_CONFIGURATIONS flag does not affect versionName
     * or versionCode, which PackageInfo always carries.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
