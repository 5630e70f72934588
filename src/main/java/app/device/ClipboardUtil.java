/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "data", using the
 * context from AppContextHolder.
 */
package app.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * copy string to clipboard
 */
public class ClipboardUtil {

    public static void copyToClipboard(CharSequence text) {
            ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clip);
    }
}
