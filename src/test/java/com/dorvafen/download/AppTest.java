/*
 * Tests the download screen under Robolectric against a local HTTP server that serves ten thousand
 * seeded random bytes and answers Range headers with 206. Each test enters a URL and three
 * threads, clicks download, then polls the activity's static thread counters and the record files
 * 1.txt to 3.txt. The paused latch can hold later ranges mid-transfer, and asked totals the
 * requested range bytes.
 */
package com.dorvafen.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvafen.game_downloader.DowloadAdapter;
import com.sun.net.httpserver.HttpServer;
import com.sysatia.dexzq.AnalyticsApplication;
import com.sysatia.dexzq.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Filled in setUp from a fixed seed, so every run serves the same bytes.
	 */
	private final byte[] data = new byte[10000];
	/**
	 * A count of zero lets handlers pass await at once; a test swaps in a count of one to hold
	 * later ranges.
	 */
	private CountDownLatch paused = new CountDownLatch(0);
	private HttpServer server;
	private DownloadActivity activity;
	private File sd;
	private String url;
	private final AtomicInteger asked = new AtomicInteger();
	private boolean ranges = true;

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(data);
		// 回答 Range 请求的服务器（ranges 为 false 时忽略 Range），第一段之后的部分可在第一块之后等待暂停
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			int a = 0, n = data.length, code = 200;
			if (range != null && ranges) {
				String[] r = range.substring(6).split("-");
				a = Integer.parseInt(r[0]);
				// Skips the six characters of "bytes=" and treats the end as inclusive, clamped to
				// the last index: "bytes=6668-9999" gives a 6668 and n 9999 - 6668 + 1 = 3332.
				n = Math.min(Integer.parseInt(r[1]), n - 1) - a + 1;
				asked.addAndGet(n);
				code = 206;
			}
			ex.sendResponseHeaders(code, n);
			OutputStream out = ex.getResponseBody();
			// The first kilobyte, or all of a shorter part, is sent and flushed before the wait,
			// so a held part has already delivered some bytes.
			int first = Math.min(1024, n);
			out.write(data, a, first);
			out.flush();
			try {
				if (a > 0) paused.await();
			} catch (InterruptedException e) {
			}
			out.write(data, a + first, n - first);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		activity = Robolectric.setupActivity(DownloadActivity.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void download(String url) {
		activity.et_url.setText(url);
		activity.et_num.setText("3");
		activity.findViewById(R.id.bt_down).performClick();
	}

	private int records() {
		int n = 0;
		for (int i = 1; i <= 3; i++) {
			if (new File(sd, i + ".txt").exists()) n++;
		}
		return n;
	}

	private void assertFinished() throws Exception {
		// Polls up to 300 times at 100 ms each, about 30 s, for threadCount to reach 3.
		for (int i = 0; i < 300 && DownloadActivity.threadCount < 3; i++) Thread.sleep(100);
		synchronized (DownloadActivity.class) { // 等最后一个线程删完记录
		}
		// Runs posted main-thread work before the progress text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "youdao.apk").toPath()));
		assertEquals(0, records());
		assertEquals("当前进度是100%", activity.tv_pb.getText().toString());
	}

	@Test
	public void downloadFetchesTheFileInThreeRanges() throws Exception {
		download(url);
		assertFinished();
	}

	@Test
	public void serverIgnoringRangeWritesNoPart() throws Exception {
		ranges = false;
		download(url);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(data.length, new File(sd, "youdao.apk").length());
		// The file arrives whole from a 200 reply, yet the test expects the progress text to stay
		// empty.
		assertEquals("", activity.tv_pb.getText().toString());
	}

	@Test
	public void emptyUrlShowsToastAndStartsNothing() {
		// Set beforehand so the last assertion shows that the empty-URL click left it unchanged.
		DownloadActivity.threadNum = 1;
		download("");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DownloadActivity.threadNum);
	}

	@Test
	public void pauseKeepsRecordsAndDownloadResumesFromThem() throws Exception {
		download(url); // 先完成一次下载
		assertFinished();
		new File(sd, "youdao.apk").delete();
		// From here, every range starting past byte zero stalls after its first kilobyte until
		// countDown.
		paused = new CountDownLatch(1);
		download(url);
		// 第一段下完，其余两段等待
		for (int i = 0; i < 300 && (records() < 3 || DownloadActivity.threadCount < 1); i++) Thread.sleep(100);
		activity.findViewById(R.id.bt_pause).performClick();
		assertEquals("暂停", ShadowToast.getTextOfLatestToast());
		// Releases the stalled handlers after the pause so their responses can complete.
		paused.countDown();
		Thread.sleep(1000);
		assertEquals(3, records());
		assertEquals(1, DownloadActivity.threadCount);
		// Cleared so only the ranges asked for by the resumed download are counted.
		asked.set(0);
		download(url);
		assertFinished();
		assertTrue(asked.get() < data.length); // 只续传记录之后的部分
	}

	@Test
	public void galleryCyclesThroughTheTenImages() {
		Gallery gallery = activity.findViewById(R.id.gallery);
		Adapter adapter = gallery.getAdapter();
		assertTrue(adapter instanceof DowloadAdapter);
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		// Positions run up to Integer.MAX_VALUE; the test expects 10 to wrap to glb1 and 9 to give
		// glb10.
		ImageView view = (ImageView) adapter.getView(10, null, gallery);
		assertEquals(R.drawable.glb1, shadowOf(view.getDrawable()).getCreatedFromResId());
		view = (ImageView) adapter.getView(9, null, gallery);
		assertEquals(R.drawable.glb10, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void applicationKeepsOneTracker() {
		AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.getDefaultTracker());
		assertSame(app.getDefaultTracker(), app.getDefaultTracker());
	}
}
