/*
 * Tests ObjectLocks in three cases. Two threads calling with the same key must never be inside the
 * block at once. A second caller on a held key must time out with a fixed message. The value of a
 * supplier must be returned.
 */
package org.cyreto.core.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ObjectLocksTest {

	@Test
	void sameKeyCallsNeverOverlap() throws InterruptedException {
		ObjectLocks<String> locks = new ObjectLocks<>(-1);
		AtomicInteger inside = new AtomicInteger();
		AtomicBoolean overlapped = new AtomicBoolean();
		Runnable work = () -> {
			for (int i = 0; i < 200; i++) {
				locks.doWithLock("key", () -> {
					// The counter tracks threads inside the block; any value above 1 means two ran
					// at the same time.
					if (inside.incrementAndGet() > 1) {
						overlapped.set(true);
					}
					// Yielding while inside widens the window in which an overlap could show.
					Thread.yield();
					inside.decrementAndGet();
				});
			}
		};
		Thread first = new Thread(work);
		Thread second = new Thread(work);
		first.start();
		second.start();
		first.join();
		second.join();
		assertFalse(overlapped.get());
	}

	@Test
	void heldKeyTimesOut() throws InterruptedException {
		ObjectLocks<String> locks = new ObjectLocks<>(50, TimeUnit.MILLISECONDS);
		// held tells the test the holder is inside the block; release keeps it there until the
		// second caller has timed out.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread holder = new Thread(() -> locks.doWithLock("key", () -> {
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		holder.start();
		held.await();
		// The second caller waits up to 50 ms on the held key and then throws.
		RuntimeException exception = assertThrows(RuntimeException.class, () -> locks.doWithLock("key", () -> {
		}));
		// The holder is released only after the timeout, and joined so its count is returned
		// before the check below.
		release.countDown();
		holder.join();
		assertEquals("Failed to get lock for key", exception.getMessage());
		// a timed-out caller gives its count back, so the key's entry is gone once the holder is done
		assertEquals(0, locks.createOrAddLock("key", locks.syncObjectFor("key")).decrementAndGet());
	}

	@Test
	void supplierResultIsReturned() {
		assertEquals(42, new ObjectLocks<String>(1).doWithLock("key", () -> 42));
	}
}
