/*
 * Reads and writes whole files and formats byte counts as readable sizes. Writes create any
 * missing parent directories first and replace existing content. Failures are caught and reported
 * through return values (false or an empty string) and logs rather than thrown.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

	private static final String TAG = FileUtil.class.getName();

	/*
	 * 写入文件，按需创建目录
	 */
	public static boolean writerFile(String fileName, byte[] data) {
		// fileName needs a directory part, because getParentFile returns null for a bare name. If
		// mkdirs cannot create the directory, opening the stream fails and false is returned.
		File file = new File(fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (IOException e) {
			LogDebugger.error(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Divides by 1024, 1024² or 1024³ depending on the range and formats with "#.00". For example,
	 * 1536 gives "1.50K" and 512 gives "512.00B", while 0 gives ".00B" because the pattern drops a
	 * leading zero.
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小  
	    DecimalFormat df = new DecimalFormat("#.00");  
	    String fileSizeString = "";  
	    if (fileS < 1024) {  
	        fileSizeString = df.format((double) fileS) + "B";  
	    } else if (fileS < 1048576) {  
	        fileSizeString = df.format((double) fileS / 1024) + "K";  
	    } else if (fileS < 1073741824) {  
	        fileSizeString = df.format((double) fileS / 1048576) + "M";  
	    } else {  
	        fileSizeString = df.format((double) fileS / 1073741824) + "G";  
	    }  
	    return fileSizeString;  
	} 
	
	/*
	 * 从文件中读取数据
	 */
	public static String readFile(String fileName) {
		// A missing file, an unreadable file and an empty file all return "", so callers cannot
		// tell them apart.
		File readFile = new File(fileName);

		String resultString = "";
		FileInputStream fileInputStream = null;

		if (readFile.exists()) {
			try {
				fileInputStream = new FileInputStream(readFile);
				int length = -1;
				byte[] buffer = new byte[1024];
				// decode once at the end so multi-byte characters are not split across reads
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((length = fileInputStream.read(buffer)) != -1) {
					bytes.write(buffer, 0, length);
				}
				// EncodingUtils decodes the collected bytes as UTF-8 in one pass after the whole
				// file is read.
				resultString = EncodingUtils.getString(bytes.toByteArray(),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				resultString = "";
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
						LogDebugger.error(TAG, "get " + e.toString());
					}
				}
			}
		}
		return resultString;
	}

	/*
	 * 将数据写入到文件中
	 */
	public static boolean writerFile(String fileName, String content) {
		// Null content writes nothing and still returns true. FileWriter uses the platform default
		// charset and overwrites any existing file.
		boolean result = true;
		if (content != null) {
			FileWriter writer = null;
			try {
				File file = new File(fileName);
				file.getParentFile().mkdirs();
				writer = new FileWriter(file);
				writer.write(content);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						// A failure while closing also makes the result false, since buffered text
						// may not have reached the file.
						result = false;
						LogDebugger.error(TAG, "put " + e.toString());
					}
				}
			}
		}
		return result;
	}

}
