/*
 * Copies a file or a whole directory tree from the app's assets to a filesystem path and reports
 * progress to ActionScript through status events. call first echoes its arguments as "copy"
 * events, then runs the recursive copyFilesFassets. Any file that fails clears isCopyOk and sends
 * "copyFailed", so "copyComplete" is sent only when every file copied.
 */
package com.talvotia.ane.func;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyTo implements FREFunction {

	private static FREContext _context;
	/**
	 * This flag is reset to true before each copy, and a failure at any depth of the recursion
	 * sets it to false.
	 */
	private Boolean isCopyOk;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		try {
			_context.dispatchStatusEventAsync("copy", "");
			
			
			String oldPath = args[0].getAsString();
			_context.dispatchStatusEventAsync("copy", oldPath);
			String newPath =  args[1].getAsString();
			_context.dispatchStatusEventAsync("copy", newPath);
			isCopyOk=true;
			copyFilesFassets(context.getActivity(), oldPath, newPath);
			if(isCopyOk)
			{
				_context.dispatchStatusEventAsync("copyComplete", "copyComplete");
			}
		} catch (Exception e) {
			_context.dispatchStatusEventAsync("copyFailed", "出错了");
		}
		return null;
	}

	public void copyFilesFassets(Context context, String oldPath, String newPath) {
		try {
			String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
			// AssetManager.list returns an empty array for a plain file, so zero names is taken to
			// mean the path is a file.
			if (fileNames.length > 0) {// 如果是目录
				File file = new File(newPath);
				file.mkdirs();// 如果文件夹不存在，则递归
				for (String fileName : fileNames) {
					copyFilesFassets(context, oldPath + "/" + fileName, newPath
							+ "/" + fileName);
				}
			} else {// 如果是文件
				InputStream is = context.getAssets().open(oldPath);
				// Example: a newPath of /data/x/a.txt gives /data/x as the parent. A newPath with
				// no slash makes lastIndexOf return -1, substring then throws, and the catch
				// reports copyFailed.
				String tempNewPath=newPath.substring(0,newPath.lastIndexOf("/"));
				File tempfile= new File(tempNewPath);
				if(!tempfile.exists()){
					tempfile.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(newPath));
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
																// buffer字节
					fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				fos.flush();// 刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is handled at this level, so the parent loop goes on to the next
			// sibling while isCopyOk stays false for the rest of the run.
			isCopyOk=false;
			_context.dispatchStatusEventAsync("copyFailed", "copyFailed");
		}
	}

}
