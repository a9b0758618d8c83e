/*
 * Downloads one byte range of a remote file into a shared local file on external storage, resuming
 * from a progress file named after the thread ID. Each run reads any saved offset, requests the
 * range with an HTTP Range header, and writes only if the server answers 206. After each chunk it
 * writes at the matching file offset, adds the chunk length to the activity's shared counter,
 * rewrites the offset file and posts a message so the activity refreshes its percentage text. The
 * last thread to finish, counted under a lock on the activity class, deletes every offset file.
 */
package com.dorvafen.download;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadThread implements Runnable {
	public int threadId; // 线程ID
	public int startSize; // 开始位置
	public int endSize; // 结束位置
	public RandomAccessFile accessFile;
	public String path;

	public DownLoadThread(int threadId, RandomAccessFile accessFile,
			int startSize, int endSize, String path) {
		this.threadId = threadId;
		this.accessFile = accessFile;
		this.startSize = startSize;
		this.endSize = endSize;
		this.path = path;
	}

	@Override
	public void run() {
		try {
			String sdCardState = Environment.getExternalStorageState();
			if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {

				File sdFile = Environment.getExternalStorageDirectory();
				File threadFile = new File(sdFile, threadId + ".txt");

				if (threadFile.exists()) { // 已有下载记录，从记录位置继续
					
					FileInputStream in = new FileInputStream(threadFile);
					byte[] temp = StreamTools.isToData(in);
					String string = new String(temp);
					if (!(string == null || "".equals(string))) {
						// Counts bytes saved by an earlier run toward the shared progress: a start
						// of 333 with a saved offset of 500 adds 167, and the request then resumes
						// at 500.
						setProgressBar(Integer.valueOf(string) - startSize);
						startSize = Integer.valueOf(string);
						if (startSize > endSize) {
							
							// 记录位置超出范围时只取最后一个字节
							startSize = endSize - 1;
						} 
					}
				}

				URL url = new URL(path);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setRequestProperty("User-Agent",
						" Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)");
				httpURLConnection.setRequestProperty("Range", "bytes="
						+ startSize + "-" + endSize);

				System.out.println("当前线程" + threadId + " 下载开始位置:"
						+ (startSize) + " 下载结束位置:" + endSize);

				if (httpURLConnection.getResponseCode() != 206) { // 服务器未按 Range 返回时不写入
					return;
				}
				accessFile.seek(startSize); // 表示移动到开始位置
				InputStream is = httpURLConnection.getInputStream();
				byte[] temp = new byte[1024];
				int len = 0;
				int total = 0;
				while ((len = is.read(temp)) != -1) {
					accessFile.write(temp, 0, len);
					total += len;
					setProgressBar(len);
					// The offset file is rewritten after every chunk with the absolute position
					// reached, so a later run resumes from there.
					FileOutputStream file = new FileOutputStream(threadFile);
					file.write((startSize + total + "").getBytes());
					file.flush();
					file.close();
					DownloadActivity.handler
							.sendEmptyMessage(DownloadActivity.TEXTVALUE);
					// Pausing returns before the finished count is raised, so the offset files
					// stay and the next start resumes from them.
					if (DownloadActivity.flag == false) {
						return;
					}

				}

				accessFile.close();
				is.close();

				System.out.println(threadId + "线程执行完毕");

				synchronized (DownloadActivity.class) {
					DownloadActivity.threadCount++;
					if (DownloadActivity.threadCount >= DownloadActivity.threadNum) {
						// 全部线程完成，删除进度记录文件

						for (int i = 1; i <= DownloadActivity.threadNum; i++) {
							File f = new File(sdFile, i + ".txt");
							if (f.exists()) {
								f.delete();
							}
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 设置进度条 方法
	synchronized public static void setProgressBar(int now) {
		// Static and synchronized, so all workers update the shared counter one at a time.
		DownloadActivity.pb_count += now;
		DownloadActivity.pb_thread.setProgress(DownloadActivity.pb_count);
		
	}
}
