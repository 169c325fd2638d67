/*
 * Finds which Android process the code runs in, and copies library files from the app's assets
 * into private storage. SecurityDataCenter calls isMainProcess to choose between its in-memory
 * camera list and a content provider query. initLejiaLibs works on its own thread and reports
 * completion only through the callback.
 */
package com.quavarel.mobile.sdk.security;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class LejiaCameraHelper {

	/**
	 * Walks the running processes and returns the name of the entry whose pid matches this
	 * process's pid. If nothing matches, it returns an empty string.
	 */
	public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == android.os.Process.myPid()) {
                return appProcess.processName;
            }
        }
        return "";		
	}
	
	/**
	 * Gives true only when the process name is exactly the package name. A secondary process gets
	 * a different name and so returns false.
	 */
	public static boolean isMainProcess(Context context) {
		return context.getPackageName().equals(getProcessName(context)) ? true : false;
    }
	
	/**
	 * Returns at once, because the copying happens on a new thread. The callback runs on that
	 * worker thread after every file has been processed. Any exception prints its stack trace and
	 * skips the callback.
	 */
	public static void initLejiaLibs(final Context context, final Runnable callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
            	try {
            		String libFileNames[] = context.getAssets().list("LejiaLibs");
            		// Resolves to a directory named LejiaLibs inside the app's private files area.
            		// It is created if absent.
            		File libBaseDir = context.getFileStreamPath("LejiaLibs");
            		if(libBaseDir.exists() == false) {
            			libBaseDir.mkdirs();
            		}
            		for(String libFileName : libFileNames) {
            			File libFile = new File(libBaseDir.getAbsolutePath()+"/"+libFileName);
            			AssetFileDescriptor assetFDescriptor = context.getAssets().openFd("LejiaLibs/"+libFileName);
            			long assetLen = assetFDescriptor.getLength();
            			// Copies only when the target is missing or shorter than the asset. For
            			// example, a 2048-byte asset replaces a 1024-byte file but skips a
            			// 2048-byte one, whatever its content.
            			if(libFile.exists() == false || libFile.length() < assetLen) {
	            			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(libFile));
	            			BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("LejiaLibs/"+libFileName));
	            			byte[] buffer = new byte[1024];
	            			int len = 0;
	            			// Writes only the len bytes just read, since the last read may fill
	            			// less than the 1024-byte buffer.
	            			while((len = bis.read(buffer)) != -1) {
	            				bos.write(buffer, 0, len);
	            			}
	            			bos.flush();
	            			bis.close();
	            			bos.close();
            			}
            		}
            		callback.run();
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
        };		
        thread.start();
	}	
}
