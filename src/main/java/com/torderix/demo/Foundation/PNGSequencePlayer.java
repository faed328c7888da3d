/*
 * Plays a list of image URIs as a frame sequence at a fixed frame rate. decodeToSandbox, or
 * addPixels for frames already in memory, first writes each frame's pixels into a directory as
 * numbered .db files. It also writes a downscaled "s-" copy when a side exceeds 720. seekToIndex
 * later reads those files back and hands the pixels to the listener. Time is kept in microseconds,
 * with a frame's PTS equal to index / mFPS * 1e6, and setPlaying(true) starts a worker thread that
 * loops over the [mStartPTS, mEndPTS) window; static helpers name and empty the three pixel
 * directories under the app files dir.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PNGSequencePlayer
{
	/**
	 * Context that decodeToSandbox uses to open the URIs; it must be set before decoding starts.
	 */
	public EditImageActivity mEditImageActivity = null ;
	/**
	 * Set once any frame gets a downscaled copy; from then on seekToIndex reads the "s-" files
	 * instead of the full-size ones.
	 */
	private boolean mHaveThumbnail = false ;
	/**
	 * Frames per second; init overwrites it with 40, so one frame spans 25 000 microseconds.
	 */
	public int mFPS = 25 ;
	private long mStartTimeMillis = -1 ;
	/**
	 * Millisecond form of the last PTS that seekToIndex loaded, e.g. 1 500 000 us becomes 1500 ms.
	 */
	private long mCurrentTimeMillis = 0 ;

	/**
	 * Read by the play thread on every frame to decide whether to keep looping.
	 */
	private boolean mPlaying ;
	private Thread mVideoPlayThread = null ;
	public interface OnProgressChangedListener
	{
		public void onCurrentPTSChanged ( long currentPTS ) ;
		public void onStop () ;
		public void updatePixels ( int[] pixels , int width , int height , long pts ) ;
	}
	private OnProgressChangedListener mOnProgressChangedListener ;
	private int mWidth = 0  ;
	private int mHeight = 0 ;
	/**
	 * Pixels of the last frame loaded by seekToIndex, with mWidth and mHeight as its size.
	 */
	private int[] mCurrentPixels = null ;
	private long mCurrentPTS = 0 ;
	private String mCurrentPixelsFileName = null ;
	private int mOriginalWidth = 0 ;
	private int mOriginalHeight = 0 ;
	/**
	 * File names are appended directly to this path, so it needs a trailing separator, as the
	 * directory getters below provide.
	 */
	public String mPixelsDir ;
	private Thread mDecodeToSandboxThread ;

	/**
	 * decodeToSandbox reads this list back to front, so decoded index 0 is the last URI.
	 */
	public ArrayList<Uri> mPNGSequenceUriArrayList = null ;

	public long mStartPTS ;	// 单位microseconds
	public long mEndPTS ;	// 单位microseconds
	public long mDurationUs ;	// 单位microseconds

	public void setPixelsDir ( String dir )
	{
		mPixelsDir = dir ;
	}

	public void setOnProgressChangedListener ( OnProgressChangedListener l )
	{
		mOnProgressChangedListener = l ;
	}

	public PNGSequencePlayer ()
	{

	}

	public void release ()
	{
		setPlaying ( false ) ;
	}

	/**
	 * Converts seconds to microseconds, e.g. 1.25 s gives 1 250 000.
	 */
	public void setStartTime ( double startTime )
	{
		setStartPTS ( (long)( startTime * Math.pow ( 10 , 6 ) ) ) ;
	}

	public void setStartPTS ( long startPTS )
	{
		mStartPTS = startPTS ;
	}

	public void setEndTime ( double endTime )
	{
		setEndPTS ( (long)( endTime * Math.pow ( 10 , 6 ) ) ) ;
	}

	public void setEndPTS ( long endPTS )
	{
		mEndPTS = endPTS ;
	}

	public int getOriginalWidth ()
	{
		return mOriginalWidth ;
	}

	public int getOriginalHeight ()
	{
		return mOriginalHeight ;
	}

	/** 
	 * 根据index获取原始图片
	 * @param size 大小为2，可为null
	 */
	public int[] getOriginalPixelsToIndex ( long index , int[] size )
	{
		// The index is zero-padded to 20 digits, e.g. 7 becomes 00000000000000000007, so names
		// match what addPixels and decodeToSandbox wrote.
		String index_string = index + "" ;
		while ( index_string.length () < 20 )
		{
			index_string = "0" + index_string ;
		}
		String pixelDBFileName = mPixelsDir + index_string + ".db" ;
		int[] pixels = NativeFileIO.readPixelsFromFile ( pixelDBFileName ) ;
		// Always reads the full-size file, never the "s-" copy; a given size array is set to 0,0
		// if the size can't be read, and is left untouched if the pixels can't.
		if ( size != null && pixels != null )
		{
			int[] originalSize = NativeFileIO.readPixelsSizeFromFile ( pixelDBFileName ) ;
			if ( originalSize != null )
			{
				size[0] = originalSize[0] ;
				size[1] = originalSize[1] ;
			}
			else
			{
				size[0] = 0 ;
				size[1] = 0 ;
			}
		}
		return pixels ;
	}

	public int[] getCurrentPixels ()
	{
		return mCurrentPixels ;
	}

	public void init ( ArrayList<Uri> uriArrayList , OnProgressChangedListener onPNGSequenceProgressChangedListener )
	{
		mPNGSequenceUriArrayList = uriArrayList ;
		mOnProgressChangedListener = onPNGSequenceProgressChangedListener ;
		mFPS = 40 ;	// 每秒播放40张图
		mStartPTS = 0 ;
		// Sets the window to the whole sequence: 100 URIs at 40 fps give 2.5 s, so mEndPTS and
		// mDurationUs become 2 500 000.
		mEndPTS = mDurationUs = (long)( mPNGSequenceUriArrayList.size () / (double) mFPS * Math.pow ( 10 , 6 ) ) ;
	}

	public long getCurrentPTS ()
	{
		return mCurrentPTS ;
	}

	public int seek ( double ptsInSecond )
	{
		if ( ptsInSecond < 0 )
		{
			return 0 ;
		}
		// Truncates to a frame index, e.g. 1.53 s at 40 fps gives 61.2, so frame 61; the result is
		// always 0.
		int index = (int) ( ptsInSecond * mFPS ) ;
		return seekToIndex ( index ) ;
	}

	public int seekToIndex ( long index )
	{
		if ( index < 0 )
		{
			return 0 ;
		}
		// The PTS is updated before the file is read, so it moves even when the frame file is
		// missing and no pixels are delivered.
		mCurrentPTS = (long)( index / (double) mFPS * Math.pow ( 10 , 6 ) ) ;
		String index_string = index + "" ;
		while ( index_string.length () < 20 )
		{
			index_string = "0" + index_string ;
		}
		String pixelDBFileName = mPixelsDir + index_string + ".db" ;
		if ( mHaveThumbnail == true )
		{
			// 如果有缩略图
			pixelDBFileName = mPixelsDir + "s-" + index_string + ".db" ;	// 取缩略图文件
		}
		if ( mCurrentPixelsFileName != null && mCurrentPixelsFileName.contentEquals ( pixelDBFileName ) == true )
		{
			return 0 ;
		}
		int[] pixels = NativeFileIO.readPixelsFromFile ( pixelDBFileName ) ;
		int[] size = NativeFileIO.readPixelsSizeFromFile ( pixelDBFileName ) ;
		if ( pixels == null )
		{
			return 0 ;
		}
		mWidth = size[0] ;
		mHeight = size[1] ;
		mCurrentPixels = pixels ;
		// The listener is called on the seeking thread; during playback that is the play thread,
		// not the main thread.
		if ( mOnProgressChangedListener != null )
		{
			mOnProgressChangedListener.updatePixels ( pixels , mWidth , mHeight , mCurrentPTS ) ;
		}
		mCurrentTimeMillis = (long)( mCurrentPTS / Math.pow ( 10 , 3 ) ) ;
		return 0 ;
	}

	public long getDurationUs ()
	{
		return mDurationUs ;
	}

	public static void remove ( File file )
	{
		// Deletes every file below the directory, recursing into subdirectories, but leaves the
		// directories themselves; listFiles gives null for a missing or non-directory path, so
		// nothing happens then.
		File[] files ;
		files = file.listFiles ();//获取file中的所有的文件和文件夹 
		if ( files != null )
		{
			for ( int i = 0 ; i < files.length ; i++ )
			{
				if ( files[i].isFile () )
				{
					files[i].delete () ;//就删除
				}
				else if ( files[i].isDirectory () )
				{
					remove ( files[i] ) ;//否则递归这个文件夹
				}
			}
		}
	}

	/**
	 * Moves the temporary pixel directory to the final name by renaming it.
	 */
	public static void pngSequencePixelsTmpDir2Dir ( Context context )
	{
		File tmpDir = new File ( getPNGSequencePixelsDir_Tmp ( context ) ) ;
		File dir = new File ( getPNGSequencePixelsDir ( context ) ) ;
		tmpDir.renameTo ( dir ) ;
	}

	public static void pngSequencePixelsTmpDir2BackgroundDir ( Context context )
	{
		File tmpDir = new File ( getPNGSequencePixelsDir_Tmp ( context ) ) ;
		File dir = new File ( getBackgroundPNGSequencePixelsDir ( context ) ) ;
		tmpDir.renameTo ( dir ) ;
	}

	public static String getPNGSequencePixelsDir_Tmp ( Context context )
	{
		return context.getFilesDir ().getPath () + "/PNGSequencePixelsTmp/" ;
	}

	public static String getPNGSequencePixelsDir ( Context context )
	{
		return context.getFilesDir ().getPath () + "/PNGSequencePixels/" ;
	}

	public static String getBackgroundPNGSequencePixelsDir ( Context context )
	{
		return context.getFilesDir ().getPath () + "/BackgroundPNGSequencePixels/" ;
	}

	public static void removePNGSequencePixelsDir_Tmp_only ( Context context )
	{
		try
		{
			String cachePath = getPNGSequencePixelsDir_Tmp ( context ) ;
			File cacheDir = new File ( cachePath ) ;
			remove ( cacheDir ) ;
		}
		catch ( Exception e )
		{

		}
	}

	public static void removeBackgroundPNGSequencePixelsDir_only ( Context context )
	{
		try
		{
			String cachePath = getBackgroundPNGSequencePixelsDir ( context ) ;
			File cacheDir = new File ( cachePath ) ;
			remove ( cacheDir ) ;
		}
		catch ( Exception e )
		{

		}
	}

	public static void removePNGSequencePixelsDir_only ( Context context )
	{
		try
		{
			String cachePath = getPNGSequencePixelsDir ( context ) ;
			File cacheDir = new File ( cachePath ) ;
			remove ( cacheDir ) ;
		}
		catch ( Exception e )
		{

		}
	}

	/**
	 * Empties all three directories in turn; each helper catches its own exceptions, so a failure
	 * in one doesn't stop the others.
	 */
	public static void removeDir_all ( Context context )
	{
		removePNGSequencePixelsDir_Tmp_only ( context ) ;
		removeBackgroundPNGSequencePixelsDir_only ( context ) ;
		removePNGSequencePixelsDir_only ( context ) ;
	}

	private void showDecodeProgressInfo ( final VideoDecoderInterface.DecodeProgressListener decodeProgressListener , final ArrayList<Bitmap> thumbnailBitmapList , final float progress , final String msg )
	{
		if ( decodeProgressListener == null )
		{
			return ;
		}
		// Listener updates are posted to the main thread because decoding runs on its own worker
		// thread.
		AllSmallTool.postOnMainThread ( new Runnable ()
		{
			@Override
			public void run ()
			{
				if ( msg != null )
				{
					decodeProgressListener.updateProgress ( thumbnailBitmapList , progress , msg ) ;
				}
				else
				{
					decodeProgressListener.updateProgress ( thumbnailBitmapList , progress , null ) ;
				}
			}
		} , 1 ) ;
	}

	Bitmap getBitmap ( Context context , Uri uri )
	{
		InputStream stream ;
		Bitmap tmp = null ;
		try
		{
			stream = context.getContentResolver ().openInputStream ( uri ) ;
			byte[] data = AllSmallTool.getBytes ( stream ) ;
			stream.close () ;
			if ( data == null )
			{
				return null ;
			}
			else
			{
				tmp = BitmapFactory.decodeByteArray ( data , 0 , data.length ) ;
			}
			// Rotates by the negative of the degree read for the URI.
			int degree = AllSmallTool.getBitmapDegree ( context , uri ) ;
			stream.close () ;
			if ( degree != 0 )
			{
				tmp = AllSmallTool.rotaingImageView ( tmp , -degree ) ;
			}
		}
		catch ( Exception e )
		{
		}
		// Any exception above is swallowed, so callers get null, or the bitmap decoded before the
		// failure.
		return tmp ;
	}

	public void addPixels ( int[] pixels , int width , int height , int index , long pts , String pixelsDir )
	{
		// Index 0 starts a new sequence by emptying and creating the directory, so frames must be
		// added starting from 0.
		if ( index == 0 )
		{
			mPixelsDir = pixelsDir ;
			File mPixelsDirFile = new File ( mPixelsDir ) ;
			remove ( mPixelsDirFile ) ;
			if ( mPixelsDirFile.exists () == false )
			{
				mPixelsDirFile.mkdir () ;
			}
		}
		if ( pixels == null )
		{
			return ;
		}

		String index_string = index + "" ;
		while ( index_string.length () < 20 )
		{
			index_string = "0" + index_string ;
		}
		String pixelDBFileName = pixelsDir + index_string + ".db" ;
		// Overwritten per frame, so these hold the last frame's size.
		mOriginalWidth = width ;
		mOriginalHeight = height ;
		NativeFileIO.writeToFile ( pixels , width , height , pixelDBFileName ) ;
		// Scale is the larger of width/720 and height/720; e.g. 1920x1080 gives 2.667, inverted to
		// 0.375, so a 720x405 "s-" copy is written. Frames within 720x720 get no copy.
		float scale = 1 ;
		if ( width / (float) ( 720 ) > scale )
		{
			scale = width / (float) ( 720 ) ;
		}
		if ( height / (float) ( 720 ) > scale )
		{
			scale = height / (float) ( 720 ) ;
		}
		if ( scale > 1 )
		{
			mHaveThumbnail = true ;
			pixelDBFileName = pixelsDir + "s-" + index_string + ".db" ;
			scale = 1 / scale ;	// 逆向
			int newWidth = (int) ( width * scale ) ;
			int newHeight = (int) ( height * scale ) ;
			NativeFileIO.writeScaleToFile ( pixels , width , height , newWidth , newHeight , pixelDBFileName ) ;
		}
	}

	public void decodeToSandbox ( final String pixelsDir , final int numberOfThumbnail , final VideoDecoderInterface.DecodeProgressListener decodeProgressListener )
	{
		// Clears the target directory synchronously and then decodes on a new thread; init must
		// run first, since the worker reads mPNGSequenceUriArrayList.
		mPixelsDir = pixelsDir ;
		File mPixelsDirFile = new File ( mPixelsDir ) ;
		remove ( mPixelsDirFile ) ;
		if ( mPixelsDirFile.exists () == false )
		{
			mPixelsDirFile.mkdir () ;
		}
		mDecodeToSandboxThread = new Thread ( new Runnable ()
		{
			@Override
			public void run ()
			{
				showDecodeProgressInfo ( decodeProgressListener , null , 0 , null ) ;
				float progress = 0 ;
				int index = 0 ;
				long count = mPNGSequenceUriArrayList.size () ;
				// Resets mCurrentPTS to 0; the directory was just emptied, so no pixels are
				// delivered here.
				seek ( 0 ) ;
				// 每个缩略图图片占用多少原视频帧
				long addInterval1 = 0 ;
				if ( numberOfThumbnail > 0 )
				{
					// e.g. 100 frames and 8 thumbnails give an interval of 12, so thumbnails are
					// taken at frames 0, 12, ..., 96, nine in all.
					addInterval1 = (int) ( count / numberOfThumbnail ) ;
				}
				ArrayList<Bitmap> thumbnailBitmapList = new ArrayList<Bitmap> () ;
				// Stops early if the thread is interrupted; a frame whose bitmap can't be read is
				// skipped and leaves a gap in the numbered files.
				while ( index < mPNGSequenceUriArrayList.size () && !Thread.interrupted () )
				{

					Uri uri = mPNGSequenceUriArrayList.get ( mPNGSequenceUriArrayList.size () - (int) index - 1 ) ;
					Bitmap bitmap = getBitmap ( mEditImageActivity , uri ) ;
					if ( bitmap == null )
					{
						index++ ;
						continue ;
					}
					String index_string = index + "" ;
					while ( index_string.length () < 20 )
					{
						index_string = "0" + index_string ;
					}
					String pixelDBFileName = pixelsDir + index_string + ".db" ;
					mWidth = bitmap.getWidth () ;
					mHeight = bitmap.getHeight () ;
					int[] pixels = new int[mWidth * mHeight] ;
					bitmap.getPixels ( pixels , 0 , mWidth , 0 , 0 , mWidth , mHeight ) ;
					NativeFileIO.writeToFile ( pixels , mWidth , mHeight , pixelDBFileName ) ;
					// Progress is computed before index is incremented, so it lags one frame and
					// is capped at 0.99 below; only the final call reports 1 together with the
					// thumbnail list.
					progress = index / (float) count ;
					float scale = 1 ;
					if ( mWidth / (float) ( 720 ) > scale )
					{
						scale = mWidth / (float) ( 720 ) ;
					}
					if ( mHeight / (float) ( 720 ) > scale )
					{
						scale = mHeight / (float) ( 720 ) ;
					}
					if ( scale > 1 )
					{
						mHaveThumbnail = true ;
						pixelDBFileName = pixelsDir + "s-" + index_string + ".db" ;
						scale = 1 / scale ;	// 逆向

						Matrix matrix = new Matrix () ;
						matrix.postScale ( scale , scale ) ; // 长和宽放大缩小的比例
						Bitmap thumbnailBitmap = Bitmap.createBitmap ( bitmap , 0 , 0 , bitmap.getWidth () , bitmap.getHeight () , matrix , false ) ;

						int[] thumbnailBitmapPixels = new int[thumbnailBitmap.getWidth () * thumbnailBitmap.getHeight ()] ;
						thumbnailBitmap.getPixels ( thumbnailBitmapPixels , 0 , thumbnailBitmap.getWidth () , 0 , 0 , thumbnailBitmap.getWidth () , thumbnailBitmap.getHeight () ) ;
						NativeFileIO.writeToFile ( thumbnailBitmapPixels , thumbnailBitmap.getWidth () , thumbnailBitmap.getHeight () , pixelDBFileName ) ;
					}
					if ( addInterval1 > 0 && index % addInterval1 == 0 )
					{
						// Gallery thumbnails shrink by a factor of at least 10, or more if needed
						// to bring the longer side to 100; e.g. 1920x1080 gives 19.2, so about
						// 100x56.
						float self_scale = 10 ;
						if ( mWidth / (float) ( 100 ) > self_scale )
						{
							self_scale = mWidth / (float) ( 100 ) ;
						}
						if ( mHeight / (float) ( 100 ) > self_scale )
						{
							self_scale = mHeight / (float) ( 100 ) ;
						}
						self_scale = 1 / self_scale ;	// 逆向

						Matrix matrix = new Matrix () ;
						matrix.postScale ( self_scale , self_scale ) ; // 长和宽放大缩小的比例
						Bitmap thumbnailBitmap = Bitmap.createBitmap ( bitmap , 0 , 0 , bitmap.getWidth () , bitmap.getHeight () , matrix , false ) ;

						thumbnailBitmapList.add ( thumbnailBitmap ) ;
					}
					index++ ;
					if ( decodeProgressListener != null )
					{
						if ( progress > 0.99 )
						{
							progress = 0.99f ;
						}
						showDecodeProgressInfo ( decodeProgressListener , null , progress , null ) ;
					}
				}
				if ( decodeProgressListener != null )
				{
					showDecodeProgressInfo ( decodeProgressListener , thumbnailBitmapList , 1 , null ) ;
				}
			}
		} ) ;
		mDecodeToSandboxThread.start () ;
	}

	// 功能：运行或者暂停
	// 参数：状态，true为运行，false为暂停
	// 返回值：无
	public void setPlaying ( boolean playing )
	{
		// Repeating the current state does nothing, so a second setPlaying(true) does not restart
		// the thread.
		if ( mPlaying == playing )
		{
			return ;
		}
		mStartTimeMillis = -1 ;
		if ( playing == true )
		{
			// 加入这个判断可以防止直接seek后start会跳回头部
			if ( mCurrentPTS >= mStartPTS && mCurrentPTS <= mEndPTS )
			{
				double seekPTS = (double) mCurrentPTS / Math.pow ( 10 , 6 ) ;
				seek ( seekPTS ) ;
			}
			else
			{
				double seekPTS = (double) mStartPTS / Math.pow ( 10 , 6 ) ;
				seek ( seekPTS ) ;
			}
		}
		mPlaying = playing ;
		if ( mPlaying == false )
		{
			// Pausing interrupts and stops the play thread; mCurrentPTS keeps the last frame, so
			// the next play resumes there if it lies inside the window.
			if ( mVideoPlayThread != null )
			{
				try
				{
					mVideoPlayThread.interrupt () ;
				}
				catch ( Exception e )
				{
					e.printStackTrace () ;
				}
				try
				{
					mVideoPlayThread.stop () ;
				}
				catch ( Exception e )
				{
					e.printStackTrace () ;
				}
				mVideoPlayThread = null ;
			}
		}
		else
		{
			mStartTimeMillis = System.currentTimeMillis () - mCurrentTimeMillis ;
			// Any previous play thread is stopped before the new one is created, so only one loop
			// drives the frames.
			if ( mVideoPlayThread != null )
			{
				try
				{
					mVideoPlayThread.interrupt () ;
				}
				catch ( Exception e )
				{
					e.printStackTrace () ;
				}
				try
				{
					mVideoPlayThread.stop () ;
				}
				catch ( Exception e )
				{
					e.printStackTrace () ;
				}
				mVideoPlayThread = null ;
			}
			mVideoPlayThread = new Thread ( new Runnable ()
			{
				@Override
				public void run ()
				{
					// Starts from the frame at mCurrentPTS, e.g. 1 500 000 us at 40 fps is frame
					// 60.
					long index = (long) (double) ( mCurrentPTS / Math.pow ( 10 , 6 ) * mFPS ) ;
					while ( mPlaying == true && !Thread.interrupted () )
					{
						long startTimeMillis = System.currentTimeMillis () ;
						long currentPTS = (long) (double) ( index / (double) mFPS * Math.pow ( 10 , 6 ) ) ;
						// Wraps to the window start when the frame falls outside [mStartPTS,
						// mEndPTS), so playback loops until paused.
						if ( currentPTS < mStartPTS || currentPTS >= mEndPTS )
						{
							index = (long) (double) ( mStartPTS / Math.pow ( 10 , 6 ) * mFPS ) ;
							currentPTS = (long) (double) ( index / (double) mFPS * Math.pow ( 10 , 6 ) ) ;
						}
						final long currentPTS_final = currentPTS ;
						seekToIndex ( index ) ;
						if ( mOnProgressChangedListener != null )
						{
							// The PTS reported is offset by mWindowStartPTS of the first layer
							// with type 1; if no such layer exists, nothing is reported.
							AllSmallTool.postOnMainThread ( new Runnable ()
							{
								@Override
								public void run ()
								{
									LayerInfo pngSequenceLayerInfo = null ;
									for ( int i = 0 ; i < WindowInfo.shareWindowInfo ().getLayerCount () ; i++ )
									{
										LayerInfo layerInfo = WindowInfo.shareWindowInfo ().getLayerInfo ( i ) ;
										// 图层类型1为PNG序列图层
										if ( layerInfo.mLayerType == 1 )
										{
											pngSequenceLayerInfo = layerInfo ;
											break ;
										}
									}
									if ( pngSequenceLayerInfo != null )
									{
										mOnProgressChangedListener.onCurrentPTSChanged ( pngSequenceLayerInfo.mWindowStartPTS + currentPTS_final ) ;
									}
								}
							} , 1 ) ;
						}
						long endTimeMillis = System.currentTimeMillis () ;
						// Sleeps for the rest of the frame period, which at 40 fps is 25 ms minus
						// the time spent loading; there is no sleep when loading took longer.
						long sleepTime = (long) ( 1 / (double) mFPS * Math.pow ( 10 , 3 ) - ( endTimeMillis - startTimeMillis ) ) ;
						Log.v ( "FP" , "sleepTime = " + sleepTime ) ;
						if ( sleepTime > 0 )
						{
							try
							{
								Thread.sleep ( sleepTime ) ;
							}
							catch ( InterruptedException e )
							{
								// An interruption during the sleep ends the loop.
								e.printStackTrace () ;
								break ;
							}
						}
						index++ ;
						System.gc () ;
					}
				}
			} ) ;
			mVideoPlayThread.start () ;
		}
	}

}
