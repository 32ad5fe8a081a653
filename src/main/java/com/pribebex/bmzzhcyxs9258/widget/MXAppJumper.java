/*
 * Text widget that, when clicked, tries to open another installed app and otherwise opens its
 * download page. Package name, activity and download URL all come from the attributes, each
 * resolved against this view's JSON before use.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.attr.AppJumperAttr;

public class MXAppJumper extends MXTextView {

    public MXAppJumper(Context context, MXView parent) {
        super(context, parent);

        setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumperAttr attr = (AppJumperAttr) getAttr();
                PackageManager packageManager = getContext().getPackageManager();
                try {
                    final String packageName = MXUtils.parseClause(MXAppJumper.this, getJson(),
                            attr.getAndroid_app_package());
                    final String mainActivity = MXUtils.parseClause(MXAppJumper.this, getJson(),
                            attr.getAndroid_app_main_activity());
                    // Serves as the installed check: it throws NameNotFoundException when the
                    // package is absent, which sends control to the download branch before any
                    // intent is built.
                    packageManager.getPackageInfo(packageName, 0);
                    Intent intent = new Intent();
                    // Targets the named activity explicitly rather than the app's launcher entry.
                    intent.setComponent(new ComponentName(packageName, mainActivity));
                    getContext().startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    // app not installed: open the download url instead
                    final String downloadUrl = MXUtils.parseClause(MXAppJumper.this, getJson(),
                            attr.getAndroid_download_url());
                    // An empty resolved URL means a click does nothing when the app is missing.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }
}
