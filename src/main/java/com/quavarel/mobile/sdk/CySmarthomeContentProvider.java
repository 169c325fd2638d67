/*
 * Exposes scene data through a ContentProvider as a one-row, one-column JSON cursor, and accepts
 * camera insert and delete requests. The authority comes from the package name, and URI pattern 1
 * is a single item while pattern 2 is a collection. The static helpers deleteData and queryData
 * set up the authority themselves when onCreate has not run in the calling process. They build
 * URIs against the patterns, and queryData parses the JSON cell back into Scene objects.
 */
package com.quavarel.mobile.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.scene.ServiceBiz;
import com.quavarel.mobile.sdk.security.LejiaCamera;
import com.quavarel.mobile.sdk.security.LejiaCameraHelper;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CySmarthomeContentProvider extends ContentProvider {

	/**
	 * Shared static state, null until onCreate or one of the helpers runs initAuthority.
	 */
	private static String authority;
	private static final UriMatcher uriMatcher;
	
	static{
		// The matcher knows no patterns until initAuthority adds them. initAuthority can run more
		// than once, from onCreate and a helper, and adds the same patterns each time.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}
	
	@Override
	public boolean onCreate() {
		initAuthority(getContext());
		Log.w("CySmarthomeContentProvider","onCreate AUTHORITY: " + authority);
		return true;
	}
	
	private static void initAuthority(Context context) {
		// For a package "com.example.app" the authority becomes
		// "com.example.app.CySmarthomeContentProvider".
		authority = context.getPackageName() + ".CySmarthomeContentProvider";
		// The # matches a numeric last segment, read later with ContentUris.parseId.
		uriMatcher.addURI(authority, "CySmarthomeData/#",1);
		uriMatcher.addURI(authority, "CySmarthomeDatas/#",2);
	}
	
	public static int deleteData(Context context, long lejiaCameraId,String where,String... selectionArgs){
		if(authority == null){
			initAuthority(context);
		}
		
		try{
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/CySmarthomeData"), lejiaCameraId);
			
			return context.getContentResolver().delete(uri, where, selectionArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static Object queryData(Context context, long type) {
		
		if(authority == null){
			initAuthority(context);
		}
		
		try {
			
			// Appends type to the collection path. Only type 1 gets a row from query(), and only
			// type 1 is parsed here, so any other type returns null.
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/CySmarthomeDatas"), type);
			
			Log.w("CySmarthomeContentProvider","queryData uri: " + uri.toString());
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

			if (cursor.moveToFirst()) {
				
				// "data" is the single column that query() creates.
				int index = cursor.getColumnIndex("data");
				
				if(type == 1L){
					// 取得场景数据
					String scenesString = cursor.getString(index);
					JSONArray scenesJsonArray = new JSONArray(scenesString);
					int size = scenesJsonArray.length();
					List<Scene> scenes = new ArrayList<Scene>();
					for(int i = 0; i < size ; i++){
						JSONObject sceneJson = scenesJsonArray.getJSONObject(i);
						// Each element is parsed through Service.parseSerializableJson and cast to
						// Scene. Null results are skipped.
						Scene scene = (Scene) Service.parseSerializableJson(sceneJson.toString());
						if(scene != null){
							Log.w("CySmarthomeContentProvider","queryData scene: " + scene);
							scenes.add(scene);
						}
					}
					
					return scenes;
				}
			}
		} catch (Exception e) {  
			e.printStackTrace();
		} 
		
		return null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.w("CySmarthomeContentProvider","query()");
		// The cursor always has the single "data" column. It gets a row only for pattern 2 with id
		// 1, so every other URI returns an empty cursor.
		String[] columnNames = { "data" };
		MatrixCursor matrixCursor = new MatrixCursor(columnNames);
		switch (uriMatcher.match(uri)) {
		case 2:
			Log.w("CySmarthomeContentProvider","开始查询场景数据...");
			long id = ContentUris.parseId(uri);
			if (id == 1L) {

				// Refreshes from the server first. Only Scene instances are kept, and the data
				// center is updated only on success.
				HttpResult sceneResult = ServiceBiz.getServiceList("1", "");
				if(sceneResult.isSuccess()){
					List<Scene> scenes = new ArrayList<Scene>();
					for (Service service : (List<Service>)sceneResult.data) {
						if(service instanceof Scene){
							scenes.add((Scene)service);
						}
					}
					SceneDataCenter.updateScenes(scenes);
				}
				
				// Reads the data center whether or not the refresh succeeded, so a failed request
				// still returns the cached scenes.
				List<Scene> scenes = SceneDataCenter.getScenes();
				JSONArray scenesJsonArray = new JSONArray();
				Scene scene;
				int size = scenes.size();
				for (int i = 0; i < size; i++) {
					scene = scenes.get(i);
					// Each scene is serialized, and the whole array becomes the one string cell.
					scenesJsonArray.put(scene.toSerializableJson());
				}
				// Json格式化数组
				String data = scenesJsonArray.toString();
				matrixCursor.addRow(new String[] { data });
			}
			break;

		case 1:
			// The id is parsed but not used, so pattern 1 yields an empty cursor.
			ContentUris.parseId(uri);
			break;
		}
		return matrixCursor;
	} 

	@Override
	public String getType(Uri uri) {
		// Any URI matching neither pattern throws IllegalArgumentException.
		if(uriMatcher.match(uri)==1){
			return  "vnd.android.cursor.item/CySmarthomeData";
		}else if(uriMatcher.match(uri)==2){
			return  "vnd.android.cursor.dir/CySmarthomeDatas";
		}else{
			throw new IllegalArgumentException("Unknow URI :" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Acts only on pattern 1 with id 3, building the camera from four string values. It always
		// returns null.
		if(uriMatcher.match(uri)==1){
			long deviceType = ContentUris.parseId(uri);
			if (deviceType == 3L) {
				SecurityDataCenter.addLejiaCameraInfo(new LejiaCamera(values.getAsString("cameraID"),values.getAsString("devName"),values.getAsString("userName"),values.getAsString("password")));
			}
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if(uriMatcher.match(uri)==1){
			long deviceType = ContentUris.parseId(uri);
			if (deviceType == 5L) {
				// Needs pattern 1 with id 5, a first selection argument holding the camera id, the
				// main process, and a successful server delete. Only then does it return -1. Every
				// other case returns 0.
				if(selectionArgs!=null && selectionArgs.length>0 && LejiaCameraHelper.isMainProcess(getContext())&&SecurityBiz.delLejiaCamera(selectionArgs[0]).isSuccess())
					return -1;
			}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Updates are not handled, and 0 is returned for every URI.
		return 0;
	}
}
