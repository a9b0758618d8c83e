/*
 * Runs the download screen from the command line. It enters the url and threads system properties
 * and clicks download. It then polls the static thread counters while running main-looper work,
 * and prints the progress text, bar values, target file and its size.
 */
package com.dorvafen.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sysatia.dexzq.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

// 启动下载界面：mvn -q test -Dtest=Launcher -Durl=... -Dthreads=3
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
		activity.et_url.setText(System.getProperty("url"));
		activity.et_num.setText(System.getProperty("threads"));
		activity.findViewById(R.id.bt_down).performClick();
		// Waits up to 6000 rounds of 100 ms, about ten minutes, for threadCount to reach
		// threadNum.
		for (int i = 0; i < 6000 && DownloadActivity.threadCount < DownloadActivity.threadNum; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		synchronized (DownloadActivity.class) { // 等最后一个线程删完记录
		}
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(Environment.getExternalStorageDirectory(), "youdao.apk");
		// Prints even if the wait above timed out.
		System.out.println(activity.tv_pb.getText() + " " + DownloadActivity.pb_thread.getProgress() + "/"
				+ DownloadActivity.pb_thread.getMax() + " " + file + " " + file.length());
	}
}
