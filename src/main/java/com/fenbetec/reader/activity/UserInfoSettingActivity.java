/*
 * Lets the user view and edit their profile. initData fills the form from the "user" shared
 * preferences, then asks UserInfoPresenter for the server copy, which arrives in showUserInfo and
 * overwrites the fields. A new avatar goes from camera or gallery to the system crop screen, and
 * onActivityResult then shows the bitmap and uploads it. The presenter reports the stored URL
 * through onImageUploaded, and the send button submits that URL with the rest of the form. Focus
 * changes hide each text field's hint while it is being edited.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.bean.login.UpImageBean;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.ImageFileHelper;
import unnamed.ImageLoaderManager;
import unnamed.PermissionUtil;
import android.support.v4.content.ContextCompat;
import unnamed.ToastUtil;
import unnamed.UserInfoPresenter;

public class UserInfoSettingActivity extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.change_photo)
    CircleImageView change_photo;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.ed)
    EditText mEditText;
    @BindView(R.id.cellphone)
    EditText mEtPhone;
    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.nick_name)
    EditText nickName;
    @BindView(R.id.address)
    EditText address;
    @BindView(R.id.leftNum)
    TextView leftNum;
    @BindView(R.id.EtUserName)
    EditText EtUserName;
    @BindView(R.id.back)
    LinearLayout back;

    /**
     * Holds the sex code sent to the server, "1" or "2". It stays empty until showUserInfo runs or
     * the user picks from the dialog.
     */
    private String sex="";
    /**
     * The three request codes tell onActivityResult which launched screen is answering. They are
     * final constants, so they can be used as switch case labels.
     */
    private final int requestCamera = 1;
    private final int requestGallery = 2;
    private final int requestCrop = 3;
    private String[] sexOptions;
    private String[] photoOptions;
    private String token;
    /**
     * This limit drives the counter under the intro box (mEditText), not a name field. For
     * example, typing 5 characters shows "15字".
     */
    private final int maxNameLength = 20;
    /**
     * Set just before the camera starts and read back when it returns, because the photo is
     * written to this path instead of coming back in the result intent.
     */
    private String cameraImagePath;
    private String user_id;
    /**
     * Stays null until an avatar upload completes. The send button then sends it as it is.
     */
    private String imageUrl;
    /**
     * The last image chosen for cropping, from either the camera file or the gallery result.
     */
    Uri uri ;
    public Object newPresenter() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(UserInfoSettingActivity.this, ContextCompat.getColor(UserInfoSettingActivity.this,
                R.color.white));
        sexOptions = getResources().getStringArray(R.array.sex_selector);
        photoOptions = getResources().getStringArray(R.array.photo_pop);

        // Saved values are shown first, so the form already holds the nickname and intro before
        // showUserInfo replaces them.
        SharedPreferences settingPreferences = getSharedPreferences("user", MODE_PRIVATE);

        settingPreferences.getString("avatar", "");
        String nicknames = settingPreferences.getString("nickName", "");
        token = settingPreferences.getString("token", "");
        String intro = settingPreferences.getString("intro", "");
        user_id = settingPreferences.getString("uuid", "");
        nickName.setText(nicknames);
        // An empty saved intro leaves the box's hint visible.
        if(!intro.equals("")){
            mEditText.setText(intro);
        }
        ((UserInfoPresenter) getPresenter()).loadUserInfo(user_id, token);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of the 20 allowed characters remain after each edit.
                leftNum.setText(maxNameLength - s.length() + "字");
            }
        });

        // Every field whose hint should disappear while focused is registered here. onFocusChange
        // casts the view to EditText, so only EditTexts may be added.
        nickName.setOnFocusChangeListener(this);
        mEditText.setOnFocusChangeListener(this);

        address.setOnFocusChangeListener(this);
        mEtPhone.setOnFocusChangeListener(this);
        EtUserName.setOnFocusChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info_setting;
    }

    /**
     * Only the URL is kept here; nothing is sent until the send button is tapped.
     */
    public void onImageUploaded(UpImageBean bean){
        imageUrl = bean.getData().getImage_url();

    }

    /**
     * Server values replace whatever initData showed. Sex "1" shows male; any other code shows
     * female and is stored as "2".
     */
    public void showUserInfo(UserInfoBean bean) {
        ImageLoaderManager.getInstance().loadImage(change_photo, bean.getData().getAvatar(), null);
        tvSex.setText(bean.getData().getSex().equals("1") ? R.string.male : R.string.female);
        sex = bean.getData().getSex().equals("1")?"1":"2";
        EtUserName.setText(bean.getData().getUsername());
        nickName.setText(bean.getData().getNickname());
        mEditText.setText(bean.getData().getIntro());
        // The username field is editable only while the server returns it empty, so a username can
        // be set once.
        if(bean.getData().getUsername().equals("")){
            EtUserName.setEnabled(true);
        }else{
            EtUserName.setEnabled(false);
        }
    }

    public UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @OnClick({R.id.back, R.id.LL_photo, R.id.ll_sex, R.id.send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
                finish();

                break;
            case R.id.send:
                // Send requires a nickname that is non-empty after trimming. Otherwise a toast
                // asks for input and nothing is sent. The other fields are sent unchecked, and
                // imageUrl stays null unless an avatar was uploaded.
                String nick = nickName.getText().toString().trim();
                nick = nick.trim();
                if (TextUtils.isEmpty(nick)) {
                    ToastUtil.showShortText("輸入框為空，請輸入");
                    return;
                }

                ((UserInfoPresenter) getPresenter()).updateUserInfo(user_id, token, EtUserName.getText().toString(), imageUrl,
                        sex, nickName.getText().toString(), "", address.getText().toString(),
                        mEditText.getText().toString(), mEtPhone.getText().toString(), getVersion());
                break;
            // In the photo dialog, index 0 takes a camera shot and index 1 picks from the gallery.
            // The title comes from a custom layout, and the builder buttons are left empty.
            case R.id.LL_photo:
                AlertDialog photodialog = new AlertDialog.Builder(UserInfoSettingActivity.this)
                        .setAdapter(new ArrayAdapter<>(UserInfoSettingActivity.this, R.layout.simple_list_item, photoOptions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0:
                                        // Any exception thrown while requesting permission or
                                        // preparing the file lands in the catch and shows a
                                        // no-permission toast. If external storage isn't mounted,
                                        // nothing happens.
                                        try {
                                            PermissionUtil.requestPermission(UserInfoSettingActivity.this,
                                                    Manifest.permission.CAMERA);
                                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                                Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // Each shot is named with the current time in
                                                // milliseconds, so repeated captures in the head_img
                                                // directory don't overwrite each other.
                                                File file = ImageFileHelper.getInstance(UserInfoSettingActivity.this).createImageDir("head_img");
                                                // 指定调用相机拍照后的照片存储的路径
                                                cameraImagePath = file.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                                                intentc.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
                                                intentc.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, "1");
                                                startActivityForResult(intentc, requestCamera);
                                            }
                                        } catch (Exception e) {
                                            ToastUtil.showShortText("沒有許可權這麼做");
                                        }
                                        break;
                                    case 1:
                                        Intent intentp = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intentp, requestGallery);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(null, null)
                        .setPositiveButton(null, null)
                        .create();

                View head = LayoutInflater.from(this).inflate(R.layout.title, null);
                TextView title = (TextView) head.findViewById(R.id.txtPatient);
                title.setText(R.string.change_sort);
                photodialog.setCustomTitle(head);
                photodialog.show();
                break;
            // Picking index 0 stores "2" and any other index stores "1". The label shown comes
            // straight from sexOptions.
            case R.id.ll_sex:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item, sexOptions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tvSex.setText(sexOptions[i]);
                                sex = i == 0 ? "2" : "1";
                            }
                        })
                        .setNegativeButton(null, null)
                        .setPositiveButton(null, null)
                        .create();

                View sexView = LayoutInflater.from(this).inflate(R.layout.title, null);
                TextView sex_title = (TextView) sexView.findViewById(R.id.txtPatient);
                sex_title.setText(R.string.sex);
                dialog.setCustomTitle(sexView);
                dialog.show();
                break;
        }
    }

    /**
     * Returns the installed versionCode, or -1 when the package lookup throws.
     */
    private int getVersion() {
        String versionName = null;
        int versionCode = -1;
        try {
            PackageInfo packageInfo;
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
            versionCode = packageInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * A camera result needs RESULT_OK and a saved path, and a gallery result needs a returned
     * intent; both forward the image URI to cropImage. The crop result carries the bitmap in the
     * "data" extra, which is shown at once and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case requestCamera:
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    uri = Uri.fromFile(new File(cameraImagePath));
                    cropImage(uri);
                }
                break;
            case requestGallery:
                if (data != null && !"".equals(data)) {
                    uri = data.getData();
                    cropImage(uri);
                }
                break;
            case requestCrop:
                if (data != null) {
                    Bundle bExtra = data.getExtras();
                    if (bExtra != null) {
                        Bitmap bitmap = bExtra.getParcelable("data");
                        change_photo.setImageBitmap(bitmap);
                        ((UserInfoPresenter)getPresenter()).uploadAvatar(bitmap, user_id, token);
                    }
                }
                break;
        }
    }

    /**
     * Asks the system crop activity for a square 150 by 150 image. Setting return-data to true
     * makes it return the bitmap inside the result intent, which is why the requestCrop branch
     * reads it from the extras.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Back finishes the screen with the slide-out animation, then still passes the key on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On focus, each field's hint is stored in its tag and cleared; on blur, it is put back, so
     * the placeholder doesn't sit behind the cursor. A blur reads the tag back, so the field must
     * have gained focus first.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText et = (EditText) v;
        switch ((v.getId())) {
            case R.id.nick_name:
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
                break;
            case R.id.EtUserName:
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
                break;
            case R.id.address:
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
                break;
            case R.id.cellphone:
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
                break;
            case R.id.ed:
                if (hasFocus) {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
                break;
        }
    }
}
