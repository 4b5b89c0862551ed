/*
 * Runs an action while holding a reentrant lock kept per key, so actions on equal keys run one at
 * a time while actions on other keys proceed. Each doWithLock call takes or creates the key's
 * entry in lockMap and raises its count, waits for the lock, runs the action, then unlocks and
 * lowers the count, dropping the entry at zero. Creation and removal of an entry synchronize on
 * one of 256 monitor objects chosen from the key's hash, so they cannot interleave for the same
 * key.
 */
package org.cyreto.core.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class ObjectLocks<T> {

	private static final int SYNC_OBJECTS_LENGTH = 256;

	private final long timeout;

	private final TimeUnit timeUnit;

	private final Object[] syncObjects;

	// shared by all sync objects, so it has to be safe for concurrent access
	private final Map<T, LockWithCounter> lockMap = new ConcurrentHashMap<>();

	public ObjectLocks(long timeout) {
		this(timeout, TimeUnit.SECONDS);
	}

	public ObjectLocks(long timeout, TimeUnit timeUnit) {
		this.timeout = timeout;
		this.timeUnit = timeUnit;
		this.syncObjects = new Object[SYNC_OBJECTS_LENGTH];
		for (int i = 0; i < SYNC_OBJECTS_LENGTH; i++) {
			this.syncObjects[i] = new Object();
		}
	}

	public <S> void doWithLock(T t, Call call) {
		final Object syncObject = syncObjectFor(t);
		final LockWithCounter lockWithCounter = createOrAddLock(t, syncObject);
		lock(lockWithCounter, t);
		try {
			call.execute();
		} finally {
			lockWithCounter.unlock();
			removeOrKeepLock(lockWithCounter, t);
		}
	}

	/**
	 * Same steps as the Call form, returning the supplier's value; unlock and count release run
	 * even if the supplier throws.
	 */
	public <S> S doWithLock(T t, Supplier<S> supplier) {
		final Object syncObject = syncObjectFor(t);
		final LockWithCounter lockWithCounter = createOrAddLock(t, syncObject);
		lock(lockWithCounter, t);
		try {
			return supplier.get();
		} finally {
			lockWithCounter.unlock();
			removeOrKeepLock(lockWithCounter, t);
		}
	}

	protected Object syncObjectFor(T t) {
		final int hashCode = t.hashCode();
		// A hash of -300 gives -300 % 256 = -44, so it uses stripe 44; results always lie in
		// 0..255.
		final int modulo = Math.abs(hashCode % SYNC_OBJECTS_LENGTH);
		return syncObjects[modulo];
	}

	protected void lock(LockWithCounter lockWithCounter, T t) {
		// A timeout of -1 waits without limit; any other value goes through tryLock.
		if (this.timeout == -1) {
			lockWithCounter.lock();
		} else {
			try {
				lockWithCounter.lock(t, this.timeout, this.timeUnit);
			} catch (RuntimeException e) {
				// the count was raised before waiting, so a caller that never got the lock gives it back
				removeOrKeepLock(lockWithCounter, t);
				throw e;
			}
		}
	}

	/**
	 * compute runs inside the same stripe monitor that removeOrKeepLock takes, so an entry cannot
	 * be removed between lookup and increment.
	 */
	protected LockWithCounter createOrAddLock(T t, Object syncObject) {
		synchronized (syncObject) {
			return lockMap.compute(t, (k, v) -> {
				if (v == null) {
					return createLock(syncObject);
				}
				return addLock(v);
			});
		}
	}

	protected LockWithCounter createLock(Object syncObject) {
		return new LockWithCounter(syncObject);
	}

	protected LockWithCounter addLock(LockWithCounter lockWithCounter) {
		lockWithCounter.increment();
		return lockWithCounter;
	}

	protected void removeOrKeepLock(LockWithCounter lockWithCounter, T t) {
		synchronized (lockWithCounter.getSyncObject()) {
			final int remaining = lockWithCounter.decrementAndGet();
			// Zero means no caller holds or waits for this entry; the next caller for the key
			// builds a fresh one.
			if (remaining == 0) {
				lockMap.remove(t);
			}
		}
	}

	protected static class LockWithCounter {

		private final Object syncObject;

		private final Lock lock;

		/**
		 * Starts at 1 for the creating caller and is changed only under the stripe monitor.
		 */
		private int count = 1;

		protected LockWithCounter(Object syncObject) {
			this.syncObject = syncObject;
			this.lock = new ReentrantLock();
		}

		protected Object getSyncObject() {
			return syncObject;
		}

		protected Lock getLock() {
			return lock;
		}

		public void lock() {
			getLock().lock();
		}

		public <T> void lock(T t, long timeout, TimeUnit timeUnit) {
			try {
				long start = System.currentTimeMillis();
				// A timeout thrown here is caught below and wrapped again, so callers see the
				// key's message with the timeout message as its cause.
				if (!getLock().tryLock(timeout, timeUnit)) {
					throw new RuntimeException(
							"Lock acquisition timeout after " + (System.currentTimeMillis() - start) + " ms");
				}
			} catch (Exception e) {
				throw new RuntimeException("Failed to get lock for " + t.toString(), e);
			}
		}

		public void unlock() {
			getLock().unlock();
		}

		protected void increment() {
			count++;
		}

		public int decrementAndGet() {
			return --count;
		}
	}

	protected interface Call {

		void execute();
	};

}
