/*
 * Screen that takes a URL and a thread count, then splits the file into byte ranges fetched in
 * parallel by DownLoadThread workers into one file on external storage. The download button resets
 * the shared static counters and starts a helper thread, which reads the file length from a plain
 * GET, sizes the local file and starts one worker per block. Workers report through the static
 * fields: they add to pb_count and post TEXTVALUE, and the handler turns that into a percentage.
 * The pause button clears flag, which each worker checks after every chunk.
 */
package com.dorvafen.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.game_downloader.DowloadAdapter;
import com.sysatia.dexzq.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadActivity extends Activity {
	public String path;
	public EditText et_url, et_num;

	public static int threadCount = 0;
	public static int threadNum = 3;
	public int blockSize;

	public static Handler handler;
	public static final int TEXTVALUE = 1;

	public static boolean flag = true;
	public static int pb_count = 0 ;
	public TextView tv_pb;
	public static long pb_num = 0 ;
	public static ProgressBar pb_thread ;
	public static int size = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prolad);
		et_url = findViewById(R.id.et_url);
		et_num = findViewById(R.id.et_num);
		tv_pb = findViewById(R.id.tv_pb);
		pb_thread = findViewById(R.id.pb_thread);
		((Gallery) findViewById(R.id.gallery)).setAdapter(new DowloadAdapter(this));

		// Created in onCreate on the main thread, so messages posted by workers are handled there
		// and can update tv_pb.
		handler = new Handler() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TEXTVALUE:
					
					// Computed in long so the multiplication by 100 cannot overflow an int; 250
					// bytes of 1000 gives 25.
					pb_num = pb_count*100L/size ;
			Log.e("下载进度", pb_count*100L+",");
					tv_pb.setText("当前进度是"+pb_num+"%");
					break;

				default:
					break;
				}
			}

		};

	}
	

	class downLoadThreed implements Runnable {
		@Override
		public void run() {
			try {
Log.e("线程启动", "线程启动");
				URL url = new URL(path);

				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setRequestProperty("User-Agent",
						" Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)");
				if (httpURLConnection.getResponseCode() == 200) {

					size = httpURLConnection.getContentLength(); // 获取服务器端返回的文件的长度
					System.out.println("文件的大小" + size); 
					pb_thread.setMax(size);
					String sdCardState = Environment.getExternalStorageState();
					if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {

						File sdFile = Environment.getExternalStorageDirectory();
						File file = new File(sdFile, "youdao.apk");
						Log.e("文件路径：", sdFile + ",");
						RandomAccessFile randomAccessFile = new RandomAccessFile(
								file, "rwd");
						// The file gets its full length first so each worker can seek straight to
						// its own offset.
						randomAccessFile.setLength(size);

						// Integer division leaves a remainder that the last block absorbs: size
						// 1000 with 3 threads gives blocks of 333, ranges 0-333, 333-666 and
						// 666-999, and the last end is raised to 1000.
						blockSize = size / threadNum; // 每个线程下载的块大小
						for (int i = 1; i <= threadNum; i++) {
							int startSize = (i - 1) * blockSize;
							int endSize = i * blockSize;
							if (i == threadNum) {
								if (size > endSize) {
									endSize = size ;
								}
							}
							// Each worker gets its own RandomAccessFile, so their seek positions
							// stay independent.
							RandomAccessFile accessFile = new RandomAccessFile(
									file, "rwd");
							new Thread(new DownLoadThread(i, accessFile,
									startSize, endSize, path)).start();

						}

					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void downLoad(View v) {
		flag = true;
		pb_count = 0 ;
		threadCount = 0;
		path = et_url.getText().toString();
		String threadNum_et = et_num.getText().toString();
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(threadNum_et)) {
			new Thread(new downLoadThreed()).start();
			threadNum = Integer.valueOf(threadNum_et);
		} else {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
		}
	}
	
	public void downPause(View v){
		Toast.makeText(this, "暂停", Toast.LENGTH_LONG).show();
		flag = false ;
	}
	

}
