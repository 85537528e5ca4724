/*
 * Sets up process-wide state when the application starts. onCreate builds the shared HTTP client,
 * records the singleton, and configures the network layer and preferences. It then applies the
 * saved night mode and language before handing off to AppBootstrap and starting DwnService. The
 * order matters: applyNightMode reads through SharedPrefsHelper, which initPreferences sets up.
 * Other classes reach this object through getInstance, which returns null until onCreate has run.
 */
package com.fenbetec.reader;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenbetec.reader.service.DwnService;

import java.util.Locale;

import unnamed.EmptyNetConfig;
import unnamed.AppContextHolder;
import unnamed.AppBootstrap;
import unnamed.ReadPreferences;
import unnamed.SharedPrefsHelper;
import unnamed.HttpRequest;
import unnamed.SslHelper;
import okhttp3.OkHttpClient;
import android.support.multidex.MultiDex;
import unnamed.RetrofitHolder;

public class App extends Application {
    public static String TAG = App.class.getSimpleName();
    /**
     * Set only by setNightMode; the night mode applied at startup comes from the "isNight"
     * preference.
     */
    public boolean nightMode = false;

    /**
     * Assigned in onCreate after the HTTP client and AppContextHolder are set up, so getInstance
     * returns null to code that runs earlier.
     */
    private static App instance;
    Configuration configuration;
    DisplayMetrics displayMetrics;
    public static App getInstance(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initBase();

        // SSL 配置
        SslHelper.SslResult ssl = SslHelper.create(null, null, null);
        // The client uses the socket factory and trust manager returned by SslHelper.create.
        // AppBootstrap.routed then wraps it before HttpRequest stores it for later requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ssl.sslSocketFactory, ssl.trustManager)
                .build();
        HttpRequest.setClient(AppBootstrap.INSTANCE.routed(client));
        AppContextHolder.init(this);

        instance = this;
        initRouter();
        // This must precede applyNightMode, which reads "isNight" through
        // SharedPrefsHelper.getInstance().
        initPreferences();
        // 应用夜间模式
        applyNightMode();
        // 按偏好设置的语言切换繁体或简体
        applyLocale();
        // Runs after locale and night mode are applied, so whatever AppBootstrap starts here
        // already sees both settings.
        AppBootstrap.INSTANCE.initAndLaunch(this);
        DwnService.Companion.start(this);
    }

    /**
     * Maps the saved language to a locale: "traditional" selects Locale.TAIWAN, "simple" selects
     * Locale.CHINA, and any other value leaves the resource configuration untouched. MainActivity
     * writes these same two strings when the language is switched.
     */
    private void applyLocale() {
        String language = ReadPreferences.getInstance().getLanguage();
        switch (language){
            case "traditional":
                displayMetrics = getResources().getDisplayMetrics();
                configuration = getResources().getConfiguration();
                configuration.locale = Locale.TAIWAN;
                getResources().updateConfiguration(configuration, displayMetrics);
                break;
            case "simple":
                displayMetrics = getResources().getDisplayMetrics();
                configuration = getResources().getConfiguration();
                configuration.locale = Locale.CHINA;
                getResources().updateConfiguration(configuration, displayMetrics);
                break;
        }
    }

    /**
     * 应用夜间模式
     */
    private void applyNightMode() {
        // Defaults to false, so a first launch with no stored value starts in day mode.
        // MainActivity.refreshNightMode writes this same key.
        boolean isNight = SharedPrefsHelper.getInstance().getBoolean("isNight",false);
        AppCompatDelegate.setDefaultNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super.attachBaseContext, so the base context is already attached when
        // MultiDex sees it.
        MultiDex.install(this);
    }
    public void setNightMode(boolean on){
        nightMode = on;
    }
    private void initBase() {

    }

    /**
     * 初始化设置文件
     */
    protected void initPreferences(){
        // The preference file is named after the package followed by "_preference".
        // MODE_MULTI_PROCESS lets other processes of the app open the same file.
        SharedPrefsHelper.init(getApplicationContext(),
                getPackageName()+"_preference", Context.MODE_MULTI_PROCESS);
    }

    private void initRouter() {
        RetrofitHolder.setConfig(new EmptyNetConfig());
    }

    @Override
    public void onTerminate() {
        // Logging only; each of these three callbacks then defers to the default Application
        // behavior.
        Log.d(TAG,"onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG,"onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG,"onTrimMemory");
        super.onTrimMemory(level);
    }

}
