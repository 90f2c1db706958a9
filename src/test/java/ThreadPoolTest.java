/*
 * Checks the ThreadPool singleton from outside: every job, important or with a priority, runs on a
 * daemon worker named "ThreadPool #…"; shutdown makes getInstance build a new pool; and while ten
 * blocking jobs hold workers, queued jobs leave jobList important ones first, then in rising
 * priority number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {
	@Test
	public void everyJobRunsOnDaemonWorkers() throws InterruptedException {
		ThreadPool pool = ThreadPool.getInstance();
		for (int round = 0; round < 300; round++) {
			CountDownLatch done = new CountDownLatch(50);
			List<Thread> workers = new CopyOnWriteArrayList<Thread>();
			for (int i = 0; i < 50; i++) {
				Runnable job = () -> {
					workers.add(Thread.currentThread());
					done.countDown();
				};
				// Every third job (i = 0, 3, …, 48, so 17 of 50) goes in as important, the rest
				// with priority i.
				if (i % 3 == 0)
					pool.addImportantJob(job);
				else
					pool.addJob(job, i);
			}
			// Each round gets 3 s; the message shows how many of its 50 jobs never ran.
			assertTrue("round " + round + ": " + done.getCount() + " jobs never ran", done.await(3, TimeUnit.SECONDS));
			for (Thread worker : workers)
				assertTrue(worker.isDaemon() && worker.getName().startsWith("ThreadPool #"));
		}
		pool.shutdown();
		assertNotSame(pool, ThreadPool.getInstance());
	}

	@Test
	public void busyPoolQueuesImportantJobsFirstThenByAbsolutePriority() throws InterruptedException {
		ThreadPool pool = ThreadPool.getInstance();
		// The ten jobs block on release, so the four jobs added next are expected to stay queued
		// in jobList.
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch busy = new CountDownLatch(10);
		for (int i = 0; i < 10; i++)
			pool.addImportantJob(() -> {
				busy.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			});
		assertTrue(busy.await(3, TimeUnit.SECONDS));
		Runnable low = () -> {}, middle = () -> {}, high = () -> {}, important = () -> {};
		pool.addJob(low, 30);
		pool.addJob(high, -10);
		pool.addJob(middle, 20);
		pool.addImportantJob(important);
		// Expected order: important, then priorities -10, 20, 30.
		assertEquals(List.of(important, high, middle, low), List.of(pool.jobList.popLowest(),
				pool.jobList.popLowest(), pool.jobList.popLowest(), pool.jobList.popLowest()));
		// Frees the blocked workers; the four popped jobs are no longer queued and never run.
		release.countDown();
	}
}
