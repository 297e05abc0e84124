/*
 * Checks a server for a newer app version, asks the user, downloads the new APK over HTTP into the
 * app's external downloads folder, checks that it is signed like the installed app, and then
 * starts the system installer. checkNewVersion records the installed version name, and
 * getVersionOnServer compares the server's first entry against it with VersionListInfo.isGreater;
 * the dialog's update button then calls download. download shows a full-screen progress popup and
 * runs a downloadFile task, whose background loop shares progressNum with the Handler that moves
 * the bar and, on success, installs the file and finishes the Activity. A separate group of
 * methods opens, queries and closes an FTP connection held in ftpClient.
 */
package com.ixtato.paike.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.engine.OnLoadDownListener;
import com.ixtato.paike.entity.VersionListInfo;
import com.ixtato.paike.entity.VersionListInfoResponse;
import com.ixtato.paike.service.Common;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ApkUpdate {

    private Dialog dialog;
    /**
     * Byte count from the response's Content-Length; it is zero or negative when the length is
     * unknown, and then progress is not computed.
     */
    private int TotalLength = 0;
    private Activity mContext;
    private String apkUrl;
    InputStream is;
    private FileOutputStream fileout;
    private ProgressBar pBar;
    /**
     * Message codes for the handler: DOWN_UPDATE refreshes the bar and DOWNLOAD_FINISH starts
     * installation.
     */
    private final int DOWN_UPDATE = 0;
    private final int DOWNLOAD_FINISH = 1;
    /**
     * Percentage from 0 to 100, written by the download thread and read by the handler.
     */
    private int progressNum = 0;
    /**
     * The running task, kept so that isCancle and the popup's cancel button can stop it.
     */
    private downloadFile download;
    
    private PopupWindow mPopupWindow;
    
	// FTP 相关参数
    /**存放远程服务器上的文件名。如aa.avi*/
    private String remoteFileName = "CNTV_Paike.apk";
    /**存放远程服务器上文件的上级目录。如:/mnt/sdcard/*/
    private String remoteRootPath = Common.APK_ROUTE;
    /**存放本地服务器上的文件名。如aa.avi*/
    private String localFileName = "CNTV_Paike.apk" ;
    /**存放本地服务器上文件的上级目录。如:/mnt/sdcard/*/
    private String localRootPath = "";
    
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
	
    /**
     * Stays null when checkNewVersion has not run or Common.isFirstComein was true, and isGreater
     * then treats any non-blank server version as newer.
     */
    private String oldVersionName;
    
	/**
	 * Created lazily by connectServer and reset to null by closeServer; getFileSize expects it to
	 * be connected.
	 */
	private FTPClient ftpClient;
	public static String lEncodingGBK = "GBK";  
	public static String lEncodingUTF8 = "UTF-8";
	public static String lEncodingISO = "ISO-8859-1";

	public ApkUpdate(Activity mContext) {
    	this.mContext = mContext;
    	try {
			// The APK is saved in the app-specific external downloads directory; the trailing
			// slash lets localFileName be appended directly.
			localRootPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	    	String packageNames = info.packageName;
	    	String USER_INFO_SP = packageNames+"_USER_INFO_SP";
	    	sp = mContext.getSharedPreferences(USER_INFO_SP,
					Context.MODE_PRIVATE);
	    	edit = sp.edit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
    
    public void checkNewVersion(){
    	if(!Common.isFirstComein){
			localRootPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
	    	oldVersionName = getVerName(mContext);
		}
    }
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
   
	public void getVersionOnServer(String url){
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		// The server is asked for its version list with the single parameter method=version.
		ps.add(new BasicNameValuePair("method","version"));
		HttpUtils apkUpdateHttp = new HttpUtils();
		apkUpdateHttp.setHttp(mContext, url, ps, "", false);
		apkUpdateHttp.setOnLoadDownListener(new OnLoadDownListener() {
			
			@Override
			public void OnFinished(String result) {
				
				VersionListInfoResponse vlir = new Gson().fromJson(result, VersionListInfoResponse.class);
				
				// A code of "0" marks success; any other code shows the server's msg in a dialog.
				if (vlir.getCode().equals("0")) {
					
					List<VersionListInfo> centerLists = vlir.getResponse();
					
					if (centerLists.size()>0) {
						

						// Only the first entry is compared against the installed version.
						VersionListInfo versionListInfo = centerLists.get(0);
						
						if (VersionListInfo.isGreater(versionListInfo.getVersion(), oldVersionName)) {
							StringBuffer sb = new StringBuffer();  
							sb.append("发现新版本，是否更新？");  
							Dialog dialog = new AlertDialog.Builder(mContext)  
							.setTitle("版本更新")  
							.setMessage(sb.toString())  
							// 设置内容  
							.setPositiveButton("更新",  
							new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									download(true);
								}
							}).setNegativeButton("暂不更新",  
									new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog, int whichButton) {  
											dialog.dismiss();
									}  
								
							}).create();// 创建  
							// 显示对话框  
							dialog.show();  
							// Not cancelable, so the dialog closes only through one of its two
							// buttons.
							dialog.setCancelable(false);
						}
					}else{
						  
						// An empty list is reported to the user as having no data.
						DialogUtil.createDialog(mContext, null,15, "没有数据");
					}
					
				}else{
					DialogUtil.createDialog(mContext, null,15, vlir.getMsg());
				}
			}
			
			@Override
			public void OnError(String result) {
			}
		});
	}

	 /**
	  * Acts only while the popup is showing; cancel(true) also interrupts the download thread, and
	  * AsyncTask then calls onCancelled instead of onPostExecute, so the popup has to be dismissed
	  * here.
	  */
	 public void isCancle(){
	    	if(mPopupWindow != null && mPopupWindow.isShowing()){
	    		mPopupWindow.dismiss();
	    		download.cancel(true);
	    	}
	 }
    public void download(boolean type){
    	// A new task is created on each call, because an AsyncTask instance can execute only once.
    	download = new downloadFile();
		View view = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		TextView check_update_title = (TextView) view.findViewById(R.id.check_update_title);
		Button update_cancel = (Button) view.findViewById(R.id.update_cancel);
		Common.init();
		// The cancel button and version title are set when the popup or manual flag is on;
		// otherwise the force flag hides the button, and with none of the three set the layout's
		// defaults remain.
		boolean showCancel = Common.CHECK_UPDATE_POPUP;
		if (!showCancel) {
			Common.init();
			showCancel = Common.CHECK_UPDATE_MANUAL;
		}
		if(showCancel){
			update_cancel.setVisibility(View.VISIBLE);
			Common.init();
			check_update_title.setText("有新版本"+Common.checkUpdate.getBody().getVersion()+"，正在更新请稍候...");
		}else {
			Common.init();
			if (Common.CHECK_UPDATE_FORCE) {
				update_cancel.setVisibility(View.GONE);
				Common.init();
				check_update_title.setText("有新版本"+Common.checkUpdate.getBody().getVersion()+"，正在更新请稍候...");
			}
		}
		
		update_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				download.cancel(true);
			}
		});
		pBar = (ProgressBar) view.findViewById(R.id.progress);
		
		// pBar is already assigned and the popup is on screen before the task starts, so progress
		// always has a bar to update.
		mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		download.execute();
	}

    public class downloadFile extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.v("downLoadApk","开始下载");
			try {
				// Fetched from Common.APK_ROUTE, the same value used as the FTP remote path.
				apkUrl = Common.APK_ROUTE;
				HttpEntity entity = getEntity(mContext, apkUrl, null);
				is = entity.getContent();
				TotalLength = (int) entity.getContentLength();
				fileout = new FileOutputStream(new File(localRootPath+localFileName));
				byte buffer[] = new byte[1024];
				int c;
				int downloadCount = 0;
				
				// Copies in 1024-byte chunks and checks for cancellation before each write; a
				// cancelled run leaves the partial file on disk.
				while ((c = is.read(buffer)) != -1) {
					if(isCancelled()){
						return false;
					}
					fileout.write(buffer, 0, c);
					downloadCount += c;
					// Guards the division when the length is unknown; for example, 256000 of
					// 512000 bytes gives 256000/512000*100 = 50.
					if (TotalLength > 0) {
						progressNum = (int) ((float)downloadCount/TotalLength*100);
					}
					Message msg = Message.obtain();
					msg.what = DOWN_UPDATE;
					handler.sendMessage(msg);
					Log.v("downLoadApk","下载进度:"+progressNum);
					pBar.setProgress(progressNum);
				}
				fileout.close();
				File apkFile = new File(localRootPath+localFileName);
				// The file is checked only after it is closed; an APK that cannot be parsed, or
				// whose package or signatures differ from the installed app, is deleted and the
				// task reports failure.
				if (!hasInstalledSignature(apkFile.getPath())) {
					Log.v("downLoadApk","签名不一致");
					apkFile.delete();
					return false;
				}
			} catch (Exception e) {
				Log.v("downLoadApk","下载出错"+e.getLocalizedMessage());
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (fileout != null) fileout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.v("downLoadApk","下载完成");
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(isCancelled()){
				
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
			
			// Success hands control to the handler for installation; failure only dismisses the
			// popup.
			if(result){
				handler.sendEmptyMessage(DOWNLOAD_FINISH);
			} else {
				mPopupWindow.dismiss();
			}
		}
    	
    }
    
    private boolean hasInstalledSignature(String path) {
    	PackageManager pm = mContext.getPackageManager();
    	// Reads the downloaded archive's package name and signatures without installing it.
    	PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
    	if (archive == null || archive.signatures == null
    			|| !mContext.getPackageName().equals(archive.packageName)) {
    		return false;
    	}
    	try {
    		PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
    		// Arrays.equals compares the two signature arrays element by element, so both their
    		// count and their order must match.
    		return Arrays.equals(archive.signatures, installed.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    /**
     * Built without a Looper, so it delivers messages on the thread that constructs ApkUpdate;
     * returning false also lets Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new  Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_UPDATE:
                pBar.setProgress(progressNum);
                break;
            case DOWNLOAD_FINISH:
                // 安装文件
            	installMethod(mContext,localRootPath+localFileName);	
                // The Activity is finished right after the installer intent is started.
                mContext.finish();
                mPopupWindow.dismiss();
                break;
            default:
                break;
            }
			return false;
        }
    });
    
    /**
	 * 安装程序代码
	 */
	public static void installMethod(Context mContext,String filname) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filname)),
				"application/vnd.android.package-archive");

		// When external storage is not mounted, a bare file name is resolved inside the app's
		// private files directory through getFileStreamPath.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
			intent.setDataAndType(Uri.fromFile(new File(filname)),
					"application/vnd.android.package-archive");
		else {
			// 文件保存位置
			File filess = filname.contains(File.separator) ? new File(filname) : mContext.getFileStreamPath(filname);
			intent.setDataAndType(Uri.fromFile(new File(filess.getPath())),
					"application/vnd.android.package-archive");
			
		}
		mContext.startActivity(intent);
	}
    
	/**
	 * 连接到服务器
	 */
	public void connectServer() {
		try {
			// Builds the client and logs in only when none exists, so repeated calls reuse the
			// current connection.
			if (ftpClient == null) {
				ftpClient = new FTPClient();
				ftpClient.enterLocalPassiveMode();
				// Control commands use GBK, so non-ASCII file names on the server are sent and
				// read in that encoding.
				ftpClient.setControlEncoding(lEncodingGBK);
				FTPClientConfig conf = new FTPClientConfig();
				conf.setServerLanguageCode("zh");
				ftpClient.configure(conf);
				ftpClient.connect("https://ftp.example");
				if (!ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
					throw new IOException("FTP login failed");
				}
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a rejected login, disconnects and clears the client, so the
			// next call starts over.
			closeServer();
		}

	}

	/**
	 * 从服务器上关闭
	 */
	public void closeServer() {

		if (ftpClient != null) {
			try {
				// 退出FTP
				ftpClient.disconnect();

			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Cleared even if disconnect threw, so connectServer will build a fresh client.
			ftpClient = null;
		}
	}
	
	/**
	 * 获取文件大小
	 * @return 远程文件大小，未找到时为 0
	 */
	private int getFileSize() {
		int fileSize = 0;
		try {
			// Switches to the part of remoteRootPath before its last slash; for example,
			// /pub/app/x.apk becomes /pub/app.
			ftpClient.changeWorkingDirectory(remoteRootPath.substring(0, remoteRootPath.lastIndexOf("/")));
			FTPFile[] files = ftpClient.listFiles();

			for (FTPFile file : files) {
				String fileName = file.getName();
				
				int size = (int) file.getSize();
				// If several entries share the name, the last one listed wins; with no match the
				// size stays 0.
				if (fileName.equals(remoteFileName)) {
					fileSize = size;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileSize;
	}
	
	public HttpEntity getEntity(Context cxt,String url,List<NameValuePair> ps) throws IOException{
		//请求string
		HttpGet httpRequest = new HttpGet(url);
		//httpClient请求客户端,httpResponse请求响应
		try {
				DefaultHttpClient client = MyHttpClient.getInstance();
				
			HttpResponse httpResponse = client.execute(httpRequest);
			
			// Only HTTP 200 returns an entity; any other status returns null. The request uses the
			// shared client from MyHttpClient.getInstance.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return httpResponse.getEntity();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			return null;
	}
}
