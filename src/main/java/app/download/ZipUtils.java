/*
 * Measures and extracts zip archives, either from a file path or from an app asset. getZipSize and
 * getAssetZipSize add up uncompressed entry sizes. unzipFile and unzipAsset write entries under a
 * target folder, creating directories with ensureDir and skipping any entry whose resolved path
 * leaves that folder, as judged by isInsideDir. Files already present are not overwritten. The
 * extractors return true after the last entry, and false when the folder is null or an exception
 * occurs.
 */
package app.download;

import android.content.res.AssetManager;

import com.DORLAVIO.biaori.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * 返回ZIP文件中已解压后的大小
	 * **/
	public static long getZipSize(String path) {
		// Directory entries are skipped. Files of 100 and 250 bytes give 350. Any exception, such
		// as a missing or unreadable file, gives -1.
		long zipSize = 0;
		try {
			// Entry names in file archives are decoded as GBK.
			ZipFile zip = new ZipFile(new File(path), Charset.forName("GBK"));
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				zipSize += entry.getSize();
			}
			zip.close();
		} catch (Exception e) {
			zipSize = -1;
			e.printStackTrace();
		}
		return zipSize;
	}

	/**
	 * A failure to open the asset is thrown to the caller. Failures while reading entries instead
	 * give -1.
	 */
	public static long getAssetZipSize(String path) throws IOException {
		AssetManager am = MyApplication.getInstance().getAssets();
		InputStream is = am.open(path);
		ZipInputStream zipInputStream = new ZipInputStream(is);
		long zipSize = 0;
		try {
			ZipEntry zip = zipInputStream.getNextEntry();
			while (zip != null) {
				if (!zip.isDirectory())
					zipSize += zip.getSize();
				zip = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
		} catch (Exception e) {
			zipSize = -1;
			e.printStackTrace();
		}
		return zipSize;
	}

	/**
	 * 把ZIP包中的内容解压到指定路径
	 * 
	 * @param srcFileString
	 *            zip源文件
	 * @param folderPath
	 *            解压后的目标文件夹
	 * **/
	public static boolean unzipFile(String srcFileString, String folderPath) 

	{
		InputStream is = null;
		OutputStream os = null;
		ZipFile zip = null;
		Logger.log("zipFile2SDCard..path" + srcFileString);
		Logger.log("zipFile2SDCard..dir" + folderPath);
		// A null folder returns false without opening the archive.
		if (folderPath != null) {
			try {
				ensureDir(folderPath);
				zip = new ZipFile(new File(srcFileString), Charset.forName("GBK"));

				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String entryName = entry.getName();
					if (entry.isDirectory()) {
						String dirPath = folderPath + File.separator + entryName;
						// A directory entry is created only when it resolves inside folderPath.
						// Otherwise it is ignored without stopping extraction.
						if (isInsideDir(folderPath, dirPath))
							ensureDir(dirPath);
					} else if (isInsideDir(folderPath, folderPath
							+ File.separator + entryName)) {
						// Finds the entry's parent path. For "img/a/b.png", m is 5 and "img/a" is
						// created. Names without a separator, or starting with one, create no
						// parent.
						int m = entryName.lastIndexOf(File.separator);
						if (m <= 0) {
							m = 0;
						}
						if (m > 0) {
							String subDir = entryName.substring(0, m);
							ensureDir(folderPath + File.separator + subDir);
						}
						String destPath = folderPath + File.separator
								+ entryName;
						File destFile = new File(destPath);
						// An existing file is left unchanged, so extracting the same archive again
						// only adds missing files.
						if (destFile.exists()) {
							// 若文件存在，则跳过
							continue;
						}
						is = new BufferedInputStream(zip.getInputStream(entry));
						// Output is buffered in 8 KB blocks.
						int bufferLength = 1024 * 8;
						os = new BufferedOutputStream(new FileOutputStream(
								destPath), bufferLength);
						FileUtils.copy(is, os);
						os.flush();
						os.close();
						is.close();
					}
				}
				zip.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes whatever the last iteration left open, including after an exception.
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
					if (zip != null)
						zip.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean unzipAsset(String asset, String folderPath) {
		InputStream is = null;
		OutputStream os = null;
		ZipInputStream zipInputStream = null;
		if (folderPath != null) {
			ensureDir(folderPath);
			try {
				AssetManager am = MyApplication.getInstance().getAssets();
				InputStream inputStream = am.open(asset);
				zipInputStream = new ZipInputStream(inputStream);
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				while (zipEntry != null) {
					String entryName = zipEntry.getName();
					if (zipEntry.isDirectory()) {
						String dirPath = folderPath + File.separator + entryName;
						if (isInsideDir(folderPath, dirPath))
							ensureDir(dirPath);
					} else if (isInsideDir(folderPath, folderPath
							+ File.separator + entryName)) {
						int m = entryName.lastIndexOf(File.separator);
						if (m <= 0) {
							m = 0;
						}
						if (m > 0) {
							String subDir = entryName.substring(0, m);
							ensureDir(folderPath + File.separator + subDir);
						}
						String destPath = folderPath + File.separator
								+ entryName;
						File destFile = new File(destPath);
						if (!destFile.exists()) {
							// 若文件存在，则跳过
							is = new BufferedInputStream(zipInputStream);
							int bufferLength = 1024 * 8;
							os = new BufferedOutputStream(new FileOutputStream(
									destPath), bufferLength);
							FileUtils.copy(is, os);
							os.flush();
							os.close();
						}
					}
					// Moves to the next entry. This also skips any unread data of an entry that
					// was not extracted.
					zipEntry = zipInputStream.getNextEntry();
				}
				if (zipInputStream != null)
					zipInputStream.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
					if (zipInputStream != null)
						zipInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so an entry like "../x" resolves outside
	 * and returns false. The trailing separator on the prefix keeps a base of "/out" from
	 * accepting "/out2".
	 */
	private static boolean isInsideDir(String folderPath, String path)
			throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns true only when it created the directory. It returns false when the directory already
	 * existed or creation failed, and the callers ignore this result.
	 */
	private static boolean ensureDir(String path) {
		boolean result = false;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				result = dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
