/*
 * Runs an update check through three hooks overridden from ChkService. It first checks that app
 * storage is usable, then initialises the app config, then counts books with updates and
 * broadcasts the count. Companion.start is the entry point that asks ChkService to start this
 * service class.
 */
package com.fenbetec.reader.service;

import android.content.Context;
import android.os.Message;

import unnamed.AppBootstrap;
import unnamed.AppConfig;
import unnamed.BookRepository;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DwnService extends ChkService {
    public static final Companion Companion;

    @Override
    public boolean shouldRunCheck(Context applicationContext) {
        Intrinsics.checkParameterIsNotNull(applicationContext, "applicationContext");
        // Stays false if the bootstrap or the storage check throws, so any failure reports false.
        boolean z = false;
        try {
            AppBootstrap.INSTANCE.initAndLaunch(applicationContext);
            z = AppConfig.INSTANCE.isStorageWritable(applicationContext, "novelthree");
        } catch (Exception e) {

        }
        return z;
    }

    @Override
    public void onCheckStarted(Context applicationContext) {
        Intrinsics.checkParameterIsNotNull(applicationContext, "applicationContext");
        AppConfig.INSTANCE.init(applicationContext, "novelthree");
    }

    @Override
    public void doUpdateCheck(Context applicationContext) {
        Intrinsics.checkParameterIsNotNull(applicationContext, "applicationContext");
        int count = BookRepository.instance.countUpdatedBooks();
        // Nothing is posted when the count is 0 or less.
        if (count > 0) {
            EventBus dispatcher = EventBus.getDefault();
            Message message = new Message();
            // Subscribers pick this message out by what 1201, and obj holds the count as a boxed
            // Integer.
            message.what = 1201;
            message.obj =count;
            dispatcher.post(message);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        public final void start(Context ctx) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx");
            ChkService.Companion.startService(ctx, DwnService.class);
        }
    }

    static {
        Companion = new Companion(null);
    }
}
