/*
 * Plain stand-in for Sentry's Android layer: it hands on to the served Sentry core, with the DSN
 * read from the manifest meta-data io.sentry.dsn (none: Sentry stays disabled).
 */
package io.sentry.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.sentry.Sentry;

public final class SentryAndroid {
    public static void init(Context context, Sentry.OptionsConfiguration<SentryAndroidOptions> configuration) {
        SentryAndroidOptions options = new SentryAndroidOptions();
        String dsn = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) dsn = info.metaData.getString("io.sentry.dsn", "");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        options.setDsn(dsn);
        configuration.configure(options);
        Sentry.init(options);
    }
}
