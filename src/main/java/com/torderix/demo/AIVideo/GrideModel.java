/*
 * Holds one grid item's data as public fields and works out display sizes from them.
 * getHeightForWidth turns a video's pixel size into a row height: it reads the size from the file
 * once, keeps it in videoWidth and videoHeight, and keeps the result in cachedHeight.
 * getTextHeight estimates the description's height from getDescriptionText and keeps it in
 * cachedTextHeight. Both caches are plain fields and stay set until whoever holds the model resets
 * them to -1.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.torderix.demo.ConstraintTool;

import java.io.File;
import java.util.List;

public class GrideModel {
	public int type = 0;
	public boolean selected;
	public String title = null;
	public float ratioValue = 0.0f;
	public String description = null;

	public String videoPath = null;
	public String coverPath = null;
	public String videoFilePath = null; // 用于获取视频分辨率的视频文件路径，null 或空表示没有视频
	public String thumbnailPath = null;
	
	public String imagePath = null;
	public float portraitRatio = -1.0f;
	
	public String url = null;
	public float landscapeRatio = -1.0f;
	public String message = null;
	public List<String> referenceImagePaths = null; // 参考图路径列表
	
	public String status = null;
	
	public String prompt = null;
	
	// 缓存相关属性
	public int cachedHeight = -1; // 缓存的计算高度，-1表示未初始化
	public int cachedTextHeight = -1; // 缓存的文本高度，-1表示未初始化
	
	// 视频分辨率缓存
	public int videoWidth = -1; // 视频宽度，-1表示未初始化
	public int videoHeight = -1; // 视频高度，-1表示未初始化
	
	// 计算画面描述文本的高度并缓存结果
	public int getTextHeight(int textWidth, Context context) {
		// Only the textWidth and context of the first call that gives a positive height count;
		// later calls return the cached value unchanged.
		if (cachedTextHeight <= 0) {
			// 创建Paint用于测量文本
			Paint textPaint = new Paint();
			textPaint.setTextSize(14);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			int lineHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);
			
			// 计算文本行数
			int lineCount = (int) ((float) ConstraintTool.dpToPx(textPaint.measureText(getDescriptionText()), context) / textWidth) + 1;
			cachedTextHeight = (int) (ConstraintTool.dpToPx(lineHeight, context) * 1.2 * lineCount);
		}
		
		return cachedTextHeight;
	}
	
	// 获取画面描述文本（画面描述——xxx）
	public String getDescriptionText() {
		// Null gives just "无" without the prefix, while an empty description gives the prefix
		// followed by "无".
		if (description == null) {
			return "无";
		}
		// Line feeds and tabs become commas, so for example "a\nb" gives "画面描述——a,b".
		String normalizedDescription = description.replace((char) 10, ',').replace((char) 9, ',');
		return "画面描述——" + (normalizedDescription.length() == 0 ? "无" : normalizedDescription);
	}
	
	// 计算视频项的实际高度（根据宽度和视频分辨率）
	public int getHeightForWidth(int width, Context context) {
		// 如果已经缓存了高度，直接返回，避免重复计算
		if (cachedHeight > 0 && width > 0) {
			// A cached height is returned whatever the new width is; a width of 0 or less skips
			// the cache and recomputes.
			return cachedHeight;
		}
		
		// 优先使用缓存的视频分辨率计算高度
		if (videoWidth > 0 && videoHeight > 0) {
			// Example: a 1920x1080 video at width 540 gives 1080/1920 = 0.5625 and a height of
			// 303.
			float aspectRatio = (float) videoHeight / (float) videoWidth;
			cachedHeight = (int) (width * aspectRatio);
			return cachedHeight;
		}
		
		// 视频路径无效时使用默认高度140dp
		if (videoFilePath == null || videoFilePath.length() == 0) {
			// This default is not cached, so every call checks the path again.
			return ConstraintTool.dpToPx(140, context);
		}
		
		// 缓存中没有视频分辨率，尝试从视频文件获取
		if (videoWidth <= 0 || videoHeight <= 0) {
			try {
				if (videoFilePath != null && videoFilePath.length() != 0 && (new File(videoFilePath)).exists()) {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					String widthStr;
					String heightStr;
					try {
					retriever.setDataSource(videoFilePath);
					
					// 获取视频宽度
					widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					// 获取视频高度
					heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					} finally {
					
					retriever.release();
					}
					
					if (widthStr != null && heightStr != null) {
						// A parseInt failure goes to the catch below, so the resolution stays
						// unset and the default height is returned.
						this.videoWidth = Integer.parseInt(widthStr);
						this.videoHeight = Integer.parseInt(heightStr);
					}
				}
			} catch (Exception e) {
				Log.e("GrideModel", "获取视频分辨率失败", e);
			}
		}
		
		// 如果获取到了分辨率，计算高度
		if (videoWidth > 0 && videoHeight > 0) {
			float aspectRatio = (float) videoHeight / (float) videoWidth;
			cachedHeight = (int) (width * aspectRatio);
			return cachedHeight;
		}
		
		// 无法获取分辨率时使用默认高度140dp
		return ConstraintTool.dpToPx(140, context);
	}
	
	// 判断是否为竖屏
	public boolean isPortrait() {
		// Negative ratios, including the default -1, count as unset and return false, as does any
		// ratio of 1.0 or more.
		return portraitRatio >= 0.0f && portraitRatio < 1.0f;
	}
	
	// 判断是否为横屏
	public boolean isLandscape() {
		return landscapeRatio >= 0.0f && landscapeRatio < 1.0f;
	}
}
