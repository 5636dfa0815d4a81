package jp.co.zalrerex.LabelPrintForBrother;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's AssetManager.list gives the files of nested asset folders as "folder/file";
 * Android gives only the folder's own children. This keeps the first name of each entry.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        Set<String> children = new LinkedHashSet<String>();
        for (String entry : entries) {
            children.add(entry.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
