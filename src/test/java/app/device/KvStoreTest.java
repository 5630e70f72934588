/*
 * Checks that KvStore round trips a value and answers the default both for a missing key and for a
 * stored empty string, and that PrefsStore answers the default when given no context.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KvStoreTest {

	@Test
	public void putValueIsReadBackAndMissingOrEmptyGivesDefault() {
		TestSupport.launch();

		KvStore.putString("nickname", "ace");
		KvStore.putString("empty", "");

		assertEquals("ace", KvStore.getString("nickname", "none"));
		assertEquals("none", KvStore.getString("missing", "none"));
		assertEquals("none", KvStore.getString("empty", "none"));
	}

	@Test
	public void prefsStoreGivesDefaultForNullContext() {
		assertEquals("none", PrefsStore.getString(null, "kv", "nickname", "none"));
	}
}
