package com.fenbetec.reader.utils.glide;

import android.content.Context;

import java.io.InputStream;

import unnamed.HttpModelLoader;
import unnamed.ImageLoader;
import unnamed.ImageLoaderBuilder;
import unnamed.ImageLoaderModule;
import unnamed.ImageUrl;
import unnamed.NetRequest;
import unnamed.SslHelper;

public class OkHttpGlideModule implements ImageLoaderModule {

    /**
     * Left empty, so the builder keeps its defaults.
     */
    @Override
    public void applyOptions(Context context, ImageLoaderBuilder builder) {
    }

    /**
     * Registers a loader so ImageUrl models are fetched as InputStream through a NetRequest client
     * built with the socket factory and hostname verifier from SslHelper.
     */
    @Override
    public void registerComponents(Context context, ImageLoader net) {
        Class urlClass = ImageUrl.class;
        Class streamClass = InputStream.class;

        NetRequest client = new NetRequest()
                .newBuilder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();

        HttpModelLoader.Factory factory = new HttpModelLoader.Factory(client);
        net.register(urlClass, streamClass, factory);
    }
}
