/*
 * Downloads images over HTTP in two ways. One overload streams the response bytes into a given
 * file and reports success as a boolean. The other decodes the response straight into a Bitmap
 * scaled down to the ImageView's size. It reads the stream twice, first for dimensions and then
 * for pixels, using mark and reset on a buffered stream.
 */
package com.evroren.www.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evroren.www.util.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片
 */
public class DownloadImgUtils {
	/**
	 * Returns true only after all bytes are written and flushed; any exception during connect,
	 * read or write returns false.
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			LogUtils.INSTANCE.i("-----------urlStr:",urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed in its own try, so a failure while closing one still lets the
			// other close.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Returns the decoded Bitmap, or null if any step throws.
	 */
	public static Bitmap downloadImgByUrl(String urlStr,ImageView imageview) {
		FileOutputStream fos = null;
		BufferedInputStream is = null;
		InputStream is1=null;
		HttpURLConnection conn=null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			is1=conn.getInputStream();
			is = new BufferedInputStream(is1);
			is.mark(Integer.MAX_VALUE); // available() counts only the bytes already here; the bounds decode may read more
			// 先只解码尺寸，再按控件大小计算采样率解码到内存中
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
			// returns no bitmap.
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(is, null, opts);
			ImageSizeUtil.ImageSize imageSize=ImageSizeUtil.getImageViewSize(imageview);
			// The sample size comes from comparing those bounds with the view's size; a value of
			// 2, for example, decodes half the width and half the height.
			int inSimpleSize=ImageSizeUtil.caculateInSampleSize(opts, imageSize.width, imageSize.height);
			opts.inSampleSize=inSimpleSize;
			opts.inJustDecodeBounds=false;
			// Rewinds to the mark so the second decode starts again from the first byte.
			is.reset();
			Bitmap bt = BitmapFactory.decodeStream(is, null, opts);
			conn.disconnect();
			return bt;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}
}
