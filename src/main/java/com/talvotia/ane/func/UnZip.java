/*
 * Extracts a zip archive into an output directory and reports the result to ActionScript with
 * status events. The archive is either a filesystem file or an app asset. call reads the output
 * path, the source path and an assets flag, and sends an info event. It then runs unZip, which
 * deletes the source archive afterwards, or unZipAssets. Both extractors skip any entry whose
 * canonical path falls outside the output root. Errors reach ActionScript as status events, and
 * call always returns null.
 */
package com.talvotia.ane.func;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class UnZip implements FREFunction {

	private static FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		try {

			// Argument order: [0] is the output directory, [1] is the archive path or asset name,
			// and [2] is true when the archive is an asset.
			String outfilepath =args[0].getAsString();

			String path = args[1].getAsString();
			boolean isFromAssets=args[2].getAsBool();

			_context.dispatchStatusEventAsync("输出目录:"+outfilepath,"源目录："+path+"是否来自应用内"+isFromAssets);
			if(isFromAssets==false){
				File dest = new File(outfilepath);
				// 判断文件夹是否存在,如果不存在就创建，否则不创建
				if (!dest.exists()) {

					dest.mkdirs();
				}

				unZip(path, outfilepath);
				// The source archive is removed afterwards. A failed extraction throws out of unZip,
				// so the archive is kept and the error is reported below.
				delectFile(path);
			}
			else
			{
				unZipAssets(context.getActivity(),path,outfilepath);
			}
			_context.dispatchStatusEventAsync("unZipComplete", "");

		} catch (Exception e) {
			_context.dispatchStatusEventAsync("出错了", "出错了");
			return null;
		}

		return null;
	}

	public static void unZipAssets(Context context, String filename,
			String descFileNames) throws IOException, JSONException {
		File file = new File(descFileNames);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The trailing separator keeps the prefix check exact. With a root of /out, a target like
		// /out2/x would otherwise pass startsWith.
		String outputRoot = file.getCanonicalPath() + File.separator;
		Log.d("uzip", String.valueOf(0));
		InputStream is = context.getAssets().open(filename);
		Log.d("uzip", String.valueOf(1));
		ZipInputStream zin = new ZipInputStream(is);
		is.available();
		Log.d("uzip", String.valueOf(2));
		ZipEntry ze = zin.getNextEntry();
		Log.d("uzip", String.valueOf(3));
		// One 1 MiB buffer is reused for every entry in the archive.
		byte[] buffer = new byte[1024 * 1024];
		int count = 0;
		while (ze != null) {
			file = new File(descFileNames + File.separator
					+ ze.getName());
			// 跳过会写到输出目录之外的条目
			if (!file.getCanonicalPath().startsWith(outputRoot)) {
				ze = zin.getNextEntry();
				continue;
			}
			if (!ze.isDirectory()) {
				// Parent directories are made here, as a nested file may come without a directory
				// entry before it.
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fout = new FileOutputStream(file);
				while ((count = zin.read(buffer)) > 0) {
					fout.write(buffer, 0, count);
				}
				fout.flush();
				fout.close();

			} else {
				// mkdir creates a single level only; missing parents are made later by file
				// entries through getParentFile().mkdirs().
				file.mkdir();
			}

			ze = zin.getNextEntry();

		}
		Log.d("uzip", String.valueOf(4));
		zin.close();
	}

	private void delectFile(String path) {
		File file = new File(path);
		// The boolean result of delete is ignored, so a source that cannot be removed is not
		// reported.
		file.delete();
	}

	// 解压ZIP
	public void unZip(String zippath, String outfilepath) throws IOException {
		try {
			FileInputStream fis = new FileInputStream(zippath);
			ZipInputStream zip = new ZipInputStream(fis);
			// Computed once per archive and compared against each entry's canonical path, so a
			// name such as ../x resolves outside the root and is skipped.
			String outputRoot = new File(outfilepath).getCanonicalPath() + File.separator;

			ZipEntry entry = null;
			byte[] buf;

			String name;
			while ((entry = zip.getNextEntry()) != null) {

				if (entry.isDirectory()) {
					// 是文件夹则创建
					name = entry.getName();
					File f = new File(outfilepath + File.separator + name);
					if (!f.getCanonicalPath().startsWith(outputRoot)) {
						continue;
					}
					if (!f.exists()) {
						f.mkdirs();
					}
					continue;
				}

				// 不是文件夹就写入文件
				buf = new byte[1024];
				File f = new File(outfilepath + File.separator
						+ entry.getName());
				// 跳过会写到输出目录之外的条目
				if (!f.getCanonicalPath().startsWith(outputRoot)) {
					continue;
				}
				// Parents are created, as a file entry may come before its directory entry or
				// without one.
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				int num;
				// read returns -1 at the end of the current entry, not the whole archive, so this
				// loop copies exactly one entry.
				while ((num = zip.read(buf, 0, buf.length)) != -1) { // num代表的是读取到的buf的长度
					out.write(buf, 0, num);
				}
				out.flush();
				out.close();
			}

			zip.close();

		} catch (Exception e) {

			// The payload carries no path. Because the exception is rethrown, ActionScript
			// receives this event and then call's own error event as well.
			_context.dispatchStatusEventAsync("解压失败", "zippath=" );
			e.printStackTrace();
			throw e;
		}
	}

}
