/*
 * Launches the system camera or gallery for a photo or video, then post-processes the result and
 * reports it to the host MainActivity. TakePicture and TakeVideo store all request parameters in
 * fields and call startActivityForResult; the host must forward onActivityResult and
 * onRequestPermissionsResult here, and these read the same fields, so one request is handled at a
 * time and a new call overwrites the last. Photos are decoded, downscaled to a pixel budget and
 * written as JPEG to path; videos are copied into dir when within a byte limit and get a PNG
 * thumbnail. Successful results end in mContext.UnitySendMessage(target, func, ...).
 */
package com.brimemex.syzdint;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhoneCamera {
    private MainActivity mContext = null;
    
    static final int CodeTakePicture = 10101;	// TakePicture(普通图片)的request code
    static final int CodeTakeIcon = 10102;		// TakePicture(头像)的request code
    static final int CodeClipPicture = 10103;	// 剪裁图片的request code
    static final int CodeTakeVideo = 10104;		// TakeVideo的request code
    static final int CodeCameraPermission = 10105;		// 相机权限请求的request code

    /**
     * Stays -1 until a request starts; onRequestPermissionsResult relaunches capture only when it
     * equals takePhotoState.
     */
    private int currentState =-1;
    static final int takePhotoState = 1;
    static final int getVideoState = 2;
    private int iconscale;	//>0 表示作为头像
    private int maxsize;	//图片的最大像素数，视频的最大字节数
    private boolean bcapture;	//是照相机获取还是相册选择
    /**
     * pathtemp receives the raw camera output and path the processed file; dir and filename are
     * joined by plain concatenation, so dir must end with a separator.
     */
    private String filename, dir, pathtemp, path;
    private String func, target, logfunc;
    private Uri uritemp, uri;
    private Intent intent;
    private int requestcode;

    public PhoneCamera(MainActivity context) {
        mContext = context;
    }

    private void print(String s) {
        mContext.LogPhone(s);
    }
    public void TakePicture(String dir, String filename, boolean bcapture, int iconscale, int maxpixelnum,
                            String func, String target, String logfunc) {
    	this.dir = dir;
    	this.filename = filename;
    	this.bcapture = bcapture;
    	this.iconscale = iconscale;
    	maxsize = maxpixelnum;
    	this.func = func;
    	this.target = target;
    	this.logfunc = logfunc;
        currentState = takePhotoState;
        
        print("进入TakePicture");
        // With dir "/sdcard/app/" and filename "a", pathtemp is "/sdcard/app/a_temp.jpg" and path
        // is "/sdcard/app/a.jpg".
        pathtemp = dir + filename + "_temp.jpg";
        path = dir + filename + ".jpg";
        uritemp = Uri.parse("file://" + pathtemp);
        uri = Uri.parse("file://" + path);
        print(uritemp.toString());
        print(uri.toString());
        // The request code selects which branch of onActivityResult handles the result; both photo
        // branches run the same post-processing.
        requestcode = (iconscale > 0) ? CodeTakeIcon : CodeTakePicture;
        if (bcapture) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);           
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 版本判断。当手机系统大于 23 时，才有必要去判断权限是否获取
                if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Nothing is launched here; once the user grants access,
                    // onRequestPermissionsResult rebuilds the same capture intent from the stored
                    // pathtemp and requestcode.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA }, CodeCameraPermission);
                    return;
                }
                else{
                    Uri imageUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName()+".myProvider", new File(pathtemp));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uritemp);
            }
        }
        else {
            // A gallery pick writes no file; the chosen item's URI arrives in the result Intent,
            // and PostProcessImage reads it from there.
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        
        print("启动activity");
        mContext.startActivityForResult(intent, requestcode);
    }


    public void TakeVideo(String dir, String filename, boolean bcapture,
                          String func, String target, String logfunc,
                          int quality, int maxsize, int maxduration) {
        this.dir = dir;
        this.filename = filename;
        this.bcapture = bcapture;
        this.func = func;
        this.target = target;
        this.logfunc = logfunc;
        this.maxsize = maxsize;
        currentState = getVideoState;

        print("进入TakePicture");
        requestcode = CodeTakeVideo;
        if (bcapture) {
            // path is set here only for capture; for a pick, onActivityResult sets it after
            // copying, keeping the picked file's extension.
            path = dir + filename + ".mp4";
            uri = Uri.parse("file://" + path);
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);    //录像质量，0 低，1 高
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) maxsize);    //byte
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxduration);    //second
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same file-provider rule as in TakePicture.
                Uri videoUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName()+".myProvider", new File(path));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }

        print("启动activity");
        mContext.startActivityForResult(intent, requestcode);
    }

    private void PostProcessImage(Intent data) {
        try
        {
            print("拍照完成或相册选择完成。");
            InputStream inputStream;
            long time_start = System.currentTimeMillis();
            // Capture reads the temp file written by the camera; a pick reads the content URI
            // returned in data.
            if(bcapture){
            	inputStream = mContext.getContentResolver().openInputStream(uritemp);
            }
            else{
    			inputStream = mContext.getContentResolver().openInputStream(data.getData());
            }
            // If decoding fails, bm is null and the next call throws; the catch below prints the
            // error and returns without writing path, and the caller still sends its callback.
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            int width = bm.getWidth(), height = bm.getHeight();
            
            print("阶段1\t" + (System.currentTimeMillis() - time_start));
            time_start = System.currentTimeMillis();
            
            float scale;
            if (width * height > maxsize * 1.2f)		//20%误差内就不再缩放了
            {
                // Dividing each side by the square root of area/maxsize brings the area near
                // maxsize. Example: 4000x3000 with maxsize 1,000,000 gives scale ≈ 3.464 and
                // aspect ≈ 1.333; w = 1154 is rounded up to 1216, and h = (int)(912.0 + 0.5) =
                // 912, so the output is 1216x912, slightly over the budget because of the
                // rounding.
                scale = (float) Math.sqrt(width * height / (float)maxsize);		//缩放值
                float aspect = width / (float)height;		//宽高比
                int w, h;
                if(aspect > 1)
                {
                    w = (int)(width / scale);
                    // Rounds the longer side up to the next multiple of 64, then derives the
                    // shorter side from the aspect ratio, clamped to at least 1.
                    w = ((w + 63) / 64) * 64;
                    h = (int) (w / aspect + 0.5f);
                    if(h < 1)
                        h = 1;
                }
                else
                {
                    h = (int)(height / scale);
                    h = ((h + 63) / 64) * 64;
                    w = (int) (h * aspect + 0.5f);
                    if(w < 1)
                        w = 1;
                }
                bm = Bitmap.createScaledBitmap(bm, w, h, true);
                
                print("缩放完成 scale = " + scale);
            }
            else
            	print("无需缩放");
            
            print("阶段2\t" + (System.currentTimeMillis() - time_start));
            time_start = System.currentTimeMillis();
            
            //将bm转换为文件
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 100 even when no scaling happened.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] b = bos.toByteArray();
            
            print("阶段3\t" + (System.currentTimeMillis() - time_start));
            time_start = System.currentTimeMillis();
            
            File mFile = new File(path);
            if(!mFile.exists())
            {
            	mFile.createNewFile();
            }
            // false opens the file in overwrite mode, so a file left by an earlier call is
            // replaced.
            FileOutputStream mFoutputStream = new FileOutputStream(mFile,false);            
            mFoutputStream.write(b);
            mFoutputStream.close();
            print("存图成功");                  
            
            print("阶段4\t" + (System.currentTimeMillis() - time_start));
            time_start = System.currentTimeMillis();
            
            print("阶段5\t" + (System.currentTimeMillis() - time_start));
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
        
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // The request-code checks are separate ifs, but a code matches at most one of them; a
        // result other than RESULT_OK logs and sends nothing.
        if (requestCode == CodeTakePicture) {
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍照或相册选择 code= " + resultCode);
                return;
            }
            PostProcessImage(data);
            // Only capture creates pathtemp; a gallery pick has no temp file to remove.
            if (bcapture) {
                File f = new File(pathtemp);
                f.delete();
            }
            // The callback gets the bare filename, without dir or extension.
            mContext.UnitySendMessage(target, func, filename);
        }
        
        if (requestCode == CodeTakeIcon) {
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍照 code= " + resultCode);
                return;
            }
            print("暂时没有剪裁功能");
            PostProcessImage(data);
            if (bcapture) {
                File f = new File(pathtemp);
                f.delete();
            }
            mContext.UnitySendMessage(target, func, filename);
        }
        
        if (requestCode == CodeClipPicture) {
            if (resultCode != Activity.RESULT_OK) {
                print("取消剪裁code= " + resultCode);
                return;
            }
            print("剪裁完成");
            if (bcapture) {
                File f = new File(pathtemp);
                f.delete();
            }
            print("将要调用" + target + "." + func);
            mContext.UnitySendMessage(target, func, filename);
            print("回调完成");
        }
        if (requestCode == CodeTakeVideo) {
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍摄或视频选择 code= " + resultCode);
                return;
            }
            print("拍摄或视频选择完成。");
            int big = 0;
            
            InputStream inputStream;
            // Defaults to an .mp4 name, which matches the capture path set in TakeVideo.
            String funcMessage = filename + ".mp4";
    		if (!bcapture) {
    			try {
    				String realName = getRealFilePath(mContext.getBaseContext(), data.getData());
    				print("realname is " + realName);
    				// The original extension is kept, so "clip.3gp" yields filename + ".3gp". A
    				// name without a dot, or a null path, keeps ".mp4".
    				int startindex = realName == null ? -1 : realName.lastIndexOf('.');
    				print("startindex is " + startindex);
    				if (startindex >= 0) {
    					funcMessage = filename + realName.substring(startindex);
    				}
    				inputStream = mContext.getContentResolver().openInputStream(data.getData());
    				// The stream's available() is only what can be read without blocking, not the size.
    				AssetFileDescriptor descriptor = mContext.getContentResolver().openAssetFileDescriptor(data.getData(), "r");
    				// getLength reports UNKNOWN_LENGTH (-1) when the provider cannot tell the
    				// size, and that value passes the limit check below.
    				long filesize = descriptor.getLength();
    				descriptor.close();
        			// maxsize is in bytes here. Only a file within the limit is copied into dir
        			// under funcMessage; a larger one sets big and is not copied.
        			if (filesize <= maxsize) {
        				big = 0;
        				path = dir + funcMessage;
        				print("将要进行文件复制 path = " + path);
        				
        				File mFile = new File(path);
        	            if (!mFile.exists()) {
        	                mFile.createNewFile();
        	            }
        				FileOutputStream mFoutputStream = new FileOutputStream(mFile,false);
        				byte[] buffer = new byte[100 * 1024];
        				int len;
        				// read returns -1 at end of stream, which ends the loop; each chunk is at
        				// most the 100 KB buffer.
        				while ((len = inputStream.read(buffer)) > 0) {
        					mFoutputStream.write(buffer, 0, len);
        				}
        				mFoutputStream.close();
        			} else {
        				big = 1;
        			}
        			inputStream.close();
            	} catch (Exception e) {
            		e.printStackTrace();
            		// Nothing was copied, so no success is reported.
            		return;
            	}
    		}

    		try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // path is the captured file or the copy made above; the thumbnail is written
                // beside it as path + ".png", such as "v1.mp4.png".
                media.setDataSource(path);
                Bitmap bitmap = media.getFrameAtTime();
                media.release();
                
                print("原先宽度是" + bitmap.getWidth());
                int realWidth, realHeight;
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                float scale;
                int size = 256;
                // Scales so the shorter side becomes 256 px. Example: a 1920x1080 frame gives
                // scale = 256/1080 ≈ 0.237, realWidth = (int)455.1 = 455 and realHeight = 256.
                if (width > height){
                    scale = (float)size / bitmap.getHeight();
                    realWidth = (int)(scale * bitmap.getWidth());
                    realHeight = size;
                }else{
                    scale = (float)size / bitmap.getWidth();
                    realHeight = (int)(scale * bitmap.getHeight());
                    realWidth = size;
                }
                 bitmap = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                File mFile = new File(path + ".png");
                if(!mFile.exists()) {
                	mFile.createNewFile();
                }
                FileOutputStream mFoutputStream = new FileOutputStream(mFile,false);            
                mFoutputStream.write(bos.toByteArray());
                mFoutputStream.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
       		
            
            print("将要调用" + target + "." + func);
            // 首字符 '1' 表示正常，'0' 表示文件过大
            mContext.UnitySendMessage(target, func, ((char) ('1' - big)) + funcMessage);
            
            print("回调完成");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        print("on request permission result , request code :  " + requestCode );
        if (requestCode == CodeCameraPermission) {
            // Only a pending photo capture is relaunched, reusing the stored pathtemp and
            // requestcode; a denial, an empty result or any other state sends nothing back.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(currentState == takePhotoState) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Uri imageUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName()+".myProvider", new File(pathtemp));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    print("启动activity");
                    mContext.startActivityForResult(intent, requestcode);
                }

            }
            }
        }



    /**
     * File URIs and URIs without a scheme use their path directly, and content URIs query the
     * MediaStore DATA column. Returns null for a null Uri, any other scheme, a null cursor, no
     * rows or a missing column.
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }


}
