/*
 * Checks that every StringResources getter decodes to printable text, that the two result keys
 * differ, that the two handler names differ, and that Rc4Cipher.hexToBytes pads an odd-length
 * input.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {

	@Before
	public void launch() {
		// Rc4Cipher reads its key through AppContextHolder when it loads.
		TestSupport.launch();
	}

	@Test
	public void gettersDecodeReadableText() {
		String[] decoded = {
				StringResources.getFirstDecodedString(),
				StringResources.getSecondDecodedString(),
				StringResources.getThirdDecodedString(),
				StringResources.getFourthDecodedString(),
				StringResources.getFifthDecodedString(),
				StringResources.getMissingPermissionsData(),
				StringResources.getPermissionsGrantedData(),
				StringResources.getResultCodeKey(),
				StringResources.getResultDataKey(),
				StringResources.getRequiredPermissionsHandlerName(),
				StringResources.getPermissionHandlerName()
		};
		for (String text : decoded) {
			// Printable text, not the stored hex nor bytes decoded under a wrong key.
			assertTrue(text, text.matches("[\\x20-\\x7e]+"));
			// Lowercase hex characters only, so a decoded string made solely of those characters
			// would also fail.
			assertFalse(text, text.matches("[0-9a-f]+"));
		}
		assertNotEquals(StringResources.getResultCodeKey(), StringResources.getResultDataKey());
		assertNotEquals(StringResources.getRequiredPermissionsHandlerName(), StringResources.getPermissionHandlerName());
	}

	@Test
	public void hexToBytesPadsOddLength() {
		// An odd-length string is read as if a 0 led it: "abc" as "0abc", giving 0x0a and 0xbc.
		assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, Rc4Cipher.hexToBytes("abc"));
	}
}
