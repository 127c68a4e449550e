/*
 * Sends HTTP requests to base addresses that init sets once, and hands the results back to Android
 * Handlers. The deprecated *Ui methods queue a task object to a looper thread that init starts.
 * That thread makes a blocking HttpURLConnection call, stores the result in the task and forwards
 * the task to a main-side handler that calls response. The newer methods enqueue OkHttp calls
 * whose callbacks send a Message carrying the HTTP status and a JSONObject. Uploads read the whole
 * file into memory, shrinking PDFs by rasterizing their pages and images by lowering JPEG quality.
 * Every call depends on the static bases and the _isTest flag, so init must run first.
 */
package com.seldevan.common.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Net网络连接
 * 
 */
public final class NetBbg {
    /**
     * Per-page byte budget for PDF uploads, which postBbgFile multiplies by the page count; a
     * 3-page file may be up to 3 × 786432 = 2359296 bytes before it is rasterized and
     * recompressed.
     */
    private static final int MAX_PDF_PAGE_SIZE = 768 * 1024;
    /**
     * Cap on the summed compressed image bytes in one postBbgPics request, checked after each
     * image: 2 × 1024 × 1024 = 2097152 bytes.
     */
    private static final int MAX_FILES_UPLOAD_SIZE = 2 * 1024 * 1024;

    public static final int WHAT_SUC = 1;
    /**
     * Base that getBbg, postBbg, the OkHttp helpers and the uploads put in front of their relative
     * paths; a path "user/get" becomes the init host plus "/bbg/user/get".
     */
    private static String IP_BBG;
    private static String IP_STANDARD;
    /**
     * Base for the form posts queued by postFormNoReponseBodyUi: fixed in production, otherwise
     * the init host plus "/".
     */
    static String IP_COMMON;//表单处理
    /**
     * Set only by init outside production; it gates failure and error-response logging in the
     * OkHttp callbacks.
     */
    private static boolean _isTest;//测试环境

    /**
     * 设置okhttp访问的域名，必须在使用框架前最开始调用，否则空指针
     * @param ipBbg 访问地址
     * @param isProd true表示生产环境，false表示非生产环境，影响普通表单的访问地址
     */
    static void init(String ipBbg, boolean isProd) {
        // With host H this yields "H/bbg/", so H is expected without a trailing slash or the path
        // gets a double slash.
        IP_BBG = new StringBuilder(ipBbg).append("/bbg/").toString();
        if(isProd) {
        	IP_COMMON = "http://support.example/";
        	IP_STANDARD = "http://certype.example/standard/";
        } else {
        	_isTest = true;
        	IP_COMMON = new StringBuilder(ipBbg).append("/").toString();
        	IP_STANDARD = new StringBuilder(ipBbg).append("/standard/").toString();
        }
        // Starts the worker looper that the deprecated *Ui methods post to; Thread.start throws
        // IllegalThreadStateException on a second call, so init can run only once per process.
        thread.start();
    }
    public static String getIpStandard() {
		return IP_STANDARD;
	}
    /**
     * Shared client for JSON calls and uploads: 30 s to connect, 60 s per read, OkHttp's default
     * write timeout.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().readTimeout(60 ,TimeUnit.SECONDS)
    		.connectTimeout(30, TimeUnit.SECONDS).build();
	/**
	 * Separate client with two-minute connect, read and write timeouts, retry on connection
	 * failure and HTTP/1.1 only.
	 */
	private static OkHttpClient clientFile = new OkHttpClient.Builder().connectTimeout(2,TimeUnit.MINUTES)
			.readTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).retryOnConnectionFailure(true)
			.protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();
    /**
     * 请求框架抽象
     */
	private static abstract class NetTask<T> {
		protected T rs;
		
		public abstract void response(T result);
	}
    
	public static abstract class GetBbg extends NetTask<JSONObject>{
		/**
		 * Path plus query relative to IP_BBG; getBbg prefixes it in place.
		 */
		public abstract StringBuilder urlPathAndData();
	}

	/**
	 * Not a NetTask, so its result travels in isSuc and comes back through _handlerMainPic instead
	 * of _handlerMain.
	 */
	public static abstract class GetPicBbg {
		protected abstract StringBuilder dirAndName();
		protected abstract String pathLoc();
		protected abstract void response(boolean isSuc);
		boolean isSuc;
	}
	public static abstract class PostText extends NetTask<String>{
		/**
		 * A full URL; the request map is posted as JSON in the form field "data" and rs is the
		 * reply text or "".
		 */
		public abstract StringBuilder ipAndPath();
		public abstract Map<String, Object> request();
	}
	public static abstract class PostFormNoResultBody extends NetTask<JSONObject>{
		/**
		 * Relative to IP_COMMON; request() must already be a form-encoded body, and rs is an empty
		 * JSONObject on HTTP 200 and null otherwise.
		 */
		public abstract String urlPath();
		public abstract String request();
	}
	public static abstract class PostBbg extends NetTask<JSONObject>{
		/**
		 * Relative to IP_BBG; rs is the parsed reply, or an empty JSONObject on any failure.
		 */
		public abstract String urlPath();
		public abstract Map<String, Object> request();
	}
	public static abstract class GetText extends NetTask<String>{
		/**
		 * A full URL; rs is the body text on HTTP 200 and "" otherwise.
		 */
		public abstract String ipAndPathAndData();
	}

    /**
     * 请求框架的主线程
     */
    static Handler _handlerMain = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		@SuppressWarnings("unchecked")
			NetTask<Object> task = (NetTask<Object>)msg.obj;
    		// The cast holds for every NetTask subtype; GetPicBbg is routed to _handlerMainPic so
    		// it never reaches this cast.
    		task.response(task.rs);
    	};
    };
    static Handler _handlerMainPic = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		GetPicBbg task = (GetPicBbg)msg.obj;
    		task.response(task.isSuc);
    	};
    };
	
    /**
     * Assigned on the worker thread once its looper is prepared; until then the deprecated *Ui
     * methods have no handler to send to.
     */
    static Handler _handlerThread;
    /**
     * One worker thread, so queued requests run one at a time in the order sent, and a slow
     * request delays all that follow.
     */
    private static Thread thread = new Thread(){
    	public void run() {
    		// Looper.prepare must come before the Handler is built, since creating a Handler on a
    		// thread with no looper throws.
    		Looper.prepare();
    		_handlerThread = new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				//业务部分
            		switch (msg.what) {
					case 0:
						@SuppressWarnings("unchecked")
						GetBbg netGet = (GetBbg)msg.obj;
						netGet.rs = getBbg(netGet.urlPathAndData());
						break;
					case 1:
						@SuppressWarnings("unchecked")
						PostBbg netPost = (PostBbg)msg.obj;
						netPost.rs = postBbg(netPost.urlPath(), netPost.request());
						break;
					case 2:
						@SuppressWarnings("unchecked")
						GetText netGetNative = (GetText)msg.obj;
						netGetNative.rs = getText(netGetNative.ipAndPathAndData());
						break;
					case 3:
						@SuppressWarnings("unchecked")
						PostFormNoResultBody postForm = (PostFormNoResultBody)msg.obj;
						// Form posts are the only queued type sent to IP_COMMON rather than IP_BBG
						// or a full URL.
						postForm.rs = postFormNativeNoResultBody(new StringBuilder(IP_COMMON).append(postForm.urlPath()).toString(), postForm.request());
						break;
					case 4:
						GetPicBbg netPicGet = (GetPicBbg)msg.obj;
						netPicGet.isSuc = getPicBbg(netPicGet.dirAndName(), netPicGet.pathLoc());
						Message msgMain = _handlerMainPic.obtainMessage();
						msgMain.obj = msg.obj;
						_handlerMainPic.sendMessage(msgMain);
						// Returns early so the shared forwarding below, whose receiver casts to
						// NetTask, never sees a picture task.
						return;
					case 5:
						@SuppressWarnings("unchecked")
						PostText postText = (PostText)msg.obj;
						postText.rs = postText(postText.ipAndPath().toString(), postText.request());
						break;
					default:
						break;
					}
            		//调用完毕主线程
            		Message msgMain = _handlerMain.obtainMessage();
            		msgMain.obj = msg.obj;
            		_handlerMain.sendMessage(msgMain);
    			}
    		};
    		// Blocks here handling messages; nothing in this class quits the looper, so the thread
    		// stays alive.
    		Looper.loop();
    	};
    };

	@Deprecated
	public static void getBbgUi(GetBbg request) {
		// Queues the task; response later runs on _handlerMain's thread with the parsed reply or
		// an empty JSONObject.
		Message msg = _handlerThread.obtainMessage();
		msg.what = 0;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}

	@Deprecated
	public static void postBbgUi(PostBbg request) {
		Message msg = _handlerThread.obtainMessage();
		msg.what = 1;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}
	
	@Deprecated
	public static void getTextUi(GetText request) {
		Message msg = _handlerThread.obtainMessage();
		msg.what = 2;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}
	@Deprecated
	public static void postFormNoReponseBodyUi(PostFormNoResultBody request) {
		Message msg = _handlerThread.obtainMessage();
		msg.what = 3;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}
	
	@Deprecated
	public static void getPicBbgUi(GetPicBbg request) {
		Message msg = _handlerThread.obtainMessage();
		// The result arrives as response(boolean), true only when the file was fully written.
		msg.what = 4;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}
	
	@Deprecated
	public static void postUiText(PostText request) {
		Message msg = _handlerThread.obtainMessage();
		msg.what = 5;
		msg.obj = request;
		_handlerThread.sendMessage(msg);
	}

	@Deprecated
	 public static JSONObject getBbg(StringBuilder urlWithData){
	        HttpURLConnection urlConnection = null;
	        try {
	            // Logs before the prefix is added, so the log shows only the relative part; insert
	            // then changes the caller's StringBuilder in place, e.g. "user/get?id=1" stays as
	            // IP_BBG + "user/get?id=1" afterwards.
	            log(urlWithData.toString());
	            URL url = new URL(urlWithData.insert(0, IP_BBG).toString());
	            urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.addRequestProperty("BBG-Key", "YOUR_BBG_KEY");
	            // getRs checks the status and parses the body; a bad URL or I/O error falls
	            // through to an empty JSONObject.
	            return getRs(urlConnection);
	        } catch (MalformedURLException e) {
				showException(e);
			} catch (IOException e) {
				showException(e);
			} finally {
	            // Disconnect runs on every path, including after getRs has returned.
	            if(urlConnection != null) {
	            	urlConnection.disconnect();
	            }
	        }
	        return new JSONObject();
	    }

	/**
	 * 没有返回JSON，直接返回文本
	 */
	@Deprecated
	 public static String getBbgText(StringBuilder urlWithData){
	        HttpURLConnection urlConnection = null;
	        try {
	           // Like getBbg the prefix is inserted into the caller's builder, but no BBG-Key
	           // header is sent.
	           URL url = new URL(urlWithData.insert(0, IP_BBG).toString());
	           urlConnection = (HttpURLConnection) url.openConnection();
	           try {
	        	   if(urlConnection.getResponseCode() == 200) {
	        		   String rs = readStream(urlConnection.getInputStream());
	        		   // Logging happens after the insert, so the log shows the full URL, ":" and
	        		   // the body.
	        		   log(urlWithData.append(":").append(rs));
	        		   return rs;
	        	   } else {
	        		   // Any status other than 200 is logged with path, query and error body, then
	        		   // "" is returned.
	        		   log(new StringBuilder(urlConnection.getURL().getPath()).append("?").append(urlConnection.getURL().getQuery()).append(": ").append(readError(urlConnection.getErrorStream())));
	        	   }
				} catch (IOException e) {
					e.printStackTrace();
				}
	        } catch (MalformedURLException e) {
	        	showException(e);
	        } catch (IOException e) {
	        	showException(e);
	        } finally {
	            if(urlConnection != null) {
	            	urlConnection.disconnect();
	            }
	        }
	        return "";
	    }

	@Deprecated
	public static JSONObject getNative(String ipPathData) {
		HttpURLConnection urlConnection = null;
        try {
        	log(ipPathData);
            URL url = new URL(ipPathData);
            urlConnection = (HttpURLConnection) url.openConnection();
            return getRs(urlConnection);
        } catch (MalformedURLException e) {
			showException(e);
        } catch (IOException e) {
			showException(e);
        } finally {
            if(urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
        return new JSONObject();
        
	}

	@Deprecated
	public static String getText(String ipPathData) {
		HttpURLConnection urlConnection = null;
        try {
        	log(ipPathData);
            URL url = new URL(ipPathData);
            urlConnection = (HttpURLConnection) url.openConnection();
            try {
         	   // Only status 200 counts; other codes, including other 2xx, give "".
         	   if(urlConnection.getResponseCode() == 200) {
         		   return readStream(urlConnection.getInputStream());
         	   } else {
         		   log(new StringBuilder(urlConnection.getURL().getPath()).append("?").append(urlConnection.getURL().getQuery()).append(": ").append(readError(urlConnection.getErrorStream())));
         	   }
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
        } catch (MalformedURLException e) {
			showException(e);
        } catch (IOException e) {
			showException(e);
        } finally {
            if(urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
        return "";
	}
	
	public static void openPdfPublic(final Context mContext, final String[] dirs, final String name) {
		// The local copy lives under the directory MyUtils.getExternalFilesDir returns for dirs,
		// with name appended.
		final String pathLoc = new StringBuilder(MyUtils.getExternalFilesDir(dirs)).append(name).toString();
		final File file = new File(pathLoc);
		// An existing file is treated as a finished download and opened without any network call.
		if(!file.exists()) {
			StringBuilder sbUrl = new StringBuilder(BbgConfigCommon.getIns().getUrlOss());
			// Remote URL is the OSS base, each dir followed by "/", then the name; dirs
			// {"doc","2"} with "a.pdf" give base + "doc/2/a.pdf".
			for(String dir : dirs) {
				sbUrl.append(dir).append("/");
			}
			sbUrl.append(name);
	        Request request = new Request.Builder().url(sbUrl.toString()).build();
	        client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if(response.isSuccessful() && response.body() != null) {
						try (InputStream is = response.body().byteStream()) {
							try(FileOutputStream fos = new FileOutputStream(file)) {
							    byte buf[] = new byte[1024*4];
							    for(int len; (len = is.read(buf)) != -1;) {
							        fos.write(buf,0,len);
							    }
							    fos.flush();
							}
						} catch (IOException e) {
							// Deleting the partial file keeps the exists() check from later
							// opening a truncated download; the exception then leaves the
							// callback.
							file.delete();
							throw e;
						}
						// Runs on OkHttp's callback thread, not the main thread.
						openPdf(mContext, file);
					} else {
						// Unsuccessful replies are only closed, with no notice to the user.
						response.close();
					}
				}
	        });
		} else {
			openPdf(mContext, file);
		}
	}
	public static void openPdf(Context mContext, File file){
		// The file must lie under a path the FileProvider with this authority is configured for,
		// or getUriForFile throws IllegalArgumentException.
		openPdf1(mContext, FileProvider.getUriForFile(mContext, BbgConfigCommon.getIns().getFileProvider(), file));
	}
	/**
	 * 打开pdf
	 */
	public static void openPdf1(final Context mContext, Uri file){
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(file, "application/pdf");
	    // setFlags replaces all flags; the read grant lets the viewer open the content URI, and
	    // NO_HISTORY drops the viewer from the back stack once left.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    try {
	        mContext.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	        // After a download this runs on OkHttp's thread, which has no looper to show a toast.
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(mContext, "请安装PDF阅读器", Toast.LENGTH_SHORT).show();
	            }
	        });
	    }
	}

	/**
	 * 下载图片保存到本地
	 * @param dirAndName 图片地址
	 * @param pathLoc 要保存到本地的路径（包括文件名）
	 */
	@Deprecated
	public static boolean getPicBbg(StringBuilder dirAndName, String pathLoc){
        HttpURLConnection conn = null;
        try {
        	// Prefixes the OSS base into the caller's builder in place; no BBG-Key header is sent.
        	URL url = new URL(dirAndName.insert(0, BbgConfigCommon.getIns().getUrlOss()).toString());
			log(new StringBuilder(url.getHost()).append(":").append(url.getPort()).append(url.getPath()));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10*1000);
			log("getPicBbg-code=" + conn.getResponseCode());
			if(conn.getResponseCode() == 200){
				log("getPicBbg-" + conn.getContentLength());
				//获得图片的二进制流
				File file = new File(pathLoc.substring(0, pathLoc.lastIndexOf("/")));
				if(!file.exists()) {
					file.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(pathLoc);
				InputStream is = conn.getInputStream();
				byte[] buffer = new byte[2048];
				
				int bytesRead = 0;
				while((bytesRead = is.read(buffer)) > -1) {
					fos.write(buffer, 0, bytesRead);
				}
				fos.close();
				is.close();
				// True only after an HTTP 200 body was copied to the file; every other code or an
				// IOException gives false.
				return true;
			}
		} catch (IOException e) {
 			showException(e);
		} finally {
            if(conn != null) {
            	conn.disconnect();
            }
        }
		return false;
	}
	static JSONObject postBbg(String url, Map<String, Object> map){
        HttpURLConnection conn = null;
		try {
			// The map becomes JSON and is URL-encoded into one field; {a=1} is sent as
			// data=%7B%22a%22%3A1%7D.
			String data = "data=" + URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
			log(new StringBuilder(String.valueOf(url)).append(map).toString());
			URL netUrl = new URL(new StringBuilder(IP_BBG).append(url).toString());
			conn = (HttpURLConnection) netUrl.openConnection();
			conn.setRequestProperty( "Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			// The char count equals the byte count because URL-encoded text is pure ASCII, and
			// fixed-length streaming needs the exact byte count.
			conn.setFixedLengthStreamingMode(data.length());
			conn.setRequestProperty("BBG-Key", "YOUR_BBG_KEY");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(30*1000);

			// Getting the output stream opens the connection, so every setter above must come
			// before it.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data.getBytes("UTF-8"));
			dos.flush(); 
			dos.close();
			return getRs(conn);
        } catch (MalformedURLException e) {
        	showException(e);
        } catch (IOException e) {
 			showException(e);
        } finally {
            if(conn != null) conn.disconnect();
        }
        return new JSONObject();
	}

	static String postText(String ipAndPath, Map<String, Object> map) {
		HttpURLConnection conn = null;
		try {
			// Builds the same "data=" body as postBbg, but sends it to a full URL and returns text
			// instead of JSON.
			String data = "data=" + URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
			log(new StringBuilder(String.valueOf(ipAndPath)).append(map).toString());
			URL netUrl = new URL(ipAndPath);
			conn = (HttpURLConnection) netUrl.openConnection();
			conn.setRequestProperty( "Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length());
			conn.setRequestProperty("BBG-Key", "YOUR_BBG_KEY");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(30*1000);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data.getBytes("UTF-8"));
			dos.flush(); 
			dos.close();

			try {
    		   // Only status 200 returns the body; other codes are logged and give "".
    		   if(conn.getResponseCode() == 200) {
    			   return readStream(conn.getInputStream());
    		   } else {
    			   log(new StringBuilder(conn.getURL().getPath()).append("?").append(conn.getURL().getQuery()).append(": ").append(readError(conn.getErrorStream())));
    		   }
			} catch (IOException e) {
				e.printStackTrace();
			}
        } catch (MalformedURLException e) {
        	showException(e);
        } catch (IOException e) {
 			showException(e);
        } finally {
            if(conn != null) conn.disconnect();
        }
		return "";
	}
	/**
	 * Posts data exactly as given, without the "data=" wrapping, to a full URL; callers tell
	 * success from failure by non-null versus null.
	 */
	static JSONObject postFormNativeNoResultBody(String ipPath, String data) {
		HttpURLConnection conn = null;
		try {
			URL netUrl = new URL(ipPath);
			conn = (HttpURLConnection) netUrl.openConnection();
			conn.setRequestProperty( "Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] bytes = data.getBytes("UTF-8");
			// Length comes from the UTF-8 bytes because, unlike postBbg's body, data may hold
			// non-ASCII characters.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(30*1000);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(bytes);
			dos.flush(); 
			dos.close();
			if(conn.getResponseCode() == 200) {
				// A 200 reply is not read; an empty JSONObject just marks success.
				return new JSONObject();
			}
			log(new StringBuilder("url:").append(conn.getURL().getPath()).append("; exception:").append(readStream(conn.getErrorStream())));
        } catch (MalformedURLException e) {
        	showException(e);
        } catch (IOException e) {
 			showException(e);
        } finally {
            if(conn != null) conn.disconnect();
        }
		return null;
	}
	
    public static void getBbgUi(StringBuilder pathWithData, Handler mHandler){
    	// Same as the three-argument form with reply logging turned off.
    	getBbgUi(pathWithData, false, mHandler);
    }
    public static void getBbgUi(StringBuilder pathWithData, boolean showLog, Handler mHandler){
        // Prefixes IP_BBG into the caller's builder in place, and passes a null map, so any log
        // shows "request:null".
        Request request = new Request.Builder().url(pathWithData.insert(0, IP_BBG).toString()).addHeader("BBG-Key", "YOUR_BBG_KEY").build();
        client.newCall(request).enqueue(getOkhttpCallback(mHandler, null, showLog));
    }
    public static void getBbgNoAuth(StringBuilder pathWithData, Callback callback){
        // Sends no BBG-Key header; the caller's callback receives OkHttp's raw Response and must
        // close it.
        Request request = new Request.Builder().url(pathWithData.insert(0, IP_BBG).toString()).build();
        client.newCall(request).enqueue(callback);
    }
    public static void getBbgUiNoAuth(final StringBuilder pathWithData, final Handler mHandler){
    	getBbgUiNoAuth(pathWithData, false, mHandler);
    }
    /**
     * mHandler receives the body as a String with msg.what left at 0, so isSuc(Message) and
     * isCode200 give false and the handler has to parse obj itself.
     */
    public static void getBbgUiNoAuth(final StringBuilder pathWithData, final boolean showLog, final Handler mHandler){
        Request request = new Request.Builder().url(pathWithData.insert(0, IP_BBG).toString()).build();
        client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String rs = response.body().string();
				if(response.isSuccessful()) {
					if(response.body() != null) {
						Message msg = mHandler.obtainMessage();
						msg.obj = rs;
						mHandler.sendMessage(msg);
					}
				}else if(_isTest) {
						log(new StringBuilder("url:").append(pathWithData).append("; response:").append(rs));
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				log(new StringBuilder("url:").append(pathWithData).append("; exception:").append(e.getMessage()));
			}
		});
    }

    public static void postBbgUi(String path, final Map<String, Object> map, Handler mHandler) {
    	postBbgUi(path, map, false, mHandler);
    }
	public static Response postBbgOk(String path, final Map<String, Object> map) throws IOException {
		// Sends a multipart form with a single "data" part holding the map as JSON, not
		// URL-encoded.
		RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("data", new JSONObject(map).toString()).build();
		Request request = new Request.Builder()
				.addHeader("BBG-Key", "YOUR_BBG_KEY").url(new StringBuilder(IP_BBG).append(path).toString())
				.post(requestBody).build();
		// execute blocks until the reply arrives, so this cannot run on the main thread;
		// IOException propagates and the caller must close the Response.
		return client.newCall(request).execute();
	}
    public static void postBbgUi(String path, final Map<String, Object> map, final boolean showLog, Handler mHandler){
    	RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
    			.addFormDataPart("data", new JSONObject(map).toString()).build();
    	Request request = new Request.Builder()
    			.addHeader("BBG-Key", "YOUR_BBG_KEY").url(new StringBuilder(IP_BBG).append(path).toString())
    			.post(requestBody).build();
    	// Same body as postBbgOk, but enqueued; the map is kept only for the callback's log lines.
    	client.newCall(request).enqueue(getOkhttpCallback(mHandler, map, showLog));
    }
    public static void postBbgUi(String path, final Map<String, Object> map){
    	RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
    			.addFormDataPart("data", new JSONObject(map).toString()).build();
    	Request request = new Request.Builder()
    			.addHeader("BBG-Key", "YOUR_BBG_KEY").url(new StringBuilder(IP_BBG).append(path).toString())
    			.post(requestBody).build();
    	// Fire and forget: the reply is closed unread and failures are logged only in test mode.
    	client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException { response.close(); }
			
			@Override
			public void onFailure(Call call, IOException e) {
				showExceptionTest(call, map, e);
			}
		});
    }

	private static Callback getOkhttpCallback(final Handler mHandler, final Map<String, Object> map, final boolean showLog) {
		return new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// string() reads and closes the body, so it is read once here, before the status
				// check.
				String rs = response.body().string();
				Message msg = mHandler.obtainMessage();
				// msg.what carries the HTTP status, which isSuc(Message) and isCode200 rely on.
				// An error status or a body that is not JSON arrives with an empty JSONObject, which
				// isSuc reports as failure; a failed call (onFailure) still never reaches mHandler.
				msg.what = response.code();
				msg.obj = new JSONObject();
				// A 200 reply whose body is "ok" arrives as what 200 with {}, so isCode200 is true
				// while isSuc is false.
				if (response.isSuccessful()) {
					try {
						msg.obj = new JSONObject(rs);
						if (showLog) {
							log(new StringBuilder("url:").append(call.request()).append("; request:")
									.append(map).append("; response:").append(rs));
						}
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						showExceptionTest(call, map, e);
						mHandler.sendMessage(msg);
					}
				} else {
					if(_isTest) {
						log(new StringBuilder("url:").append(call.request()).append("; request:")
							.append(map).append("; ; response:").append(rs));
					}
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				showExceptionTest(call, map, e);
			}
		};
	}
	/**
	 * Logs the request and stack trace only in test mode; callers get no other signal from it.
	 */
	private static void showExceptionTest(Call call, final Map<String, Object> map, Exception e) {
		if(_isTest) {
			log(new StringBuilder("url:").append(call.request()).append("; request:")
					.append(map));
			e.printStackTrace();
		}
	}
	/**
	 * Same as the Call version, but names the request by its relative path since no Call exists
	 * yet.
	 */
	private static void showExceptionTest(String path, final Map<String, Object> map, Exception e) {
		if(_isTest) {
			log(new StringBuilder("url:").append(path).append("; request:")
					.append(map));
			e.printStackTrace();
		}
	}
	private static void log(CharSequence msg) {
		// Newlines become "; " so each entry stays on one logcat line under the tag NetBbg.
		Log.d("NetBbg", msg.toString().replace("\n", "; "));
	}

	/**
	 * post请求提交文件
	 * @param map 请求参数
	 * @param fileUri 文件路径，只上传一个文件
	 */
	public static void postBbgFile(Context mContext, final String path, final Map<String, Object> map, final Uri fileUri, Handler mHandler) {
		// Same as the six-argument form with reply logging turned off.
		postBbgFile(mContext, path, map, fileUri, false, mHandler);
	}
	public static void postBbgFile(Context mContext, final String path, final Map<String, Object> map, final Uri fileUri, final boolean showLog, Handler mHandler){
		//获取Application级别的Context
		final Context appContext = mContext.getApplicationContext();
		// Reading, PDF rendering and compression all block, so they run on a new thread; only the
		// send is handed to OkHttp.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				File tempPdf = null;
				try {
					inputStream = appContext.getContentResolver().openInputStream(fileUri);
					if(inputStream == null) {
						// A null stream becomes an exception so the failure path below notifies
						// mHandler.
						throw new IOException("openInputStream returned null");
					}

					String fileName = getFileNameFromUri(appContext, fileUri);
					String mimeType = getMimeType(appContext, fileUri);
					// The whole file is held in memory; it becomes the request body, so no stream
					// has to stay open after this thread ends.
					byte[] fileBytes = inputStreamToBytes(inputStream);

					if(isPdfFile(fileName, mimeType)) {
						tempPdf = writeTempPdf(appContext, fileBytes);
						// max(1, …) keeps a zero page count from giving a zero budget;
						// getPdfPageCount already returns 1 when the file cannot be read.
						int pageCount = Math.max(1, getPdfPageCount(tempPdf));
						int maxSize = pageCount * MAX_PDF_PAGE_SIZE;
						// A 2-page PDF of 2000000 bytes exceeds 2 × 786432 = 1572864 and is
						// recompressed; one of 1500000 bytes is sent unchanged.
						if(fileBytes.length > maxSize) {
							byte[] compressBytes = compressPdfFile(tempPdf, maxSize);
							// The compressed bytes are kept whenever they are non-empty and
							// smaller than the original, even if still above maxSize; a name
							// "scan" becomes "scan.pdf".
							if(compressBytes != null && compressBytes.length > 0 && compressBytes.length < fileBytes.length) {
								fileBytes = compressBytes;
								mimeType = "application/pdf";
								if(fileName == null || fileName.length() == 0) {
									fileName = "upload.pdf";
								} else if(!fileName.toLowerCase().endsWith(".pdf")) {
									fileName = fileName + ".pdf";
								}
								log("pdf compressed for upload, pages=" + pageCount + ", max=" + maxSize + ", size=" + fileBytes.length);
							}
						}
					}

					// One "file" part with the detected name and MIME type, plus the map as JSON
					// in "data".
					RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
							.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(mimeType), fileBytes))
							.addFormDataPart("data", new JSONObject(map).toString())
							.build();
					Request request = new Request.Builder()
							.addHeader("BBG-Key", "YOUR_BBG_KEY")
							.url(new StringBuilder(IP_BBG).append(path).toString())
							.post(requestBody)
							.build();
					// The temp PDF deleted in finally is no longer needed, since the body already
					// holds the bytes.
					client.newCall(request).enqueue(getOkhttpCallback(mHandler, map, showLog));
				} catch (Exception e) {
					showExceptionTest(path, map, e);
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} finally {
					if(inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The cache-dir temp file is removed whether or not the request was sent.
					if(tempPdf != null && tempPdf.exists()) {
						tempPdf.delete();
					}
				}
			}
		}).start();
	}

	/**
	 * 一次上传多张图片
	 * @return 实际添加的图片数量
	 */
	public static int postBbgPics(String uriPath, Map<String, Object> map, String[] pics, int maxSizePic, Handler mHandler) {
		return postBbgPics(uriPath, map, pics, maxSizePic, false, mHandler);
	}
	public static int postBbgPics(String uriPath, Map<String, Object> map, String[] pics, int maxSizePic, boolean showLog, Handler mHandler) {
		byte[] data;
		int sizeAll = 0;
		int i = 0;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		// Each image is compressed before the total is checked, so the image that crosses the cap
		// is dropped along with all later ones; images of 921600, 921600 and 409600 bytes total
		// 2252800 > 2097152 at the third, leaving i = 2.
		for(int len = pics.length;i < len; i++) {
			data = compressImage(pics[i], maxSizePic);
			sizeAll += data.length;
			if(sizeAll > MAX_FILES_UPLOAD_SIZE) {//总大小超过2M时不再添加
				break;
			}
			// The part's file name is the text after the last '/', or the whole path if it has
			// none.
			String fileName = pics[i].substring(pics[i].lastIndexOf('/') + 1);
			builder.addFormDataPart("file", fileName,
			        RequestBody.create(MediaType.parse("image/jpeg"), data));
		}
		builder.addFormDataPart("data", new JSONObject(map).toString());
		// The request is sent even when no image fitted, e.g. when the first image alone exceeds 2
		// MB; then i is 0 and only "data" is posted.
		postBbg(uriPath, builder, showLog, mHandler);
		// The number of images actually attached, equal to the input length when all fit.
		return i;
	}
	public static int postBbgPics(String uriPath, Map<String, Object> map, List<String> pics, int maxSizePic, Handler mHandler) {
		return postBbgPics(uriPath, map, pics, maxSizePic, false, mHandler);
	}
	public static int postBbgPics(String uriPath, Map<String, Object> map, List<String> pics, int maxSizePic, boolean showLog, Handler mHandler) {
		byte[] data;
		int sizeAll = 0;
		int i = 0;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		// Same loop as the array form, reading from the list by index.
		for(int len = pics.size();i < len; i++) {
			data = compressImage(pics.get(i), maxSizePic);
			sizeAll += data.length;
			if(sizeAll > MAX_FILES_UPLOAD_SIZE) {//总大小超过2M时不再添加
				break;
			}
			String pic = pics.get(i);
			String fileName = pic.substring(pic.lastIndexOf('/') + 1);
			builder.addFormDataPart("file", fileName,
			        RequestBody.create(MediaType.parse("image/jpeg"), data));
		}
		builder.addFormDataPart("data", new JSONObject(map).toString());
		postBbg(uriPath, builder, showLog, mHandler);
		return i;
	}
	/**
	 * Shared sender for both postBbgPics forms; it passes a null map, so any log shows
	 * "request:null".
	 */
	private static void postBbg(String path, MultipartBody.Builder builder, boolean showLog, Handler mHandler) {
		Request request = new Request.Builder()
				.addHeader("BBG-Key", "YOUR_BBG_KEY").url(new StringBuilder(IP_BBG).append(path).toString())
				.post(builder.setType(MultipartBody.FORM).build())
				.build();
		client.newCall(request).enqueue(getOkhttpCallback(mHandler, null, showLog));
	}
	/**
     * 从Uri中获取文件路径
     */
    private static String getFilePathFromUri(Context mContext, Uri uri) {
        // Returns the MediaStore DATA column of the first row, or null for a null uri, a null
        // cursor or no rows; getColumnIndexOrThrow throws if the provider lacks the column.
        String filePath = null;
        if (uri != null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return filePath;
    }

	private static String getFileNameFromUri(Context mContext, Uri uri) {
		String result = null;
		// Only content URIs are queried for a display name; other schemes go straight to the path
		// fallback.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndex can return -1 when DISPLAY_NAME is absent.
				result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		if (result == null) {
			// Falls back to the last path segment, e.g. a file URI path "/sdcard/Download/b.pdf"
			// gives "b.pdf".
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	private static String getMimeType(Context mContext, Uri uri) {
		// The resolver's type, or application/octet-stream when unknown, in which case isPdfFile
		// can match only on a ".pdf" name.
		String mimeType = mContext.getContentResolver().getType(uri);
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}
		return mimeType;
	}

    /**
     * 压缩图片数据
     */
	private static byte[] compressImage(String filePath, int picMaxSize) {
		// Starting at 100, quality drops by 10 while the output exceeds picMaxSize, so at most
		// nine recompressions happen; at quality 10 the result is returned even if still too
		// large.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > picMaxSize && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	private static boolean isPdfFile(String fileName, String mimeType) {
		// Either signal is enough: a MIME type containing "pdf" or a name ending ".pdf" in any
		// case, such as "A.PDF".
		return (mimeType != null && mimeType.toLowerCase().contains("pdf"))
				|| (fileName != null && fileName.toLowerCase().endsWith(".pdf"));
	}

	private static File writeTempPdf(Context context, byte[] pdfBytes) throws IOException {
		// Created in the app cache dir; postBbgFile deletes it in its finally block.
		File tempPdf = File.createTempFile("pdf_up_", ".pdf", context.getCacheDir());
		FileOutputStream fos = new FileOutputStream(tempPdf);
		try {
			fos.write(pdfBytes);
			fos.flush();
		} finally {
			fos.close();
		}
		return tempPdf;
	}

	private static int getPdfPageCount(File pdfFile) {
		ParcelFileDescriptor pfd = null;
		PdfRenderer renderer = null;
		try {
			pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(pfd);
			// PdfRenderer needs a seekable descriptor, which is why the bytes were first written
			// to a file.
			return renderer.getPageCount();
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		} finally {
			if(renderer != null) renderer.close();
			if(pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] compressPdfFile(File pdfFile, int maxSize) {
		try {
			// Tries all four qualities at full scale before any smaller scale, up to 16 full
			// renders; the first result within maxSize wins, otherwise the smallest non-empty one,
			// or null if every attempt failed.
			float[] scales = new float[]{1.0f, 0.75f, 0.55f, 0.40f};
			int[] qualities = new int[]{70, 55, 40, 28};
			byte[] best = null;
			for(int i = 0; i < scales.length; i++) {
				for(int j = 0; j < qualities.length; j++) {
					byte[] output = renderPdfCompressed(pdfFile, scales[i], qualities[j]);
					if(output == null || output.length == 0) continue;
					if(best == null || output.length < best.length) {
						best = output;
					}
					if(output.length <= maxSize) {
						return output;
					}
				}
			}
			return best;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rasterizes every page to a JPEG at the given scale and quality and rebuilds a PDF from those
	 * images, so text and vectors become pixels; any page failure returns null.
	 */
	private static byte[] renderPdfCompressed(File pdfFile, float scale, int jpegQuality) {
		ParcelFileDescriptor pfd = null;
		PdfRenderer renderer = null;
		PdfDocument outPdf = null;
		try {
			pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(pfd);
			outPdf = new PdfDocument();

			// Caps the long edge at 1600 × scale, measured in PDF page units.
			int maxEdge = 1600;
			ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();
			for(int i = 0, pageCount = renderer.getPageCount(); i < pageCount; i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				try {
					float pageScale = scale;
					int srcW = page.getWidth();
					int srcH = page.getHeight();
					int longEdge = Math.max(srcW, srcH);
					if(longEdge > maxEdge) {
						// A 2400 × 1200 page at scale 0.75 gets 1600 × 0.75 / 2400 = 0.5 and
						// renders at 1200 × 600; a 595 × 842 page at 1.0 is under the cap and
						// stays 595 × 842.
						pageScale = maxEdge * pageScale / longEdge;
					}

					// max(1, …) keeps tiny pages from rounding to zero, which createBitmap
					// rejects.
					int targetW = Math.max(1, Math.round(srcW * pageScale));
					int targetH = Math.max(1, Math.round(srcH * pageScale));
					Bitmap bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					// The page gets an opaque white background before rendering, since JPEG keeps
					// no alpha channel.
					canvas.drawColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

					// One buffer is reused for every page, so it is reset first.
					jpgOut.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpgOut);
					bitmap.recycle();
					byte[] jpgBytes = jpgOut.toByteArray();
					// Decoding the JPEG back puts the lossy image into the new page; a failed
					// decode aborts the whole attempt.
					Bitmap jpgBitmap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.length);
					if(jpgBitmap == null) return null;

					// Each output page is sized in pixels of the rendered bitmap, numbered from 1.
					PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(jpgBitmap.getWidth(), jpgBitmap.getHeight(), i + 1).create();
					PdfDocument.Page outPage = outPdf.startPage(info);
					outPage.getCanvas().drawBitmap(jpgBitmap, 0, 0, null);
					outPdf.finishPage(outPage);
					jpgBitmap.recycle();
				} finally {
					page.close();
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			outPdf.writeTo(out);
			return out.toByteArray();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing runs on every path; the output document is closed before the renderer and
			// its descriptor.
			if(outPdf != null) outPdf.close();
			if(renderer != null) renderer.close();
			if(pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads in 16 KB chunks until -1; the stream is left open for the caller to close.
	 */
	private static byte[] inputStreamToBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[16384];

		int nRead;
		while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
		  buffer.write(data, 0, nRead);
		}

		buffer.flush();
		return buffer.toByteArray();
	}

	 /**
	  * Only status 200 is parsed; other codes log the error body, and read or JSON errors return
	  * an empty JSONObject.
	  */
	 private static JSONObject getRs(HttpURLConnection conn){
	        try {
	        	if(conn.getResponseCode() == 200) {
	        		String rs = readStream(conn.getInputStream());
	        		log(new StringBuilder("url:").append(conn.getURL().getPath()).append("; response:").append(rs));
	        		return new JSONObject(rs);
	        	} else {
	        		log(new StringBuilder("url:").append(conn.getURL().getPath()).append("; exception:").append(readStream(conn.getErrorStream())));
	        	}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return new JSONObject();
	    }

	    /**
	     * Reads one byte at a time into a buffer grown by 1024 bytes whenever the write index
	     * reaches its length, e.g. the 1025th byte triggers growth from 1024 to 2048. The loop
	     * stops when a stored byte equals -1; read() returns -1 at end of stream, but a real 0xFF
	     * byte also casts to -1, so the text is cut at the first 0xFF byte. On IOException it
	     * returns "{}", not an empty string, and the stream is always closed. A null stream (an
	     * error reply with no body) reads as an empty string.
	     */
	    private static String readStream(InputStream in) {
	        int length = 1024;
	        byte[] rs = new byte[length];
	        int i = -1;//写数据指针
	        try {
	            if(in == null) return "";
	            while(true) {
	                i++;
	                if(i == length) {
	                    rs = Arrays.copyOf(rs, length+1024);
	                    length += 1024;
	                }
	                rs[i] = (byte) in.read();
	                if(rs[i] == -1) return new String(Arrays.copyOf(rs, i), "UTF-8");
	            }
	        } catch (IOException e) {
				showException(e);
	        } finally {
	            if(in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
						showException(e);
	                }
	            }
	        }
	        return "{}";
	    }
	    /**
	     * Same reading loop as readStream, but each newline is replaced by ';' before the end
	     * check, so the logged error body stays on one line. It returns "{}" on IOException and
	     * an empty string for a null stream.
	     */
	    private static String readError(InputStream in) {
	        int length = 1024;
	        byte[] rs = new byte[length];
	        int i = -1;//写数据指针
	        try {
	            if(in == null) return "";
	            while(true) {
	                i++;
	                if(i == length) {
	                    rs = Arrays.copyOf(rs, length+1024);
	                    length += 1024;
	                }
	                rs[i] = (byte) in.read();
	                if(rs[i] == '\n') rs[i] = ';';
	                if(rs[i] == -1) return new String(Arrays.copyOf(rs, i), "UTF-8");
	            }
	        } catch (IOException e) {
				showException(e);
	        } finally {
	            if(in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
						showException(e);
	                }
	            }
	        }
	        return "{}";
	    }

	public static boolean isSuc(JSONObject jo) {
		// Success means an "ok" value above 0 as read by BbgJSONUtil.getInt, with 0 passed as the
		// fallback.
		return BbgJSONUtil.getInt(jo, "ok", 0) > 0;
    }
    public static boolean isSuc(Message msg) {
    	// The status must be exactly 200, so 201 fails; && skips the cast of obj whenever the
    	// status differs.
    	return msg.what == 200 && BbgJSONUtil.getInt((JSONObject)msg.obj, "ok", 0) > 0;
    }
    public static boolean isCode200(Message msg) {
    	return msg.what == 200;
    }
    private static void showException(Exception e) {
    	// Frames are appended from the outermost caller inward, so the throwing frame ends the log
    	// line.
    	StackTraceElement[] stacks = e.getStackTrace();
		if(stacks != null) {
			StringBuilder sb = new StringBuilder(String.valueOf(e.getMessage())).append("; ");
			for(int i= stacks.length - 1;i>=0;i--) {
				sb.append(stacks[i].toString()).append("; ");
			}
			log(sb);
		}
    }
	/**
	 * 检测网络是否已连接
	 */
	@SuppressLint("NewApi")
	public static boolean isConnected(Context context) {
		// From Android Q on, only an active network with Wi-Fi or cellular transport and the
		// internet capability counts as connected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				Network network = cm.getActiveNetwork();
				if (network != null) {
					NetworkCapabilities caps = cm.getNetworkCapabilities(network);
					if (caps != null) {
						if ((caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
							return true;
						}
					}
				}
			}
		} else {
			// Older versions rely on the deprecated NetworkInfo of the active network.
			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			if(info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
