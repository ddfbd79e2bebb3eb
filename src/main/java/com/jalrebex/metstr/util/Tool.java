/*
 * Static helpers for dp conversion, SDK checks, saving and loading Serializable objects in
 * app-private files, and HTTP calls. GET and form POST go through HttpExecutor; toStream accepts
 * only a 200 response with an entity and copies the whole body into memory, so callers receive a
 * stream that no longer depends on the connection. Multipart upload builds the request body by
 * hand over HttpURLConnection with the same timeout.
 */
package com.jalrebex.metstr.util;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * 网络请求、对象缓存及尺寸换算等静态工具方法
 */
public class Tool {

	/** 连接及读取超时（毫秒） */
	private final static int TIME_OUT = 20000;

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 当前系统版本是否不低于 versionCode
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 将对象序列化保存到应用 files 目录下名为 file 的文件中
	 */
	public static boolean saveObject(Context context, Serializable obj, String file) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			oos = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(obj);
			return true;
		} catch (Exception e) {
			Debugs.debug("Tool....."+"saveObject..."+file+"..."+e.toString());
			return false;
		} finally {
			close(oos);
		}
	}

	/**
	 * 读取 saveObject 保存的对象，文件不存在或无法读取时返回 null
	 */
	public static Object readObject(Context context, String file) {
		// A missing file returns null without a log line; other read failures, such as a class
		// that cannot be deserialized, are logged first.
		if (!context.getFileStreamPath(file).exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(file));
			return ois.readObject();
		} catch (Exception e) {
			Debugs.debug("Tool....."+"readObject..."+file+"..."+e.toString());
			return null;
		} finally {
			close(ois);
		}
	}

	/**
	 * GET 请求，返回已读完的响应内容；返回码不是 200 时抛出 IOException
	 */
	public static InputStream getInputStreamByGet(String url) throws IOException {
		HttpResult result = HttpExecutor.executeGet(url, TIME_OUT);
		return toStream(result, url);
	}

	/**
	 * POST 表单请求（参数按 UTF-8 编码，callers 只传 "UTF-8"），请求在本方法内完成。
	 * 失败时记录日志并返回 null。
	 */
	public static InputStream getInputStreamByPost(String url, Map<String, String> params, String charset) {
		try {
			// Every failure, including a non-200 status, is logged and returned as null.
			return post(url, params);
		} catch (Exception e) {
			Debugs.debug("Tool....."+"getInputStreamByPost..."+url+"..."+e.toString());
			return null;
		}
	}

	/**
	 * POST 表单请求，返回响应文本
	 */
	public static String executePost(String url, Map<String, String> params) throws Exception {
		return InputStreamToString(post(url, params));
	}

	/**
	 * 按 UTF-8 读出流的全部内容（不追加换行）并关闭流
	 */
	public static String InputStreamToString(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("no response");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding only after the whole body is collected keeps multi-byte UTF-8 characters
			// intact even when they are split across two reads.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * multipart/form-data 上传（意见反馈的图片），返回响应文本
	 */
	public static String uploadImagePost(Context context, String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// The time-based boundary separates the parts, and multipart requires that it not appear
		// inside any part.
		String boundary = "----metstr" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text field becomes one part: the boundary line, a Content-Disposition
					// with the field name, a blank line, then the value.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					// File bytes are copied unchanged in 4096-byte chunks; the CRLF written after
					// them ends the part before the next boundary.
					FileInputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The final boundary ends with "--" to mark the last part.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is raised as IOException; in every case the finally block
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			return InputStreamToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static InputStream post(String url, Map<String, String> params) throws IOException {
		HttpResult result = HttpExecutor.executePost(url, HttpExecutor.createHttpEntity(params), TIME_OUT);
		return toStream(result, url);
	}

	private static InputStream toStream(HttpResult result, String url) throws IOException {
		// A non-200 status and a missing entity are both reported as IOException naming the status
		// and the URL.
		if (result.getStatusCode() != HttpURLConnection.HTTP_OK || result.getEntity() == null) {
			throw new IOException("HTTP " + result.getStatusCode() + " " + url);
		}
		return new ByteArrayInputStream(EntityUtils.toByteArray(result.getEntity()));
	}

	/**
	 * Close failures are only logged, so they never replace a result that has already been
	 * returned.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Debugs.debug("Tool....."+"close..."+e.toString());
			}
		}
	}
}
