/*
 * Lets the user pick one image from the system picker and uploads it as the parent's or the
 * child's avatar. onCreate opens the picker on first start, and onActivityResult hands the chosen
 * Uri to upload. upload reads the bytes, shows a preview, builds a multipart form and sends it on
 * the shared OkHttp client. The reply arrives on an OkHttp thread, and done moves it to the main
 * thread, where it either finishes with a result or leaves the screen open for another try. The
 * uploading flag links these steps, so cancelling a second pick does not close the screen while an
 * upload is still pending.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 更换头像：从系统相册选一张图片，上传为宝宝（action 9）或家长（action 8）的头像。上传成功后
 * 返回 RESULT_OK 和 changed=true，打开它的页面据此重新读取头像。
 */
public class AvatarPickingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult, so results for any other request are ignored.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * Value of the action extra that selects the parent upload; any other value, including the
     * default 9 used when the extra is missing, uploads for the child.
     */
    private static final int ACTION_PARENT = 8;
    /**
     * Static, so every instance of this screen sends through the same client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Bound to the main looper, so done can move OkHttp callbacks onto the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int action;
    private ImageView imageView_avatar;
    private Dialog mProgressDialog;
    /**
     * True from enqueueing the upload until done runs; while it is true, cancelling a second pick
     * does not finish the screen.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_picking);
        action = getIntent().getIntExtra("action", 9);
        ((TextView) findViewById(R.id.head_text)).setText(action == ACTION_PARENT ? "更换头像" : "更换宝宝头像");
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.textView_pick).setOnClickListener(this);
        imageView_avatar = (ImageView) findViewById(R.id.imageView_avatar);
        // Not cancelable, so back cannot dismiss it while the upload is pending; only done
        // dismisses it.
        mProgressDialog = new Dialog(this, R.style.HollowDialog);
        mProgressDialog.setContentView(R.layout.loadingdialog);
        mProgressDialog.setCancelable(false);
        // Only on first creation: when the activity is recreated from saved state, the picker is
        // not opened a second time.
        if (savedInstanceState == null) {
            pick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.textView_pick:
                pick();
                break;
        }
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // Both the Intent and its Uri must be present; a cancelled or empty result falls through
        // to the else branch.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        } else if (!uploading) {
            // 没有选图片就回到上一页
            finish();
        }
    }

    /**
     * Reads the picked image and posts it as the multipart part "file", with the child's stuId or
     * the parent's parentId and userId.
     */
    private void upload(final Uri uri) {
        byte[] bytes;
        try {
            bytes = read(uri);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview is shown only if the bytes decode as a bitmap; bytes that do not decode are
        // still uploaded.
        Bitmap preview = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (preview != null) {
            imageView_avatar.setImageBitmap(preview);
        }
        // The content resolver's MIME type becomes the file part's type, with image/jpeg used when
        // it reports none.
        String type = getContentResolver().getType(uri);
        String name = uri.getLastPathSegment();
        // A last segment without a dot, such as 1234, is replaced, so the uploaded file name
        // always has an extension.
        if (name == null || !name.contains(".")) {
            name = "avatar.jpg";
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String path;
        // The action chooses both the endpoint path appended to Constants.SERVER and the id fields
        // sent with the file.
        if (action == ACTION_PARENT) {
            path = Constants.UPLOADPARENTHEADIMG;
            body.addFormDataPart("parentId", Constants.getLogin().getData().getParentId());
            body.addFormDataPart("userId", Constants.getLogin().getData().getUserId());
        } else {
            path = Constants.UPLOADSTUHEADIMG;
            body.addFormDataPart("stuId", Constants.getmStuListEntity().getStuId());
        }
        body.addFormDataPart("file", name,
                RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"), bytes));
        Request request = new Request.Builder().url(Constants.SERVER + path).post(body.build()).build();
        // Set before the request is enqueued, so a pick result that arrives while the request is
        // in flight sees it.
        uploading = true;
        mProgressDialog.show();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes null, which done reports as a network problem.
                done(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread; only the resulting text is posted to
                // the main thread.
                done(response.body() != null ? response.body().string() : null);
            }
        });
    }

    /** On the main thread: a 200 reply returns "changed"; anything else is shown and the screen stays. */
    private void done(final String reply) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the finishing check, so the flag is reset even when the screen is
                // already closing.
                uploading = false;
                // If the screen is closing, no toast is shown and the dialog is left as it is.
                if (isFinishing()) {
                    return;
                }
                mProgressDialog.dismiss();
                UpdatePassword result = null;
                try {
                    // A null reply gives a null result, and a malformed reply throws and is caught
                    // here, so both reach the network message below.
                    result = new Gson().fromJson(reply, UpdatePassword.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    Toast.makeText(AvatarPickingActivity.this, "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                } else if ("200".equals(result.getCode())) {
                    Toast.makeText(AvatarPickingActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("changed", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(AvatarPickingActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the whole stream into memory; the finally block closes the stream whether the copy
     * succeeds or throws.
     */
    private byte[] read(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream: " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
