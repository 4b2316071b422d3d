// Stand-in for the share helper of an outside share library that no registry serves, under the
// names its caller uses: a builder takes the content type, the file's Uri and the chooser's title,
// and a() starts the system's ACTION_SEND chooser for it.
package a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class b_2 {
    private final Activity activity;
    private final String type;
    private final Uri stream;
    private final String title;

    private b_2(a_2 builder) {
        this.activity = builder.activity;
        this.type = builder.type;
        this.stream = builder.stream;
        this.title = builder.title;
    }

    /** Starts the share chooser. */
    public void a() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_STREAM, stream);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public static class a_2 {
        private final Activity activity;
        private String type = "*/*";
        private Uri stream;
        private String title;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        /** The content type. */
        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        /** The Uri of the file to share. */
        public a_2 a(Uri stream) {
            this.stream = stream;
            return this;
        }

        /** The chooser's title. */
        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
