/*
 * Part of the stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no
 * registry here serves. Like the init provider that the library's manifest declares, it starts
 * with the process, before any activity, and hands the application's context to
 * FirebaseRemoteConfig, so that FirebaseRemoteConfig.getInstance() needs no Context. The app's
 * manifest declares it, with authority
 * mx.gob.taltetra.seguimientomovil.remoteconfiginitprovider. It serves no data.
 */
package com.google.firebase.remoteconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class RemoteConfigInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseRemoteConfig.initialize(getContext().getApplicationContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
