/*
 * Launch screen that unpacks two zip archives bundled as assets before moving on to
 * WelcomeActivity. One archive goes into the app's private data directory and the other onto
 * external storage. A preference flag records a finished unpack, so later launches skip straight
 * ahead. The unpack runs on a worker thread behind a non-cancelable progress dialog, and mHandler
 * writes the flag and leaves once that thread is done.
 */
package com.sybetec.nekobachi_cn.m0.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartActivity extends Activity {
	
	/**
	 * Name of the private SharedPreferences file; key below is the boolean flag inside it that
	 * marks a finished unpack.
	 */
	private String fileName = "ccdata";
	private String key = "state";
	
	private ProgressDialog progressDialog;
	private String noticeTitle = "游戏提示";
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";
	
	
	private boolean once = false;
	/** Set when copyfile catches an error, so the flag stays unset and the next run unpacks again. */
	private boolean unpackFailed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When neither archive ships in the assets root there is nothing to unpack, so the
			// flag is not consulted. An IOException here falls through to the normal flag check.
			String[] assets = getAssets().list("");
			List<String> assetList = Arrays.asList(assets);
			boolean cc = assetList.contains(assetsData);
			boolean obb = assetList.contains(assetsObb);
			if(!cc & !obb){
				startWelcome();	
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		SharedPreferences preferences = getSharedPreferences(fileName  , Context.MODE_PRIVATE); //私有数据
        once =  preferences.getBoolean(key, false);//取得相应的值，如果没有该值，说明还未写入
		if(once){
			startWelcome();	
		}else{

			progressDialog = new ProgressDialog(this); 
			progressDialog.setProgress(0); 
			progressDialog.setProgress(1); 
			progressDialog.setTitle(noticeTitle);
			progressDialog.setMessage(noticeMsg); 
			progressDialog.setCancelable(false); 
			progressDialog.show();

			// The thread posts its empty Message only after both archives have been processed,
			// whether or not either one failed.
			new Thread() {
				@Override
				public void run() {
					super.run();
					//耗时操作
					ccplaydata();
					Message msg = new Message();
					mHandler.sendMessage(msg);					
				}
			}.start();
		}
		
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stays false when copyfile caught an error, so a failed unpack is tried again next run.
			SharedPreferences preferences = getSharedPreferences(fileName  , Context.MODE_PRIVATE); //私有数据
			preferences.edit().putBoolean(key, !unpackFailed).commit();//执行写入操作
			startWelcome();	
		}
	};
	
	private void startWelcome(){
		Intent intent = new Intent(this,WelcomeActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 关键字的意义：
	 * da对应/data/data目录
	 * sd是sd根目录
	 * pack是当前APP的包名
	 */
	private String da = "$$Da";
	private String sd = "$$Sd";
	private String pack = "$$pack";
	
	private String assetsData = "data.cfbe";
	private String assetsObb = "obb.cfbe";
	
	/**
	 * Expands the tokens into real paths. For example, "$$Da/$$pack/" becomes "/data/data/" plus
	 * the package name plus "/", and "$$Sd/" becomes the external storage root plus "/".
	 */
	public String getPath(String path){
		String realPath = path.replace(da, "/data/data");
		realPath = realPath.replace(sd, Environment.getExternalStorageDirectory().toString());
		realPath= realPath.replace(pack, getPackageName());
		return realPath;
	}
	
	
	private void ccplaydata(){
		// copyfile catches its own errors, so the second archive is still unpacked when the first
		// fails.
		copyfile(da+"/"+pack+"/",assetsData);
		copyfile(sd+"/",assetsObb);
	}
	
	/**
	 * outpath must end with a separator because entry names are appended to it directly.
	 */
	private void copyfile(String outpath,String source){
		
		AssetManager assetManager = getAssets();
		//声明解压路径
		final String outPutFilePath = getPath(outpath);
		//创建存放解压文件的文件夹目录
		File outPutDirFile = new File(outPutFilePath);
		if(!outPutDirFile.exists()){
			outPutDirFile.mkdirs();
		}
		try {
			InputStream  assetStream = assetManager.open(source);
			ZipInputStream zipInputStream = new ZipInputStream(assetStream);
			//遍历zip包中的所有文件，并逐个解压
			try {
			for (ZipEntry zipEntry = zipInputStream.getNextEntry();zipEntry!=null; zipEntry = zipInputStream.getNextEntry()) {
					File file = new File(outPutFilePath+zipEntry.getName());
					// Entries already on disk are skipped, not overwritten. A file is written under
					// ".part" and renamed when whole, so one cut off is written again next time.
					if(!file.exists()){//文件是否已经存在
						if(zipEntry.isDirectory()){
							//对目录进行处理，Unzip folder
							file.mkdirs();
						}else{
							//对文件进行处理
							final int BUFFER_SIZE=2048;
							byte data[]=new byte[BUFFER_SIZE];
							File parentFile = new File(file.getParent());
							if(!parentFile.exists()){//判断父目录是否存在
								parentFile.mkdirs();
							}
							// A .part file left by an interrupted run is truncated and rewritten,
							// since FileOutputStream opens it anew.
							File part = new File(file.getPath()+".part");
							BufferedOutputStream dest=new BufferedOutputStream(new FileOutputStream(part),BUFFER_SIZE);
							int count;
							while ((count=zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
						     dest.write(data, 0, count);
							}
							dest.flush();
							dest.close(); 
							part.renameTo(file);
						}
					}
					
				}
				zipInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				unpackFailed = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			unpackFailed = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity when startWelcome finishes
		// it.
		if(progressDialog!= null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	

}
