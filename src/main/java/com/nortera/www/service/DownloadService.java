package com.nortera.www.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.nortera.www.R;
import com.nortera.www.entity.ContentItem;
import com.nortera.www.entity.Column;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-only service. It downloads one offline package per column as soon as it is created and
 * stops itself once overall progress reaches 100, or once the last column has failed every attempt.
 */
public class DownloadService extends android.app.Service {

	/**
	 * These flags are static so other classes can read them. onDestroy sets both flags.
	 */
	public static boolean downloadComplete=false;//下载是否完成
	public static boolean serviceRunning = false;//服务是否在状态~
	private final int initialStatus = 0;
	private static final int MAX_ATTEMPTS = 3;
	private static final long RETRY_DELAY_MS = 2000;
	private boolean downloadCancelled;//下载是否被取消
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		serviceRunning = true;
		new Thread(){
			public void run() {
				try {
					//1.获取栏目菜单(头条，乡土工大等)
					Column column = new Column();
					// A synthetic front-page column with id 0 and type 1 is put first, ahead of
					// the cached columns.
					column.setName(getApplicationContext().getString(R.string.myFirstPage));
					column.setId(0);
					column.setType(1);
					List<Column> columns = new ArrayList<Column>();
					columns.add(column);
					List<Column> cachedColumns = CommentCacheDb.getColumns(getApplicationContext(), 1, "news");
					columns.addAll(cachedColumns);
					//下载输的数据
					downloadColumns(columns);
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}.start();
	}

	// 转到主线程来处理下载进度
	private Handler progressHandler = new Handler() {
		// 在这里更新进度
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			case 1:
				// The service stops only once arg1 reaches 100, which happens after the last
				// column. With 4 columns, the rate after the second one is 50.
				if (msg.arg1 >= 100) {
					DownloadService.this.stopSelf();
					downloadComplete = true;
				}
				break;
			default:
				break;
			}
		}
	};



	/**
	 *
	 * @param columns 每个栏目的下载数据（含新闻表头）
	 */
	private void downloadColumns(List<Column> columns) {
		InputStream inputStream = null;
		FileOutputStream fos = null;
		// Reset on every run, so a cancel from a previous instance does not carry over.
		downloadCancelled = false;
		int rate = 0;
		URL url = null;
		HttpURLConnection connection = null;
		String filePath = "";

		int columnsCount = columns.size();

		//存放下载路径,传给数据库
		for (int i = 0; i < columnsCount; i++) {
			int result = 0;
			int attempts = 0;
			// Each column is tried until it succeeds (result 1), the run is cancelled, or it has
			// failed MAX_ATTEMPTS times; then it is skipped. A non-200 response or any exception
			// leads to another request for the same column after RETRY_DELAY_MS.
			while (!downloadCancelled && rate < 100 && result == 0 && attempts < MAX_ATTEMPTS) {
				try {

					String linkUrl = AppUtil.getApiUrl(getApplicationContext()) + "/mobile/index.php?app=mobile&controller=content&action=offline&catid="
							+ columns.get(i).getId();

					url = new URL(linkUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(10000);
					connection.setRequestMethod("GET");
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						//文件名
						String disposition = connection.getHeaderField("Content-Disposition");
						String fileNamePart = disposition.substring(disposition.indexOf("filename="));
						String fileNameString = fileNamePart.substring(9, fileNamePart.length()-1).replace("\"","");

						//创建文件，并连接网络获取数据写入
						File file = new File(new File(StorageUtil.getOfflineDir()), offlineFileName(fileNameString));
						if (file.exists()) {
							// 删除掉
							file.delete();
						}

						inputStream = connection.getInputStream();

						// 获取文件大小，这个方法获取文件大小不稳定
						int length = connection.getContentLength();
						int current = 0;

						// An unknown length throws. The catch below turns this into a retry of the
						// same column.
						if (length <= 0) {
							throw new RuntimeException("无法获知文件大小 ");
						}
						if (inputStream == null) {
							throw new RuntimeException("stream is null");
						}


						// 创建一个FileOutputStream对象
						fos = new FileOutputStream(file.getAbsolutePath());

						byte[] buf = new byte[1024];
						// 开始循环下载
						while (true) {
							int numRead = inputStream.read(buf);
							if (numRead == -1) {
								break;
							}

							// 将输入流位置的数据写入到文件输出流所指定的磁盘位置
							fos.write(buf, 0, numRead);
							current += numRead;
							Intent intent = new Intent();
							intent.setAction("android.intent.action.MY_RECEIVER"); //你定义的Action
							// Progress within this file. Example: 512 of 2048 bytes gives 25.
							intent.putExtra("progress", current * 100 / length); //Int类型传递
							filePath = file.getAbsolutePath();

							if(current * 100 / length == 100) {
								intent.putExtra("columnName", columns.get(i).getName()+"下载完毕，处理中...");
							} else {
								intent.putExtra("columnName", columns.get(i).getName()); //String类型传递

							}
							// Overall progress counts whole columns. It is the same for every
							// chunk of a file, e.g. column index 1 of 4 gives 50.
							intent.putExtra("rate", (i + 1) * 100 / columns.size()); //Int类型传递
							sendBroadcast(intent);//发送广播

						}

						// Index 0 is the absolute path without its extension.
						String[] fileNameSplit = filePath.split("\\.(?=[^.]*$)");
						ContentItem contentItem =new ContentItem();
						contentItem.setCatId(columns.get(i).getId());
						contentItem.setName(columns.get(i).getName());
						contentItem.setFilePath(filePath);//获取最后一个表头文件
						AppUtil.saveContent(filePath,fileNameSplit[0],DownloadService.this.getApplicationContext(),contentItem);

						// arg1 carries the overall rate, which counts the column once it is saved, to
						// the main-thread handler.
						rate = (i + 1) * 100 / columns.size();
						Message msg = progressHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = rate;
						progressHandler.sendMessage(msg);
						result = 1;

					}

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					try {
						if (fos != null) fos.close();
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (connection != null) connection.disconnect();
				}
				if (result == 0 && ++attempts < MAX_ATTEMPTS) {
					SystemClock.sleep(RETRY_DELAY_MS);
				}
			}



			// Checked after each column. Once cancelled, every remaining column skips its loop and
			// posts message 0.
			if(downloadCancelled) {
				downloadComplete = true;
				Message msg = progressHandler.obtainMessage();
				msg.what = 0;
				progressHandler.sendMessage(msg);
			}
			


		}

		// A last column that failed every attempt sends no rate of 100, so the run ends here.
		if (!downloadCancelled && rate < 100) {
			stopSelf();
		}
	}

	/**
	 * Keeps only the last path segment, so the file is created directly in the offline directory.
	 * An empty name, "." or ".." throws IOException, which leads to a retry.
	 */
	private static String offlineFileName(String fileName) throws IOException {
		String name = new File(fileName).getName();
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			throw new IOException("invalid file name: " + fileName);
		}
		return name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the retry loop before its next attempt. A transfer already being read continues.
		downloadCancelled = true;
		downloadComplete=true;
		serviceRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}

}
