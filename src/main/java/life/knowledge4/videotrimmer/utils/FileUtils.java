package life.knowledge4.videotrimmer.utils;

public class FileUtils {

    /**
     * The text after the last '.', or the path unchanged when it has none.
     */
    public static String getExtension(String path) {
        // Delegates, so both packages split extensions by the same rule.
        return com.garteto.videocropped.utils.FileUtils.getExtension(path);
    }
}
