/*
 * Writes streamed data to files under MyApplication.ZIP_PATH. Paths join that root, a subdirectory
 * name and a file name, with a separator added only before the file name. write2SDFromInput
 * creates the subdirectory and file, copies the stream in and deletes a partly written file when
 * anything fails.
 */
package com.ixtato.paike.util;

import com.ixtato.paike.service.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadFileUtils {
	private String SDCardRoot;

	public DownloadFileUtils() {
		SDCardRoot = MyApplication.ZIP_PATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createFileInSDCard(String fileName, String unzipPath) throws IOException {
		// No separator goes before unzipPath: root "/a/", unzipPath "b" and fileName "c.zip" give
		// "/a/b/c.zip".
		File file = new File(SDCardRoot + unzipPath + File.separator + fileName);
		// The result is ignored, so an existing file is reused, and FileOutputStream then
		// truncates it.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dirName) throws IOException {
		File dir = new File(SDCardRoot + dirName);
		// mkdir makes only the last path level, and its result is ignored, so an existing
		// directory is fine.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName, String unzipPath) {
		File file = new File(SDCardRoot + unzipPath + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String unzipPath, InputStream input) {
		// Returns null if the file could not be created or fully written.
		// The input stream stays open for the caller to close.
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(unzipPath);
			// 创建文件
			file = createFileInSDCard(path, unzipPath);
			// 对文件进行写数据
			output = new FileOutputStream(file);
			// 缓冲区
			byte buffer[] = new byte[4 * 1024];
			int temp = 0;
			// Copies 4 KB at a time until read returns -1 at end of stream.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			// 刷新缓冲区
			output.flush();
		} catch (Exception e) {
			System.out.println("写数据异常：" + e);
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				// If the failure came before the stream was opened, output is null, and the
				// NullPointerException from close is caught and printed here.
				output.close();
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
		return file;
	}

}
