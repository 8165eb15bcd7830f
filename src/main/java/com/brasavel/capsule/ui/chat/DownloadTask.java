/*
 * Downloads one voice message's audio into a per-conversation folder on a worker thread, then
 * reports back. run builds the file name and folder from the message's sender, receiver, type and
 * time, and fetches the file. It stores the local path, or null on failure, and the measured
 * length in the bean. It then posts the bean to the handler's thread for the manager's database
 * update and asks the manager to drop this task by URL. The handler and manager are cleared at the
 * end, so an instance is meant to run once.
 */
package com.brasavel.capsule.ui.chat;

import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.ChatMsgBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask implements Runnable {

	private String filePath;
	private int length;

	private ChatMsgBean msgBean;
	private Handler handler;
	private AmrManager manager;

	public DownloadTask(ChatMsgBean bean, Handler handler, AmrManager manager) {
		this.msgBean = bean;
		this.handler = handler;
		this.manager = manager;
	}

	/**
	 * 根据Url下载语聊文件
	 */
	private String loadVoiceFile(String url, String filePath, String fileName) {
		File dir = new File(filePath);
		// If the folder path is taken by a plain file, that file is deleted so the folder can be
		// created in its place.
		if(!dir.exists()) {
			dir.mkdirs();
		} else if(dir.exists() && dir.isFile()) {
			dir.delete();
			dir.mkdirs();
		}

		File file = new File(dir, fileName);
		try {
			// Failing to create the file returns null before any network access.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("下载语聊文件，创建文件的时候报错：" + e);
			return null;
		}

		InputStream is =  null;
		OutputStream os = null;
		try {
			URL u = new URL(url);
			is = u.openConnection().getInputStream();
			os = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1; any failure here falls through to
			// the null return, and both streams are closed either way.
			while((len = is.read(data)) != -1) {
				os.write(data, 0, len);
			}

			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("下载语聊文件，写入文件的时候报错：" + e);
		} finally {
			closeSilent(is);
			closeSilent(os);
		}

		return null;
	}

	private void closeSilent(Closeable closeable) {
		if(closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		String fileName = AmrManager.createFilePath(msgBean.getFrom(), msgBean.getMsgType(), msgBean.getMsgTime());
		String dir = ChatDbFactory.generateFilePath(msgBean.getFrom(), msgBean.getTo());
		LogUtils.e("fileName:" + fileName + ",dir:" + dir + ",url:" + msgBean.getUrl());
		filePath = loadVoiceFile(msgBean.getUrl(), dir, fileName);
		msgBean.setPath(filePath);
		LogUtils.e("filePath:" + filePath);
		
		if (filePath != null) {
			try {
				// If reading the duration throws, length keeps its current value, 0 for a new
				// task, and that value is still stored in the bean.
				length=(int)AmrRecorder.getAmrDuration(new File(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			msgBean.setLength(length);
			LogUtils.e( "origin length:" + length + "  ceil length"
					+ Math.ceil((length/1000.0)));
		}
		
		// postResult must run first because removeTask clears the handler; postResult copies the
		// manager into a local so the posted update still reaches it after the field is cleared.
		postResult();
		removeTask();
	}

	private void postResult() {
		final AmrManager localManager = manager;
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("文件下载完成，更新数据库状态");
				if(localManager != null) {
					localManager.updateInMessageById(msgBean);
				}
			}
		});
	}

	private void removeTask() {
		if(manager != null) {
			manager.removeDownloadTask(msgBean.getUrl());
		}

		handler = null;
		manager = null;
	}

}
