/*
 * Runs an ONNX model on an Android bitmap and turns its single-channel output into a grayscale
 * bitmap. copyModelToInternalStorage copies the bundled model asset into the app's files
 * directory, because the session is opened from a file path. estimateDepth calls it first, then
 * opens a new session and shrinks the image to about 512×512 pixels while keeping its aspect
 * ratio. It packs the pixels as a channel-first float tensor scaled to [-1,1], runs the model, and
 * min-max normalizes the first output into gray levels. Each call creates and closes its own
 * session and environment, so no state is kept between calls.
 */
package com.torderix.demo.Foundation;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static methods and no instance state.
 */
public class Depth {



    /**
     * Copies the asset to files/zip/2.zip, which is the exact path estimateDepth later passes to
     * createSession.
     */
    public static void copyModelToInternalStorage(Context context) {
        try {
            String file_path = context.getFilesDir().getPath() + "/zip/";
            File file = new File(file_path + "2.zip");
            // When the file already exists, the copy is skipped, so only the first call pays the
            // copy cost.
            if(file.exists() == false) {
                try (InputStream inputStream = context.getResources().getAssets().open("zip/" + "2.zip")) {
                    // 保存到应用的内部存储中
                    File file_dir = new File(file_path);
                    if (!file_dir .exists()){
                        // mkdir creates only the last directory level; its parent, the files directory
                        // returned by getFilesDir, already exists.
                        file_dir.mkdir();
                    }
                    try (FileOutputStream outputStream = new FileOutputStream(file_path + "2.zip")) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // read returns -1 at end of stream, so the loop writes each 1 KB chunk until the
                        // asset is exhausted.
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        // A half-written model would be taken as copied on every later call.
                        file.delete();
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            // I/O errors are only printed, and the caller is not told whether the copy succeeded.
            e.printStackTrace();
        }
    }



    /**
     * Returns a bitmap sized by the model output's H and W, not by the input bitmap. Returns a
     * 100×100 red bitmap when the output is not 3-D or reading it throws, and null when ONNX
     * Runtime throws OrtException.
     */
    public static Bitmap estimateDepth(Context context, Bitmap inputBitmap) {
        try {
            // 初始化ONNX运行时环境
            OrtEnvironment env = OrtEnvironment.getEnvironment();

            // 复制模型文件到内部存储
            copyModelToInternalStorage(context);

            // 加载ONNX模型
            String file_path = context.getFilesDir().getPath() + "/zip/";
            // A new session is built on every call and closed before returning.
            OrtSession session = env.createSession(
                    file_path + "2.zip",
                    new OrtSession.SessionOptions());

            // 预处理输入图像
            int originalHeight = inputBitmap.getHeight();
            int originalWidth = inputBitmap.getWidth();

            // 目标像素数
            final int targetPixels = 512 * 512;

            // 计算总像素数
            int totalPixels = originalHeight * originalWidth;

            // 保持长宽比计算缩放尺寸
            int newHeight, newWidth;

            // Example: a 1024×768 image has 786432 pixels, which is above 262144, and its aspect
            // ratio is 1.333. newHeight is (int)sqrt(262144/1.333) = 443, and newWidth is
            // (int)(443×1.333) = 590. Images at or below 512×512 pixels are never upscaled.
            if (totalPixels > targetPixels) {
                // 超过目标像素数时计算缩放尺寸以适应目标像素数
                float aspectRatio = (float) originalWidth / originalHeight;

                // 计算等比例尺寸
                newHeight = (int) Math.sqrt(targetPixels / aspectRatio);
                // Width is derived from the already-truncated height, so the product stays at or
                // just under the pixel target.
                newWidth = (int) (newHeight * aspectRatio);
            } else {
                // 否则直接使用原始尺寸
                newHeight = originalHeight;
                newWidth = originalWidth;
            }

            // 创建调整大小后的bitmap（等比例缩放）
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);

            // 将调整大小后的bitmap转为数组并归一化
            float[][][][] inputArray = new float[1][3][newHeight][newWidth];
            // Fills a [1][3][H][W] array, meaning batch, channel, row, column, one getPixel call
            // per pixel; alpha is dropped.
            for (int y = 0; y < newHeight; y++) {
                for (int x = 0; x < newWidth; x++) {
                    int pixel = resizedBitmap.getPixel(x, y);

                    // 直接从[0,255]归一化到[-1,1]
                    float r = (Color.red(pixel) / 255.0f) * 2.0f - 1.0f;
                    float g = (Color.green(pixel) / 255.0f) * 2.0f - 1.0f;
                    float b = (Color.blue(pixel) / 255.0f) * 2.0f - 1.0f;

                    inputArray[0][0][y][x] = r;  // R通道
                    inputArray[0][1][y][x] = g;  // G通道
                    inputArray[0][2][y][x] = b;  // B通道
                }
            }


            // 创建输入张量并运行推理
            OnnxTensor inputTensor = OnnxTensor.createTensor(env, inputArray);
            Map<String, OnnxTensor> inputs = new HashMap<>();
            // The key must match the model's input name, or run fails with OrtException.
            inputs.put("pixel_values", inputTensor);

            OrtSession.Result results;
            try {
                results = session.run(inputs);
            } catch (OrtException e) {
                inputTensor.close();
                session.close();
                throw e;
            }


            // 获取输出并转换为位图
            OnnxTensor outputTensor = (OnnxTensor) results.get(0);
            long[] outputShape = outputTensor.getInfo().getShape();
            Log.v("FP", "输出形状: " + java.util.Arrays.toString(outputShape));
            // 根据不同的模型输出格式调整形状处理
            Bitmap depth_map;
            try {
                // Only a [1, H, W] output is drawn; any other rank produces the red error image.
                if(outputShape.length == 3) {
                    // 正确的输出格式 [1, H, W]
                    int height = (int)outputShape[1];
                    int width = (int)outputShape[2];

                    // 创建深度图位图
                    depth_map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    // 将深度值映射到灰度图(0-255)
                    FloatBuffer buffer = outputTensor.getFloatBuffer();
                    // The first pass finds the range used to stretch the values over 0–255.
                    float minVal = Float.MAX_VALUE;
                    float maxVal = -Float.MAX_VALUE;

                    // 找出最小值和最大值用于归一化
                    buffer.rewind();  // 重置buffer指针
                    while (buffer.hasRemaining()) {
                        float value = buffer.get();
                        minVal = Math.min(minVal, value);
                        maxVal = Math.max(maxVal, value);
                    }
                    // Without this rewind, the second pass would start at the buffer's end, and
                    // get would throw BufferUnderflowException.
                    buffer.rewind();  // 重置buffer指针以便再次读取

                    // 根据[1,H,W]布局处理数据
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // 从buffer中读取单个值
                            float value = buffer.get();
                            // 归一化值到0-1范围
                            float normalized = (value - minVal) / (maxVal - minVal);
                            // 转换为0-255的灰度值
                            int pixelValue = (int)(normalized * 255);
                            // 设置像素(灰度图)
                            depth_map.setPixel(x, y, Color.rgb(pixelValue, pixelValue, pixelValue));
                        }
                    }
                } else {
                    // 意外的形状，创建一个错误提示图像
                    Log.e("DepthEstimation", "不支持的输出形状: " + java.util.Arrays.toString(outputShape));
                    // A solid red 100×100 bitmap signals failure to the caller instead of
                    // returning null.
                    depth_map = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    depth_map.eraseColor(Color.RED);  // 填充红色以表示错误
                }
            } catch (Exception e) {
                Log.e("DepthEstimation", "处理输出时出错: " + e.getMessage());
                e.printStackTrace();
                depth_map = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                depth_map.eraseColor(Color.RED);  // 填充红色以表示错误
            }

            // 清理资源
            inputTensor.close();
            results.close();
            session.close();
            env.close();


            return depth_map;
        }
        catch (OrtException e) {
            Log.v("FP", "Error estimating depth: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }



}
