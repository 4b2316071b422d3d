// Stand-in for the Uri helper of an outside share library that no registry serves, under the name
// its caller uses: a content:// Uri for a file, given through the app's FileProvider.
package a.a.a;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class a_2 {
    public static Uri a(Context context, String type, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
