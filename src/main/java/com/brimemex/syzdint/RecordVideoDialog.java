/*
 * Records camera video with microphone audio into a file whose name is mPath and mName joined
 * together, inside a dialog that shows a full-screen preview, a start/stop button and a time
 * label. onCreate builds the views and default settings. When the preview surface is created,
 * startPreview opens the camera and fits the preview size. The first button press unlocks the
 * camera, and initRecord configures and starts the MediaRecorder. A second press, the back key or
 * destruction of the surface all go through stopPreview, which frees the recorder before the
 * camera.
 */
package com.brimemex.syzdint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.Serializable;

public class RecordVideoDialog extends Dialog implements SurfaceHolder.Callback,View.OnClickListener {
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediarecorder;
	private String mPath;
	private String mName;
	private boolean mIsSufaceCreated = false;
	/**
	 * Recording settings, filled with defaults in init. startPreview overwrites WIDTH and HEIGHT
	 * with the preview size it picked. FPS only sets the preview frame rate, while the recorder
	 * uses the other fields.
	 */
	public class SetData implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public int WIDTH;
		public int HEIGHT;
		public int FPS;
		public int FORMAT;
		public boolean HIGHDEFINE;
		/**
		 * initRecord multiplies this by 64*1024 to get the video bit rate, so the default 15 gives
		 * 983040 bits per second.
		 */
		public int FREQUENCY;
		public int VC;
		public int AC;
		/**
		 * Maximum duration in milliseconds, passed to setMaxDuration; the default 30000 is 30
		 * seconds.
		 */
		public int TIME;
	}
	SetData  sData;
	
	private static final int  CAMERA_ID  = 0;
	private Camera mCamera; 
	private Button timeText;// 显示录制时间
	private MainActivity mMainActivity;
	private Handler handler;
	private int count = 0;
	private Button startBtn;// 开始or停止按钮
	/**
	 * False until the start press, then true so the next press stops instead; initRecord sets it
	 * back to false when prepare or start fails.
	 */
	private boolean click = false;
	public final int ENDING;
	private Context mcontext;
	/**
	 * The context must be an Activity, because RefreshCamera casts it to one. The output file is
	 * mPath + mName with no separator added, so path needs its own trailing separator.
	 */
	public RecordVideoDialog(Context context, String path, String name, MainActivity activity) {
		super(context);
		ENDING = 1;
		mcontext = context;
		mPath = path;
		mName = name;
		mMainActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		RelativeLayout rl = new RelativeLayout(mcontext);
		timeText = new Button(mcontext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timeText.setLayoutParams(layoutParams);
		timeText.setGravity(Gravity.BOTTOM);
		timeText.setText("00:00");
		

		startBtn = new Button(mcontext);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		startBtn.setLayoutParams(layoutParams2);
		startBtn.setGravity(Gravity.BOTTOM);
		startBtn.setOnClickListener(this);
		Resources resource = mcontext.getResources();
		String pkgName = mcontext.getPackageName();
        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // then leaves the button with no background.
        int resid =resource.getIdentifier("video_start", "drawable", pkgName);
        startBtn.setBackgroundResource(resid);
		
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		surfaceview = new SurfaceView(mcontext);
		surfaceview.setLayoutParams(layoutParams3);
		SurfaceHolder holder = surfaceview.getHolder();
		holder.addCallback(this);
		
		// 800x480 are upper bounds: startPreview replaces them with the largest supported preview
		// size that fits within them.
		sData = new SetData();
		sData.WIDTH = 800;
		sData.HEIGHT = 480;
		sData.FPS = 15;
		sData.FORMAT = MediaRecorder.OutputFormat.MPEG_4;
		sData.HIGHDEFINE = false;
		sData.FREQUENCY = 15;
		sData.VC = MediaRecorder.VideoEncoder.H264;
		sData.AC = MediaRecorder.AudioEncoder.DEFAULT	;
		sData.TIME = 30000;
		
		
		// Children are added with the surface first, so the button and time label are drawn over
		// the preview.
		rl.addView(surfaceview);
		rl.addView(startBtn);
		rl.addView(timeText);
		this.setContentView(rl);
	}

	//设置视频参数
	public void initRecord(int WIDTH, int HEIGHT){
		 // MediaRecorder needs this order: camera and sources before the output format, the format
		 // before encoders and size, the output file before prepare, and prepare before start.
		 // setCamera needs the camera already unlocked, which onClick does first.
		 mediarecorder= new MediaRecorder();
		 mediarecorder.reset(); 
		 mediarecorder.setCamera(mCamera);  
		 mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		 mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); 
		 // With HIGHDEFINE the profile sets format, encoders, size and bit rate, and the size and
		 // bit rate calls below then override the last two.
		 if (sData.HIGHDEFINE){
			 CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		     mediarecorder.setProfile(profile); 
		 }else{
			 mediarecorder.setOutputFormat(sData.FORMAT);
			 mediarecorder.setAudioEncoder(sData.AC);  
			 mediarecorder.setVideoEncoder(sData.VC);
		 }
		 mediarecorder.setVideoSize(WIDTH, HEIGHT);   
		 mediarecorder.setVideoEncodingBitRate(64 * 1024 * sData.FREQUENCY); 
		 
		 mediarecorder.setMaxDuration(sData.TIME);   
		 mediarecorder.setOutputFile(mPath + mName);  
		 mediarecorder.setPreviewDisplay (surfaceHolder.getSurface());  
		 try {   
		  mediarecorder.prepare(); 
		  mediarecorder.start();   //Recording is now started
		  // The button switches to the stop drawable only after start succeeds. On failure the
		  // recorder is released and the start drawable stays, so the next press starts again.
		  Resources resource = mcontext.getResources();
		  String pkgName = mcontext.getPackageName();
	      int resid =resource.getIdentifier("video_ending", "drawable", pkgName);
	      startBtn.setBackgroundResource(resid);
	      showGuideView();
		 } catch (IllegalStateException | IOException e) {   
		  e.printStackTrace();
		  mediarecorder.release();
		  mediarecorder = null;
		  click = false;
		 }   
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts; the recording is ended and the camera
		// freed before the dialog is dismissed.
		if(( keyCode == KeyEvent.KEYCODE_BACK )&& event.getRepeatCount()==0) {
			stopPreview();
			RecordVideoDialog.this.dismiss();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only refreshes the holder; the preview is not restarted on a size or format change.
		surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("videodev", "surfaceCreated");
		// The holder must be stored before startPreview, which hands it to the camera.
		surfaceHolder = holder;
		mIsSufaceCreated = true;
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 surfaceview = null;
	     surfaceHolder = null;
	     // Ends a running recording so its file is complete, releases the camera and undoes the
	     // full brightness forced in startPreview.
	     stopPreview();
	        mIsSufaceCreated = false;
	}
	
	private void startPreview() {
		Camera.Size size = null;
		Camera.Parameters parameters;
		
		try {
			mCamera = Camera.open(CAMERA_ID);
		} catch (RuntimeException e) {
			Log.i("videodev", e.toString());
			// Without a camera there is nothing to preview or record.
			dismiss();
			return;
		}
		
		parameters = mCamera.getParameters();
		size = getBestPreviewSize(sData.WIDTH, sData.HEIGHT, parameters);
		

		// size is null when no supported size fits within the bounds; the settings then keep
		// 800x480 and the camera keeps its own preview size.
		if (size != null) {
			sData.WIDTH = size.width;
			sData.HEIGHT = size.height;
			parameters.setPreviewSize(size.width, size.height);
		}
		
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		parameters.setPreviewFrameRate(sData.FPS); //FPS
		
		RefreshCamera();
		
		mCamera.setParameters(parameters);
		
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (Exception e) {
		}
		mCamera.startPreview();
		
		mMainActivity.BrightnessSetValueForce(1.0f);
	}
	
	/**
	 * Maps the display rotation to the preview rotation: 0 gives 90, 90 gives 0, 180 gives 270 and
	 * 270 gives 180. Does nothing while no camera is open.
	 */
	public void RefreshCamera()
	{
		 if (mCamera == null) {  
		       return;  
		   }  
		     int rotation;
			 rotation = ((Activity) mcontext).getWindowManager().getDefaultDisplay().getRotation();  
			   
		     switch (rotation) {  
		      case Surface.ROTATION_0:  
		    	  mCamera.setDisplayOrientation(90);   
		           break;  
		      case Surface.ROTATION_90:  

		    	  mCamera.setDisplayOrientation(0);   
		           break;  
		      case Surface.ROTATION_180:  
		    	  mCamera.setDisplayOrientation(270);   
		           break;  
		      case Surface.ROTATION_270:  
		    	  mCamera.setDisplayOrientation(180);   
		           break;  
		      default:  
		           break;  
		       }  

		
	}
	
	/**
	 * Each block checks for null and clears its field, so a repeat call, such as from both onClick
	 * and surfaceDestroyed, only repeats the brightness restore. The recorder is stopped and
	 * released before the camera it uses.
	 */
	private void stopPreview(){

        if (mediarecorder != null) {
        	try {
        		mediarecorder.stop();
        	} catch (RuntimeException e) {
        		// Thrown when no valid data was recorded yet, e.g. a stop right after start.
        		e.printStackTrace();
        	}
        	mediarecorder.release();
        	mediarecorder = null;
        }	        
		
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(null);
			} catch (Exception e) {
			}
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		mMainActivity.BrightnessRecover();
	}
	
    /**
     * 获取最接近的预览分辨率大小
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) result = size;
                }
            }
        }
        return result;
    }
	
	//结束录制
	private void end() {
		this.dismiss();
	}

	@Override
	public void onClick(View view) {
		if (view == startBtn) {
			if (!click) {
				click = true;
				
				if (count<1) {
					mCamera.unlock();
					try {
						Log.i("videodev", "initRecord");
						initRecord(sData.WIDTH, sData.HEIGHT);
					} catch (RuntimeException e) {
						mediarecorder.release();
						initRecord(sData.WIDTH, sData.HEIGHT);
					}
				}

				
			} else {
				Log.i("videodev", "stopPreview");
				stopPreview();
				end();
			}
		}
	}

	private void showGuideView()
	{
	}

}
