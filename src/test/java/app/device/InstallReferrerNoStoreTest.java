package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apart from InstallReferrerTest: the referrer that test reads would stay for this one. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerNoStoreTest {

	@Test
	public void withNoPlayStoreSetupEndsReadyWithNoReferrer() throws Exception {
		TestSupport.launch();

		TestSupport.waitUntil(InstallReferrer::isReady);
		assertEquals("", InstallReferrer.getReferrer());
	}
}
