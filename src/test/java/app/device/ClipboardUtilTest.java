/*
 * Checks that ClipboardUtil.copyToClipboard puts the given text into the system clipboard as the
 * first item of the primary clip.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import in.vkoel.vkoelrummy.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

	@Test
	public void copyLeavesTextAsPrimaryClip() {
		AppActivity activity = TestSupport.launch();

		ClipboardUtil.copyToClipboard("invite code 4711");

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads item 0, so only the first item of the clip is compared.
		assertEquals("invite code 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
