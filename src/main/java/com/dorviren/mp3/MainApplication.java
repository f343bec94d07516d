/*
 * Runs once when the app process starts, before any activity. It sets up Universal Image Loader
 * with its default configuration, then the library's singletons, passing the application context
 * to those that take one.
 */
package com.dorviren.mp3;

import android.app.Application;

import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.InAppPurchaseManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.UploadCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: creates the library's singletons.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Universal Image Loader throws if it is used before init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageManager.init(this);
        Repository.init(this);
        ConnectionManager.init(this);
        RequestsManager.init(this);
        UploadCenter.init();
        SharedPrefManager.init(this);
        LoginManager.init();
        ContentManager.init();
        InAppPurchaseManager.init();
        DeepLinksManager.init(this);
    }
}
