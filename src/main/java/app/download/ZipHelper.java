/*
 * Zips one file, or a whole directory tree, into a single archive. zipToFile sets zipStream and
 * basePath, then recurses through addEntries, so addEntries depends on that state. Entry names
 * keep the input's own name: for input /a/b, file /a/b/c.txt is stored as "b/c.txt". On failure
 * the stream is closed and false returned.
 */
package app.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
	private ZipOutputStream zipStream;
	private String basePath;
	
	public boolean zipToFile(File file, String zipFile) {
		try {
			if(!file.exists())
				return false;
			File zip = new File(zipFile);
			zip.getParentFile().mkdirs();
			zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
			if(zipStream == null)
				return false;
			
			basePath = file.getParent();
			addEntries(file);
			zipStream.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			try {
				if(zipStream != null)
					zipStream.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
		return false;
	}
	
	public void addEntries(File file) throws IOException {
		if(file.isDirectory()) {
			File[] children = file.listFiles();
			for(File child : children) {
				addEntries(child);
			}
		}else {
			String absPath = file.getAbsolutePath();
			try {
				// Strips the parent path and its separator, then copies the file byte by byte.
				zipStream.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(basePath.length() + 1)));
				FileInputStream input = new FileInputStream(file);
				int b;
				while((b = input.read()) != -1) {
					zipStream.write(b);
				}
				input.close();				
			} catch (IOException e) {
					e.printStackTrace();			
					throw e;
			}
		}
	}
	
	
	public static void zipInBackground(File file, String zipFile) {
		// ZipTask does the zipping on its own thread; this method returns at once.
		ZipTask task = new ZipTask(file, zipFile);
		task.start();
	}

}
