/*
 * Checks, under Robolectric, that the app's manifest declares exactly one wallpaper service in
 * this package, that it names the wallpaper class, requires the bind-wallpaper permission, and
 * carries wallpaper metadata whose description matches the app's string resource.
 */
package com.valdario.sequin.lwp;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The wallpaper service as the system finds and binds it: declared, guarded, described. */
@RunWith(RobolectricTestRunner.class)
public class TemplateLiveWallpaperTest {

    @Test
    public void wallpaperServiceIsDeclaredWithItsDescription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The query is limited to this package, and GET_META_DATA is needed so that WallpaperInfo
        // below can read the service's wallpaper metadata.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(TemplateLiveWallpaper.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        // The constructor parses the declared wallpaper metadata and throws if it is missing or
        // malformed, which fails the test through its throws clause.
        WallpaperInfo info = new WallpaperInfo(context, found.get(0));
        assertEquals(context.getString(com.valdario.sequin.R.string.wallpaper_description),
                info.loadDescription(context.getPackageManager()).toString());
    }
}
