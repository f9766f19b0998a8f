package com.nortera.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import apiserver.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts a fresh API server stand-in for each test and points the app's api_base_url setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("settings", 0).edit().putString("api_base_url", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets start begin an AsyncTask, then runs its background work to the end while the main looper waits. */
	protected void runNextTaskAlone(Runnable start) throws Exception {
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		start.run();
		waitFor(() -> !tasks.isEmpty());
		ShadowPausedAsyncTask.overrideExecutor(null);
		Thread worker = new Thread(tasks.get(0));
		worker.start();
		worker.join();
	}

	/** Runs the main looper (moving its clock) until the condition holds; fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
