/*
 * Loads, updates and uploads the signed-in user's profile for UserInfoSettingActivity through the
 * user API. All three handlers treat a result of "-100" the same way: the "user" SharedPreferences
 * are reset to logged out (login_state false, uuid "0", empty token) and LockHolder(false) is
 * posted on EventBus. Profile data for display is converted by the reader's language setting, and
 * a successful update copies the returned profile into the same preferences and posts
 * LockHolder(true). Every onError body is empty.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.UserInfoSettingActivity;
import com.fenbetec.reader.bean.login.UpImageBean;
import com.fenbetec.reader.bean.login.UserInfoBean;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserInfoPresenter extends BasePresenter<UserInfoSettingActivity> {
    /**
     * Fetches the profile for uuid and token; onSuccess and onNext both route to handleUserInfo.
     */
    public void loadUserInfo(String uuid, String token) {
        ApiProvider.getUserApi()
                .getUserInfo(uuid, token)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {

                        handleUserInfo((UserInfoBean) result);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfoBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleUserInfo(UserInfoBean it) {
                        // A "-100" result logs the user out locally and returns before anything is
                        // shown.
                        if (it.getResult().equals("-100")) {

                            // The "user" file and its keys are shared with the other handlers in
                            // this class, so all three log-out paths leave the same state. Each
                            // key is written with its own apply.
                            SharedPreferences sharedPreferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("login_state", false).apply();
                            sharedPreferences.edit().putString("uuid", "0").apply();
                            sharedPreferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                            return;
                        }
                        UserInfoBean converted;
                        // "traditional" serialises the bean to JSON, runs it through
                        // StringUtil.processText and shows the parsed copy. "simple" shows the
                        // bean as received, and any other value shows nothing.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional":
                                Gson gson = new Gson();
                                converted = gson.fromJson(StringUtil.processText(gson.toJson(it)), UserInfoBean.class);
                                getView().showUserInfo(converted);
                                break;
                            case "simple":
                                getView().showUserInfo(it);
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    public void uploadAvatar(Bitmap bitmap, String uuid, String token) {
        // BitmapSaver first writes the bitmap to a file. That file becomes a multipart form part
        // named UPLOAD_IMAGE that carries the file's own name.
        File file = BitmapSaver.saveBitmap(bitmap);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData(
                "UPLOAD_IMAGE",
                file.getName(),
                body);

        ApiProvider.getUserApi()
                .uploadImage(uuid, token, imagePart)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {

                        handleUploadResult((UpImageBean) result);
                    }

                    @Override
                    public void onNext(Object o) {

                        handleUploadResult((UpImageBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleUploadResult(UpImageBean it) {
                        // Apart from "-100", the upload result goes to onImageUploaded whatever
                        // its code.
                        if (it.getResult().equals("-100")) {
                            SharedPreferences sharedPreferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("login_state", false).apply();
                            sharedPreferences.edit().putString("uuid", "0").apply();
                            sharedPreferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                            return;
                        }
                        getView().onImageUploaded(it);

                    }
                });
    }

    public void updateUserInfo(String uuid, String token, String nickName, String gender, String birth, String intro, String province, String city, String tags, String indus, int useExpe) {
        ApiProvider.getUserApi()
                .updateUserInfo(uuid, token, nickName, gender, birth, intro, province, city, indus, tags, DeviceUtils.getSdkVersion(), Build.BRAND + "_" + DeviceUtils.getDeviceName(), useExpe)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleUpdateResult((UserInfoBean) result);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUpdateResult((UserInfoBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleUpdateResult(UserInfoBean it) {
                        SharedPreferences sharedPreferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                        // Only "200" stores the returned avatar, nickname, birth and intro and
                        // posts LockHolder(true). "-100" logs the user out as the other handlers
                        // do, and any other code changes no preferences.
                        if (it.getResult().equals("200")) {
                            sharedPreferences.edit().putString("avatar", it.getData().getAvatar()).apply();
                            sharedPreferences.edit().putString("nickName", it.getData().getNickname()).apply();
                            sharedPreferences.edit().putString("birth", it.getData().getBirth()).apply();
                            sharedPreferences.edit().putString("intro", it.getData().getIntro()).apply();
                            EventBus.getDefault().post(new LockHolder(true));
                        } else if (it.getResult().equals("-100")) {
                            sharedPreferences.edit().putBoolean("login_state", false).apply();
                            sharedPreferences.edit().putString("uuid", "0").apply();
                            sharedPreferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        }
                        // Whatever the result, the screen then opens MainActivity and finishes
                        // itself.
                        getView().startActivity(new Intent(getView(), MainActivity.class));
                        getView().finish();
                    }
                });

    }
}
