/*
 * Shows an image from a local file. If the file can't be decoded, it downloads the image over
 * HTTP, saves it to that path and decodes it again. The local path is a MyUtils directory for the
 * given dirs plus the name. The remote URL is the BbgConfigCommon storage prefix followed by the
 * same dirs and name. A worker thread downloads, and a Handler created on the calling thread
 * applies the result, closes the optional loading dialog and notifies an optional list adapter.
 * setImageBitmap sizes the view to keep the bitmap's aspect ratio.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 远程图片存储在云存储中，云存储公有图片的url为：http url前缀 / 目录名 / 文件名
 */
public final class ImageViewBbg extends ImageView{
	/**
	 * width and height are target sizes, where 0 means derive from the bitmap. The max values cap
	 * the derived side, and 0 means no cap.
	 */
	private int width, height, widthMax, heightMax;
	private ViewGroup.LayoutParams params;
	private BaseAdapter adapter;	//配合 Listview 使用

	public ImageViewBbg(Context context) {
		super(context);
	}

	public ImageViewBbg(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * params is written in setImageBitmap whenever width or height is positive, so it must be
	 * supplied here for sizing to work.
	 */
	public void set(int width, int height, int widthMax, int heightMax, ViewGroup.LayoutParams params){
		this.width = width;
		this.height = height;
		this.widthMax = widthMax;
		this.heightMax = heightMax;
		this.params = params;
	}
	
	final void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
	}
	
	public void setImagePrivate(final String[] dirs, final String name, boolean showLoadingDialog){	
		final String pathLoc = new StringBuilder(MyUtils.getExternalFilesDir(getContext(), dirs)).append(name).toString();
		setImage(pathLoc, dirs, name, showLoadingDialog);
	}
	
	public void setImagePublic(final String[] dirs, final String name, boolean showLoadingDialog){
		final String pathLoc = new StringBuilder(MyUtils.getExternalFilesDir(dirs)).append(name).toString();
		setImage(pathLoc, dirs, name, showLoadingDialog);
	}
	
	private void setImage(final String pathLoc, final String[] dirs, final String name, final boolean showLoadingDialog){
		// decodeFile returns null for a missing or undecodable file, and only then does a download
		// start.
		Bitmap bm = BitmapFactory.decodeFile(pathLoc);
		if(bm!=null){
			setImageBitmap(bm);
		}else{
			final DialogProgressBbg dialog = showLoadingDialog ? new DialogProgressBbg(getContext(), R.string.loading) : null;
			// Built on the calling thread, which needs a Looper. Messages from the worker
			// therefore run on that thread and may touch the view.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						setImageBitmap(BitmapFactory.decodeFile(pathLoc));
						if(dialog!=null)dialog.dismiss();
						if(adapter!=null)adapter.notifyDataSetChanged();
					} else {
						if(dialog!=null){
							dialog.dismiss();
							Toast.makeText(getContext(), R.string.t_download_pic_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			
			new Thread() {
				public void run() {
					try {
						// For dirs {"a","b"} and name "c.png", the URL is the prefix followed by
						// "a/b/c.png".
						StringBuilder sbUrl = new StringBuilder(BbgConfigCommon.getIns().getUrlOss());
						for(String dir : dirs){
							sbUrl.append(dir).append("/");
						}
						sbUrl.append(name);
						
						URL url = new URL(sbUrl.toString());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							// 文件输出流并指定文件写入的路径返回
							FileOutputStream fos = new FileOutputStream(pathLoc);
							byte[] buffer = new byte[2048];
							int len = -1;
							while ((len = is.read(buffer)) > -1) {
								fos.write(buffer, 0, len);
							}
							fos.close();
							is.close();
							// Returning here skips the failure message below.
							handler.sendEmptyMessage(1);
							return;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A download cut midway leaves no part file that a later call would take as cached.
						new File(pathLoc).delete();
					}
					// Reached on any status other than 200 and on exceptions. The failure toast
					// appears only when a loading dialog was used.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null && this.width + this.height > 0){
			if (this.height > 0 ) {	// high known
				if (this.width == 0) { // wide unknown
					// Example: height 100 with a 400x200 bitmap gives width 100*400/200 = 200,
					// then capped at widthMax if that is set and smaller. The derived size stays
					// in the field, so later bitmaps reuse it instead of recomputing.
					this.width = this.height * bm.getWidth() / bm.getHeight();
					if(this.width > widthMax && widthMax>0)	this.width = widthMax;
				}
			} else if (this.width > 0 && this.height == 0) {	// wide known
				this.height = this.width * bm.getHeight() / bm.getWidth();
				if(this.height > heightMax && heightMax>0)	this.height = heightMax;
			}
			this.params.width = this.width;
			this.params.height = this.height;
			setLayoutParams(this.params);
		}
		super.setImageBitmap(bm);	
	}

}
