/*
 * Lets native code pick an image from the gallery or the camera, optionally crop it through a
 * system crop activity, check it against size limits, re-encode it as JPEG into a fixed file and
 * report the outcome through native callbacks. init must be given the hosting activity before any
 * open or save call. That activity must also forward its onActivityResult here, because results
 * are routed by the request codes declared below. Pick settings live in static fields written by
 * setPickParam and read when a result arrives. saveImageToPhotoAlbum separately copies an existing
 * image file into a public folder and registers it with the media store.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.cocos2dx.lib.PCPlatformHelper;

public class PCImagePicker {
	
        /**
         * Callbacks into native code; some failure paths below (null intent data, undecodable
         * bitmap, failed save) return without calling any of them.
         */
        public static native void overLimitFileSize();
        public static native void overLimitFrameSize();
        public static native void onClickCancel();
    
        public static native void onSavePhotoAlbumFail();
        public static native void onSavePhotoAlbumSuc();
        
        public static native void onImageSaved(String savePath);

        
	
	/**
	 * Only one instance is ever created here, but every field is static, so the instance only
	 * serves as a receiver for the non-static methods.
	 */
	private static PCImagePicker instance = null;
	private static Activity activity;
	/**
	 * Resolved once at class load; the camera temp file, the crop output and the saved result all
	 * live under this directory.
	 */
	private static String writablePath = PCPlatformHelper.getExternalStoragePath();
	public final static String CAMERA_TEMP_NAME = "/imgpicker_cameraCache.jpg";
	/**
	 * Fixed crop output file: startPhotoZoom passes it to the crop activity as its output, and the
	 * CROP_REQUEST_CODE branch decodes it afterwards.
	 */
	private static Uri cropResUri = Uri.fromFile(new File(writablePath, "/cropResTemp.jpg"));
	
	/**
	 * Compared with resultCode rather than requestCode; Activity.RESULT_CANCELED is 0, so a
	 * cancelled picker, camera or crop lands on this value.
	 */
	public final static int NONE = 0;
	public final static int ALBUM_REQUEST_CODE = 1;
	public final static int CAMERA_REQUEST_CODE = 2;
	public final static int PHOTOZOOM_REQUEST_CODE = 3;
	public final static int CROP_REQUEST_CODE = 4;
	public final static String IMAGE_UNSPECIFIED = "image/*";

	//allowsEditing    
	private static boolean allowsEdited = false;
	
	//limitImageFileSize
	private static double limitImageFileSize = 1.00f;	//MB

	//defaultJPEGCompressScale
	private static double defaultJPEGCompressScale = 0.75f;
	
    //allowsJPEGCompress
	private static boolean allowsJPEGCompress = true;
	
    
    //JPEGCompressScale
    private static double JPEGCompressScale = 0.75f;
    	    
    //limitFrameWitdh
    private static double limitFrameWitdh = 0.0f;

    //limitFrameHeight
    private static double limitFrameHeight = 0.0f;

    
	public static PCImagePicker getInstance(){
		if(instance == null){
			instance = new PCImagePicker();
		}
		return instance;
	}

	public void init(Activity tempActivity){
		activity = tempActivity;
	}
    
    
    /**
     * Scale is capped at 1.0 but not floored, and frame limits are floored at 0; for example a
     * scale of 1.5 is stored as 1.0 and later becomes JPEG quality 100.
     */
    public static void setPickParam(boolean tempAllowsEdited, double tempLimitImageFileSize, boolean tempAllowsJPEGCompress, double tempJPEGCompressScale, double tempLimitFrameWitdh, double tempLimitFrameHeight){
        
        allowsEdited = tempAllowsEdited;
        
        limitImageFileSize = tempLimitImageFileSize;
        
        allowsJPEGCompress = tempAllowsJPEGCompress;
        
        JPEGCompressScale = Math.min(tempJPEGCompressScale, 1.0f);
        
        limitFrameWitdh = Math.max(tempLimitFrameWitdh, 0.0f);
        
        limitFrameHeight = Math.max(tempLimitFrameHeight, 0.0f);

    }

	/**
	 *  Photo Album
	 */
	public static void openPhotoAlbum(){
        
        // The chosen image's content URI returns in data.getData() under ALBUM_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
		
	}
	
	
	/**
	 * 相機
	 */
	public static void openCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to this file; the CAMERA_REQUEST_CODE branch
		// rebuilds the same path, since CAMERA_TEMP_NAME already starts with a slash.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(writablePath, CAMERA_TEMP_NAME)));
		activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * 接收setActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException {  
		Log.d("[PCImagePicker]", "requestCode:" +requestCode);
		Log.d("[PCImagePicker]", "resulteCode:" +resultCode);
		Log.d("[PCImagePicker]", "data:" +data);
	
	    // A zero result code counts as a user cancel for every request, crop included, and is
	    // reported before the request code is examined.
	    if (resultCode == NONE)
	    {
			Log.d("[PCImagePicker]", "onActivityResult func resultCode is 0!");
			onClickCancel();
	        return;
	    }
	    
	    switch (requestCode)
	    {
			case ALBUM_REQUEST_CODE:

			{
				//判斷圖片檔案大小                 
				if (data == null)
				{
					Log.e("[PCImagePicker]", "onActivityResult func data is null!");
					return;
				}
				
				Log.d("[PCImagePicker]", "ALBUM_REQUEST_CODE begin");
			
				if (allowsEdited == true) {  //裁剪圖片
					// Hands off to the crop activity, whose result comes back later as
					// CROP_REQUEST_CODE; size checks run only then.
					startPhotoZoom(data.getData(), 0 ,0);
				}else{  // 不裁剪圖
					// If the size cannot be read, fileSize stays 0 and passes the limit; an
					// unreadable image then fails at decoding instead.
					int fileSize = 0;
					try
					{
						fileSize = getFileSize(data.getData());
					}
					catch (FileNotFoundException e)
					{
						Log.e("[PCImagePicker]", "onActivityResult func, requestCode:ALBUM_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
	                    
					}
					Log.d("[PCImagePicker]", "filesize:" + fileSize);
					Log.d("[PCImagePicker]", "limitsize:" + limitImageFileSize * 1024 * 1024);

					// The byte size is checked before decoding, so an oversized file is rejected
					// without building a bitmap.
					if (fileSize > limitImageFileSize * 1024 * 1024) {
						overLimitFileSize();
						return;
					}
					Bitmap photo = getBitmapFromUri(data.getData());
					if (photo == null) {
						return;
					}
					Log.d("[PCImagePicker]", "photo.getWidth():" + photo.getWidth());
					Log.d("[PCImagePicker]", "PCImagePicker.limitFrameWitdh:" + PCImagePicker.limitFrameWitdh);
					Log.d("[PCImagePicker]", "photo.getHeight():" + photo.getHeight());
					Log.d("[PCImagePicker]", "PCImagePicker.limitFrameHeight:" + PCImagePicker.limitFrameHeight);
					// Either dimension alone can reject; with limits 1024 x 768, a 1200 x 700
					// image fails on width.
					if (photo.getWidth() > limitFrameWitdh || photo.getHeight() > limitFrameHeight) {
						overLimitFrameSize();
						return;
					}
					compressAndSaveImage(photo);
				}
				
	            break;
			}
			case CAMERA_REQUEST_CODE:
			{	
				Log.d("[PCImagePicker]", "CAMERA_REQUEST_CODE begin");
				
				int fileSize = 0;
				Uri uri = Uri.fromFile(new File(writablePath + CAMERA_TEMP_NAME));
				Log.d("[PCImagePicker]", "uri:" + uri);
				if (allowsEdited == true) { // 裁剪圖片
					startPhotoZoom(uri, 0 ,0);
				} else {  //不裁剪圖片
					
					try
					{
						fileSize = getFileSize(uri);
					}
					catch (FileNotFoundException e)
					{
						Log.e("[PCImagePicker]", "onActivityResult func, CAMERA_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
	                          
					}
					Log.d("[PCImagePicker]", "filesize:" + fileSize);
					Log.d("[PCImagePicker]", "limitsize:" + limitImageFileSize * 1024 * 1024);
                    if (fileSize > limitImageFileSize * 1024 * 1024) {
                        overLimitFileSize();
						return;
                    }
					Bitmap photo = getBitmapFromUri(uri);
					if (photo == null) {
						return;
					}
                    if (photo.getWidth() > limitFrameWitdh || photo.getHeight() > limitFrameHeight) {
                        overLimitFrameSize();
						return;
                    }
					compressAndSaveImage(photo);
				}
				
				
	             break;
			}
	            
			// No handling for this code; nothing in this class starts a request with it.
			case PHOTOZOOM_REQUEST_CODE:
	            
	            break;
				
			case CROP_REQUEST_CODE:
			{	
				Log.d("[PCImagePicker]", "CROP_REQUEST_CODE begin");
				int fileSize = 0;
				if (cropResUri != null) {
					// Unlike the other branches, this one decodes the cropped file before checking
					// its byte size.
					Bitmap photo = getBitmapFromUri(cropResUri);
					if (photo == null) {
						return;
					}
					try
					{
						fileSize = getFileSize(cropResUri);
					}
					catch (FileNotFoundException e)
					{
						Log.e("[PCImagePicker]", "onActivityResult func, CAMERA_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
	                          
					}
					Log.d("[PCImagePicker]", "filesize:" + fileSize);
					Log.d("[PCImagePicker]", "limitsize:" + limitImageFileSize * 1024 * 1024);
					if (fileSize > limitImageFileSize * 1024 * 1024) {
						overLimitFileSize();
						return;
					}
					if (photo.getWidth() > limitFrameWitdh || photo.getHeight() > limitFrameHeight) {
						overLimitFrameSize();
						return;
					}
					compressAndSaveImage(photo);
					
				} else {
					Log.e("[PCImagePicker]", "onActivityResult requestCode:CROP_REQUEST_CODE, PCImagePicker.cropResUri is null");
				}
				
				break;
			}
	    }
	}
	
	/**
	 * 對要保存的圖片進行壓縮
	 * @param photo
	 */
	public boolean compressAndSaveImage(Bitmap photo) {
		
		// A null bitmap returns false without any callback.
		if (photo != null) {
			
			Log.d("[PCImagePicker]", "compressAndSaveImage begin");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			double tempJPQualityCompressScale = 0.0f;
			if (allowsJPEGCompress == false) {
				tempJPQualityCompressScale = defaultJPEGCompressScale;
			} else {
				tempJPQualityCompressScale = JPEGCompressScale;
			}
			
			// This rounds the scale to two decimals before converting it to a JPEG quality, e.g.
			// 0.753 becomes 0.75 and then 75, written with a decimal point whatever the locale.
			DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double compressScale = Double.valueOf(df.format(tempJPQualityCompressScale));
			
			Log.d("[PCImagePicker]", "compressScale:" + compressScale);
            // The cast truncates rather than rounds; a scale of 0.75 gives quality 75, and 1.0
            // gives 100.
            int compressScaleTemp = (int)(compressScale * 100);
            
			Log.d("[PCImagePicker]", "compressScale:" + compressScaleTemp);

			photo.compress(Bitmap.CompressFormat.JPEG, compressScaleTemp, os);
			// Fixed file name, so each successful save overwrites the previous result.
			String path = writablePath + "/imgpickerphototemp.jpg";
			Log.d("[PCImagePicker]", "path:" + path);
			// onImageSaved fires only when the file write succeeds; on failure the caller just
			// gets false.
			if (saveMyBitmap(path, photo, compressScaleTemp) == true) {
				onImageSaved(path);
				return true;
			}
		}
		return false;
	}
    
    /** 
     * 获取图片文件大小
     * 
     * @throws FileNotFoundException
     * */  
    public static int getFileSize(Uri uri) throws FileNotFoundException
    {  
        // Counts bytes by reading the whole stream, since a content URI need not expose a file
        // length; an open or read error is logged and the count reached so far is returned.
        int size = 0;  
        // Needs the activity set by init; a null activity fails here.
        ContentResolver cr = activity.getApplicationContext().getContentResolver();  
        try (InputStream is = cr.openInputStream(uri))
        {  
            // The bytes are counted to the end of the stream; reading stops at a read error.
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; )
                size += n;
        }  
        catch (IOException e)  
        {  
            Log.d("PCImagePicker", "getFileSize func, IOException:" + e.getMessage());
        }  
        return size;  
    }  
	
	
	/**
	 * 裁剪圖片
	 */
	public void startPhotoZoom(Uri uri,int width, int height){
		Log.d("[PCImagePicker]", "startPhotoZoom uri:" + uri);
		// Decoded only to log whether the URI is readable; the bitmap is not otherwise used.
		Bitmap testmap = getBitmapFromUri(uri);
		Log.d("[PCImagePicker]", "startPhotoZoom testmap:" + testmap);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// Asks for a square crop; the crop activity interprets these extras.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Any positive size becomes 450, while 0 or below passes through; both callers in this
		// class pass 0.
		if (width > 0) {
			width = 450;
		}
		intent.putExtra("outputX", width);  //圖片裁剪後的大小
		if (height > 0) {
			height = 450;
		}
		intent.putExtra("outputY", height);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("output",cropResUri);
		// The result is written to cropResUri instead of being returned in the intent, so the crop
		// branch reads it from that file.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, CROP_REQUEST_CODE);
	}
	
	/**
	 * Any exception yields null; callers treat null as "stop quietly".
	 */
	private Bitmap getBitmapFromUri(Uri uri){
		try {
			return MediaStore.Images.Media.getBitmap(activity.getApplicationContext().getContentResolver(), uri);
			}
		catch (Exception e)
		{
			Log.e("[PCImagePicker]", e.getMessage());
			Log.e("[PCImagePicker]", "getBitmapFromUri param uri:" + uri);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 保存裁剪後的圖片
	 * @param bitmap
	 */
	public boolean saveMyBitmap(String filePath, Bitmap bitmap, int quality){
		boolean saveResult = true;
		File f = new File(filePath);
		try

		{
			// createNewFile returns false when the file already exists, which is not treated as
			// failure; the stream opened next truncates it.
			f.createNewFile();
		}
		catch (IOException e)
		{
			Log.e("[PCImagePicker]", e.getMessage());
			saveResult = false;
		}
		FileOutputStream fOut = null;
		try
		{
			fOut = new FileOutputStream(f);
		}
		catch (FileNotFoundException e)
		{
			Log.e("[PCImagePicker]", e.getMessage());
			e.printStackTrace();
			return false;
		}
		// The result reflects the create, flush and close steps; the boolean returned by compress
		// is not consulted.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
		try
		{
			fOut.flush();
		}
		catch (IOException e)
		{
			Log.e("[PCImagePicker]", e.getMessage());
			e.printStackTrace();
			saveResult = false;
		}
		try
		{
			fOut.close();
		}
		catch (IOException e)
		{
			Log.e("[PCImagePicker]", e.getMessage());
			e.printStackTrace();
			saveResult = false;
		}
		return saveResult;
	}
	
	/**
	 * 保存圖片到相冊
	 */
	public static void saveImageToPhotoAlbum(String path){
		
		Log.d("[PCImagePicker saveImageToGallery]", "sourceFileName:" + path);
		
		// Decodes the source file first; if it is unreadable, the fail callback fires before
		// anything is created.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			Log.d("[PCImagePicker saveImageToGallery]", "bmp:" + bmp);
			
			onSavePhotoAlbumFail();
			return;
		}

		// The fallback path is used only when external storage is not mounted.
		String dir = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
		File appDir = new File(dir, "kofImages");
		if (!appDir.exists()) {
		appDir.mkdir();
		}
		// The millisecond timestamp keeps repeated saves from overwriting each other.
		String fileName = "kof_image_" + System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);

		Log.d("[PCImagePicker saveImageToGallery]", "file:" + file );
		if(!file.exists()){
			try {
				file.createNewFile(); 
				} 
			catch (IOException e) { 
				Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
				onSavePhotoAlbumFail();
				e.printStackTrace();
				return;
			}
			}
		// try-with-resources closes the stream even when compress or flush throws.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			Log.d("[PCImagePicker saveImageToGallery]", " fos:" + fos );
			Log.d("[PCImagePicker saveImageToGallery]", " bmp:" + bmp );
			
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			} 
		catch (FileNotFoundException e) {
			Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
			onSavePhotoAlbumFail();
			e.printStackTrace(); 
			return;
			} 
		catch (IOException e) {
			Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
			onSavePhotoAlbumFail();
			e.printStackTrace();
			return;
			}

		// 其次把文件插入到系統圖庫
		ContentResolver resolver = activity.getApplicationContext().getContentResolver();
		try {
			// Adds the written image to the media store as a gallery entry.
			MediaStore.Images.Media.insertImage(resolver, file.getAbsolutePath(),fileName, null);
		} catch (FileNotFoundException e) {
			Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
			onSavePhotoAlbumFail();
			e.printStackTrace();
			return;
		}
		
		// 最後通知圖庫更新
		String targetFileName = file.getAbsolutePath();
		// Asks the media scanner to index the new file so it appears in the gallery.
		activity.getApplicationContext().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFileName)));
        
		//執行cocos2dx callback函式
		onSavePhotoAlbumSuc();
	}
    

}
