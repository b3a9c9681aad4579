package uk.gov.ralvavo.chris.utils.JNDIUsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.naming.Context;

import org.junit.Test;

public class JNDIUsageLookupTest {

	@Test
	public void contextsAreCachedPerUrlAndLookupsFindBoundObjects() throws Exception {
		JNDIUsage usage = JNDIUsage.getInstance();
		Context local = usage.getInitialContext(null);
		assertSame(local, usage.getInitialContext("  "));
		Context remote = usage.getInitialContext("t3://127.0.0.1:7001");
		assertSame(remote, usage.getInitialContext("t3://127.0.0.1:7001"));

		local.rebind("java:comp/env/jms/LookupQueue", "queue");
		assertEquals("queue", JNDIUsage.lookup(remote, "java:comp/env/jms/LookupQueue"));
		try {
			JNDIUsage.lookup(local, "java:comp/env/jms/Unbound");
			fail("an unbound name must not be found");
		} catch (JNDIUsageException e) {
			assertEquals(javax.naming.NameNotFoundException.class, e.getCause().getClass());
		}
	}
}
