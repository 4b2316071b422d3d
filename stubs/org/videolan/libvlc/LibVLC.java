// Stand-in for org.videolan.libvlc.LibVLC of libvlc-all, which needs Android's native libraries:
// the library instance that players and media are made from. It only keeps whether it is released.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    private boolean released = false;

    /**
     * The context and options are ignored here, while libvlc hands the options to its native
     * library.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
