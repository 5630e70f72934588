/*
 * Checks that when no advertising-id service can be bound, launching keeps the id already stored
 * under gaid in the kv preferences.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Apart from AdvertisingIdTest: the id that test finds would stay cached for this one. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdNoServiceTest {

	@Test
	public void withNothingAnsweringTheStoredIdStays() throws Exception {
		// commit writes synchronously, so the stored id is in place before the launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("kv", Context.MODE_PRIVATE)
				.edit().putString("gaid", "stored-id").commit();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.executor;
		// Taken before launch, so the wait ends only after the pool completes a further task.
		long done = pool.getCompletedTaskCount();

		TestSupport.launch();

		TestSupport.waitUntil(() -> pool.getCompletedTaskCount() > done);
		assertEquals("stored-id", AdvertisingIdUtil.getAdvertisingId());
		assertEquals("stored-id", KvStore.getString("gaid", ""));
	}
}
