/*
 * Runs file upload, stat, delete and download for Unity through the cloud storage SDKs and reports
 * each outcome to Unity3DCallback. Each remote operation first fetches a signature from the file
 * signing server, using the account fields stored by setAccount, and attaches it to an SDK task.
 * Upload and delete then confirm with the same server before reporting success. Most SDK callbacks
 * are moved onto the main thread through mMainHandler, where the shared progress dialog is hidden.
 * createUploadManager must run before upload, queryObject or deleteObject, and createDownloader
 * before download, because those methods dereference the objects they build.
 */
package com.velvenia.storage;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;
import com.tencent.upload.task.impl.ObjectDeleteTask;
import com.tencent.upload.task.impl.ObjectStatTask;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.UUIDGenerator;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileStorage {
	/**
	 * Built lazily by createUploadManager; the same instance submits upload tasks and also sends
	 * the stat and delete commands.
	 */
	public UploadManager fileUploadMgr = null;
	/**
	 * Persistence ids handed to the SDK constructors for the upload manager and the downloader
	 * respectively.
	 */
	public String persistenceId_upload = "sdofile_upload";
	public String persistenceId_download	="sdofile_download";

	
	/**
	 * Set by setAccount. accountid and roleid go into every server URL, while time and the session
	 * key are sent as the time and sign parameters of the confirm and delete requests.
	 */
	public String mAccountId = "";
	public int mAccountTime = 0;
	public String mSessionKey = "";
	public String mRoleId = "";
	
	/**
	 * Bound to the main looper, so posted Runnables, which touch the progress dialog and call back
	 * into Unity, run on the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * These hold only the most recent task of each kind; every new call overwrites them.
	 */
	FileUploadTask fileUploadTask = null;
	ObjectStatTask statTask = null;
	ObjectDeleteTask delTask = null;
	Downloader mDownloader = null;
	/**
	 * Maps a download URL to its listener so that cancelDownload can hand the same listener back
	 * to the downloader; entries are removed when a download succeeds, fails or is canceled.
	 */
	Map<String, Downloader.DownloadListener> downloadList = new HashMap<String, Downloader.DownloadListener>();
	
	/**
	 * Stays null until createProgressDialog runs; every show, hide or message call is skipped
	 * while it is null.
	 */
	ProgressDialog m_pDialog = null;
	/**
	 * Creates the manager only once; later calls keep the first instance even if Config.fileAppid
	 * has changed since.
	 */
	public void createUploadManager()
	{
		//创建上传的UploadManager
		if(fileUploadMgr == null)
		fileUploadMgr = new UploadManager(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid), Const.FileType.File, persistenceId_upload);
	}
	
	/**
	 * URL-encodes a query value as UTF-8. String.valueOf turns null into the text "null", so a
	 * null value is sent as that word. UTF-8 is always available on Java, so the catch fallback to
	 * raw text does not run in practice.
	 */
	private static String encodeParam(String value)
	{
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	public void setAccount(String accountId, int time, String sessionKey, String roleId)
	{
		mAccountId = accountId;
		mAccountTime = time ;
		mSessionKey = sessionKey;
		mRoleId = roleId;
	}
	
	/**
	 * Builds the object path inside the bucket from the type, a date folder and a file name. For
	 * example, type 1 with date "D" and uuId "U" gives "/video/D/U", and any type other than 0, 1
	 * or 2 gives "/other/D/U". The result always starts with a slash and never ends with one.
	 */
	public String GetDestPath(int fileType, String date, String uuId)
	{
		String fileId = "/"; // 目录一定要以Bucket名再加一层目录开始
		if (fileType == Config.file_video) {
			fileId += "video"; // 在此Bucket下创建一个video目录，将所有video资源放在该目录下
		} else if (fileType == Config.file_audio) {
			fileId += "audio"; // 在此Bucket下创建一个audio目录，将所有audio资源放在该目录下
		} else if (fileType == Config.file_photo) {
			fileId += "photo"; // 在此Bucket下创建一个photo目录，将所有photo资源放在该目录下
		} else {
			fileId += "other";
		}

		fileId += "/"; // 目录一定要以/结尾
		fileId += date; // 以日期作为目录名字
		fileId += "/"; // 目录一定要以/结尾
		fileId += uuId; // 将UUID作为文件名字

		return fileId;
	}
	
	/**
	 * Uploads in two asynchronous stages: the signing request returns a signature and a server
	 * date, then a FileUploadTask stores the file under GetDestPath(fileType, date, new UUID).
	 * Every failure here reports ERROR_FAIL with an empty id and url. Success is not reported
	 * directly but handed to doUploadSuccess for server confirmation. extraData comes back
	 * unchanged in every callback.
	 */
	public void upload(final int fileType, String filePath, final String extraData)
	{
		
		//获取上传签名
		GetSignTask getSignTask = new GetSignTask(Config.filesignUrl + "upload?accountid="+ encodeParam(mAccountId) + "&roleid=" + encodeParam(mRoleId), new GetSignTask.OnGetSignListener() {
			
			@Override
			public void onSign(String sign, String date) {
				//获取签名成功
				if(sign != null && !sign.isEmpty())
				{
					Log.i("TAG", "upload_sign获取成功！");
					Log.i("TAG", "上传日期！"+ "date:" + date);
					
					//使用UUID作为资源文件名字
					String uuId = UUIDGenerator.getUUID32();
					// 生成要上传的文件信息
					final String fileId = GetDestPath(fileType, date, uuId);
					Log.i("TAG", "文件目录:" + fileId);
					
					fileUploadTask = new FileUploadTask(Config.fileBucket, filePath, fileId, "" ,new IUploadTaskListener() {
		
						@Override
						public void onUploadStateChange(ITask.TaskState state) {
							Log.i("TAG", "上传状态: " + state.toString());
						}
		
						@Override
						public void onUploadProgress(final long totalSize,final long sendSize) {
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									// Multiplies before dividing so small ratios are not lost: 512
									// of 2048 bytes gives 51200 / 2048.0 = 25. Because the
									// division is in float, a totalSize of 0 does not throw.
									long nProgress = (long) (sendSize*100L / (totalSize * 1.0f));
									Log.i("TAG", "上传中: " + nProgress + "%");
								}
							});
							
						}
		
						@Override
						public void onUploadSucceed(final FileInfo result) {
							Log.i("TAG", "上传结果: 成功——url=" + result.url);
							final String fileUrl = result.url;
							// Confirmation and hiding the dialog run on the main thread; the final
							// Unity callback arrives later, from doUploadSuccess.
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									doUploadSuccess(fileId, fileUrl, extraData);
									hideProgressDialog();
								}
							});
							
							
						}
		
						@Override
						public void onUploadFailed(final int errorCode, final String errorMsg) {
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.i("TAG", "上传结果:失败! res:"+errorCode+" msg:"+errorMsg);
									Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
									hideProgressDialog();
								}
							});
						}
					});
					
					//设置上传签名
					fileUploadTask.setAuth(sign);
					//上传文件
					boolean ret = fileUploadMgr.upload(fileUploadTask);
		
					// A false return from the manager is reported immediately as ERROR_FAIL.
					if (!ret) {
						Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
						hideProgressDialog();
					}
				}
				else
				{
					Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
					
					
					Log.i("TAG", "upload_sign获取失败！");
					hideProgressDialog();
				}
				
			}
		});
		getSignTask.execute();
	}
	//上传成功
	public void doUploadSuccess(final String fileId, final String fileUrl, final String extraData)
	{
		// Tells the signing server the upload finished, sending the session fields, the path and
		// the url, all URL-encoded except time. errno 0 reports SUCCESS, 3 reports
		// ERROR_FAIL_DETECT and any other value reports ERROR_FAIL. An empty body, bad JSON or a
		// missing errno (getInt throws) also gives ERROR_FAIL. Unlike the failures in upload,
		// these calls carry the real fileId and url.
		String urlPost = Config.filesignUrl + "upload_success?"
				+ "accountid="+ encodeParam(mAccountId) + "&time=" + mAccountTime 
				+ "&sign=" + encodeParam(mSessionKey) + "&roleid=" + encodeParam(mRoleId)+ "&fileid=" + encodeParam(fileId) + "&url="+ encodeParam(fileUrl);
		HttpPost httpPost = new HttpPost(urlPost, new HttpPost.OnHttpPostListener() {
			
			@Override
			public void onResult(String result) {
				if (result != null && !result.isEmpty()) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int res = json.getInt("errno");
						//显示一条暂时打印
						Log.i("TAG", "data:"+json.toString());
						if(res == 0)
							{
							Unity3DCallback.uploadFile(ErrorCode.SUCCESS, fileId, fileUrl, extraData);
							}
						else if(res == 3)
							{
							Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL_DETECT, fileId, fileUrl, extraData);
							}
						else
							Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
					} catch (Exception e) {
						e.printStackTrace();	
						Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
					}				
				}
				else
				{
					Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
				}
			
			}
		});
		httpPost.execute();
	}
	
	
	/**
	 * Fetches a stat signature, sends an ObjectStatTask for fileId through the upload manager, and
	 * reports the file size to queryFile; every failure path reports ERROR_FAIL with empty
	 * content.
	 */
	public void queryObject(final String fileId, final String extraData)
	{
		//获取查询签名
		GetSignTask getSignTask = new GetSignTask(Config.filesignUrl + "stat?accountid="
				+ encodeParam(mAccountId) + "&roleid=" + encodeParam(mRoleId), new GetSignTask.OnGetSignListener() {
			
			@Override
			public void onSign(String sign, String date) {
				//获取签名成功
				if(sign != null && !sign.isEmpty())
				{
					Log.i("TAG", "stat_sign获取成功！");
					statTask = new ObjectStatTask(Const.FileType.File, Config.fileBucket, fileId, 1 ,new ObjectStatTask.IListener() {
						
						@Override
						public void onSuccess(ObjectStatTask.CmdTaskRsp result) {
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.i("TAG", "查询结果:成功!"+result.msg);
									Dentry dentry = result.inode;
									String info = "name:" + dentry.name;
									info += " sha:" + dentry.sha;
									info += " path:" + dentry.path;
									info += " type:" + dentry.type;
									info += " accessUrl:" + dentry.accessUrl;
									info += " attribute:" + dentry.attribute;
									info += " fileSize:" + dentry.fileSize;
									info += " fileLength:" + dentry.fileLength;
									info += " createTime:" + dentry.createTime;
									info += " modifyTime:" + dentry.modifyTime;
									Log.i("TAG", "-------:query:"+info);
					
									String content = "";
									try {
										// Size is sent in whole kilobytes, truncated: 3000 bytes
										// gives 2.93, stored as 2, so content becomes {"size":2}.
										// If building the JSON fails, content stays empty but
										// SUCCESS is still reported.
										int fileSize = (int) (dentry.fileSize / 1024.0);
										JSONObject jdata = new JSONObject();
										jdata.put("size", fileSize);
										content = jdata.toString();
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									Unity3DCallback.queryFile(ErrorCode.SUCCESS, fileId, content, extraData);
					
									hideProgressDialog();
								}
							});
							
						}
		
						@Override
						public void onFailure(int ret, String msg) {
							// This failure path calls Unity on whichever thread the SDK invokes
							// onFailure, instead of posting to mMainHandler.
							Log.d("TAG", "查询结果:失败!"+" ret:"+ret+" msg:"+msg);
							Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL, fileId, "", extraData);
							hideProgressDialog();
						}
					});
					
					statTask.setAuth(sign);
					boolean ret = fileUploadMgr.sendCommand(statTask);
					
					// A false return from sendCommand is reported at once as ERROR_FAIL.
					if (!ret) {
						Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL, fileId, "", extraData);
						hideProgressDialog();
					}
				}
				else
				{
					Log.i("TAG", "stat_sign获取失败！");
					Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL, fileId, "", extraData);
					hideProgressDialog();
				}
				
			}
		});
		getSignTask.execute();
	}
	
	public void deleteObject(final String fileId, final String extraData)
	{
		// The signing request carries the full session and a file id prefixed with "/" + fileAppid
		// + "/" + fileBucket; with appid P, bucket B and id "/photo/D/U" that is "/P/B/photo/D/U"
		// before encoding. The delete task itself uses the bare fileId.
		String delUrl = Config.filesignUrl + "del?accountid="
				+ encodeParam(mAccountId) + "&time=" + mAccountTime + "&sign=" + encodeParam(mSessionKey) + "&roleid=" + encodeParam(mRoleId) + "&fileid=" + encodeParam("/" + Config.fileAppid + "/" + Config.fileBucket + fileId);
		//获取删除签名
		FileDelGetSignTask getSignTask = new FileDelGetSignTask(delUrl, new FileDelGetSignTask.OnGetSignListener() {
			
			@Override
			public void onSign(String sign) {
				//获取签名成功
				if(sign != null && !sign.isEmpty())
				{
					Log.i("TAG", "del_sign获取成功！");
					delTask = new ObjectDeleteTask(Const.FileType.File, Config.fileBucket, fileId, 1, new ObjectDeleteTask.IListener() {
						
						@Override
						public void onSuccess(ObjectDeleteTask.CmdTaskRsp result) {
							mMainHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Log.i("TAG", "删除结果:成功!" + result.msg);
									// The server confirmation in doDeleteSuccess decides the final
									// result, but the dialog is hidden here before that reply
									// arrives.
									doDeleteSuccess(fileId, extraData);
									hideProgressDialog();
								}
							});
							
							
						}
		
						@Override
						public void onFailure(final int ret, final String msg) {
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.i("TAG", "删除结果:失败!"+" ret:"+ret+" msg:"+msg);
									Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
									hideProgressDialog();
								}
							});
						}
					});
					
					delTask.setAuth(sign);
					boolean ret = fileUploadMgr.sendCommand(delTask);
					//有错误回来就代表删除失败了
					if (!ret) {
						Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
						hideProgressDialog();
					}
				}
				else
				{
					Log.i("TAG", "del_sign获取失败！");
					Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
					hideProgressDialog();
				}
			}
		});
		getSignTask.execute();
	}
	
	public void doDeleteSuccess(final String fileId, final String extraData)
	{
		// Confirms the deletion with the same prefixed file id as deleteObject. Only errno 0
		// counts as SUCCESS; an empty body, bad JSON or a missing errno report ERROR_FAIL.
		String urlPost = Config.filesignUrl + "del_success?"
				+ "accountid="+ encodeParam(mAccountId)+ "&time=" + mAccountTime 
				+ "&sign=" + encodeParam(mSessionKey) + "&roleid=" + encodeParam(mRoleId) +  "&fileid=" + encodeParam("/" + Config.fileAppid + "/" + Config.fileBucket + fileId);
		HttpPost httpPostTask = new HttpPost(urlPost, new HttpPost.OnHttpPostListener() {
			
			@Override
			public void onResult(String result) {
				if (result != null && !result.isEmpty()) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int res = json.getInt("errno");
						if(res == 0)
							Unity3DCallback.deleteFile(ErrorCode.SUCCESS, fileId, extraData);
						else
							Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
					} catch (Exception e) {
						e.printStackTrace();		
						Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
					}				
				}
				else
				{
					Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
				}
			
			}
		});
		httpPostTask.execute();
	}
	
	/**
	 * Creates the downloader once, with at most four downloads running at a time and HTTP Range
	 * requests enabled.
	 */
	public void createDownloader()
	{
		if(mDownloader == null)
		{
		mDownloader= new Downloader(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid), persistenceId_download);
		mDownloader.setMaxConcurrent(4);
		mDownloader.enableHTTPRange(true);
		}
	}
	
	public void download(final String fileId, String fileUrl, final String extraData)
	{
		final String downloadUrl ;
		//如果fileUrl为空，则根据fileId拼接url
		if(fileUrl == null || fileUrl.isEmpty())
			downloadUrl = "http://" + Config.fileBucket + "-" + Config.fileAppid + ".file.myqcloud.com/" + fileId;
		else
			downloadUrl = fileUrl;
		
		Log.i("TAG", "准备下载: "+ downloadUrl);
		Downloader.DownloadListener downListener = new Downloader.DownloadListener() {
		
			@Override
			public void onDownloadSucceed(String url, final DownloadResult result) {
				Log.i("TAG", "下载成功: "+ result.getPath());
				//清除加入下载队列
				downloadList.remove(url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadFile(ErrorCode.SUCCESS, fileId, result.getPath(), extraData);
						hideProgressDialog();
					}
				});
				
			}
	
			@Override
			public void onDownloadProgress(String url,final long totalSize, final float progress) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// progress is multiplied by 100 and truncated, so 0.456 logs 45.
						long nProgress = (int)(progress * 100);
						Log.i("TAG", "下载中: " + nProgress + "%");
					}
				});
				
			}
	
			@Override
			public void onDownloadFailed(String url, final DownloadResult result) {
				Log.i("TAG", "下载失败: "+ result.getErrorCode());
				downloadList.remove(url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Failure and cancel report an empty fileId and path, unlike success.
						Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
						hideProgressDialog();
					}
				});
				
			}
	
			@Override
			public void onDownloadCanceled(String url) {
				Log.i("TAG", "下载任务被取消");
				downloadList.remove(url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadFile(ErrorCode.ERROR_CANCEL, "", "", extraData);
						hideProgressDialog();
					}
				});
			}
		};
		// The listener is stored before starting so that cancelDownload can find it. A second
		// download of the same URL replaces the stored listener.
		downloadList.put(downloadUrl, downListener);
		boolean res = mDownloader.download(downloadUrl, downListener);
		if(res) Log.i("TAG", "开始下载: "+ downloadUrl);
		else {
			// When the downloader refuses the request, the entry is removed and ERROR_FAIL is
			// reported synchronously on the caller's thread.
			downloadList.remove(downloadUrl);
			Log.i("TAG", "下载失败: "+ downloadUrl);
			Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
			hideProgressDialog();
		}
	}
	
	/**
	 * Does nothing if the downloader was never created or the URL has no stored listener; the map
	 * entry is removed later, in onDownloadCanceled.
	 */
	public void cancelDownload(String url)
	{
		Downloader.DownloadListener downListener = downloadList.get(url);
		if(mDownloader != null && downListener != null)
		mDownloader.cancel(url, downListener);
	}
	
	public void cancelDownLoadAll()
	{
		if(mDownloader != null)
			mDownloader.cancelAll();
		// The listener map is cleared even when no downloader exists.
		downloadList.clear();
	}
	public boolean hasCache(String url)
	{	
		// Before createDownloader runs, these report no cache: false here and null from
		// getCacheFile.
		if(mDownloader == null) return false;
		return mDownloader.hasCache(url);
	}
	
	public File getCacheFile(String url)
	{
		if(mDownloader == null) return null;
		return mDownloader.getCacheFile(url);
	}
	public void cleanCache()
	{
		if(mDownloader != null)
			mDownloader.cleanCache();
	}
	
	/**
	 * Creates the spinner once; setCancelable(false) keeps back presses from dismissing it while
	 * an operation runs.
	 */
	public void createProgressDialog()
	{
		if(m_pDialog == null)
		{
		m_pDialog = new ProgressDialog(UnityPlayer.currentActivity);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		}
	}
	private void showProgressDialog()
	{
		if(m_pDialog != null)
			m_pDialog.show();
	}
	
	/**
	 * Uses hide rather than dismiss, so the same dialog object can be shown again; does nothing if
	 * the dialog was never created.
	 */
	private void hideProgressDialog()
	{
		if(m_pDialog != null)
			m_pDialog.hide();
	}
	private void setProgressDialog(String msg)
	{
		if(m_pDialog != null)
			m_pDialog.setMessage(msg);
	}
}
