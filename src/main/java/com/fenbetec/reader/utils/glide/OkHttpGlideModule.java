/*
 * A Glide module whose registerComponents swaps in HttpModelLoader for GlideUrl models, backed by
 * an OkHttpClient that uses the SSL socket factory, trust manager and hostname verifier returned
 * by SslHelper. applyOptions leaves the builder unchanged.
 */
package com.fenbetec.reader.utils.glide;

import okhttp3.OkHttpClient;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import android.content.Context;

import java.io.InputStream;

import unnamed.HttpModelLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import okhttp3.OkHttpClient;
import unnamed.SslHelper;

public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    /**
     * Registers a loader so GlideUrl models are fetched as InputStream through an OkHttpClient
     * built with the socket factory and hostname verifier from SslHelper.
     */
    @Override
    public void registerComponents(Context context, Glide net) {
        // Raw Class types let register accept the pair without generic type matching.
        Class urlClass = GlideUrl.class;
        Class streamClass = InputStream.class;

        SslHelper.SslResult ssl = SslHelper.create(null, null, null);
        // newBuilder starts from a default client, so only the SSL settings differ from OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .sslSocketFactory(ssl.sslSocketFactory, ssl.trustManager)
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();

        HttpModelLoader.Factory factory = new HttpModelLoader.Factory(client);
        // Registers the factory for GlideUrl-to-InputStream loads.
        net.register(urlClass, streamClass, factory);
    }
}
