/*
 * Removes image backgrounds with an ONNX Runtime session; the constructor copies the model out of
 * the app assets once, then loads it from the files directory. removeBackground scales the image
 * to 1024 by 1024 and turns it into a normalized planar RGB tensor. It runs the session and turns
 * the first output into a green mask, whose alpha follows the prediction, scaled back to the
 * original size. A failure leaves the session null or makes removeBackground return null, instead
 * of throwing.
 */
package com.torderix.demo.EditImage.Cutout;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * 基于 RMBG-1.4 背景移除模型的实现
 */
public class RMBG1_4_Segmenter {
    public OrtEnvironment ortEnvironment;
    public OrtSession.SessionOptions sessionOptions;
    public OrtSession session;

    // RMBG-1.4 模型的输入尺寸
    public int inputWidth = 1024;
    public int inputHeight = 1024;

    /**
     * 构造函数：初始化模型
     * @param context Android 应用上下文
     */
    public RMBG1_4_Segmenter(Context context) {
        // Exceptions are logged, not thrown; on failure, session stays null and removeBackground
        // returns null.
        try {
            ortEnvironment = OrtEnvironment.getEnvironment();
            sessionOptions = new OrtSession.SessionOptions();
            // Limits each operator to one thread.
            sessionOptions.setIntraOpNumThreads(1);

            // The copy must come first, because the session is loaded from the copied file, not
            // from assets.
            copyModelFromAssets(context);

            // 从应用文件目录加载模型
            String modelPath = context.getFilesDir().getPath() + "/zip/" + "3.zip";
            session = ortEnvironment.createSession(modelPath, sessionOptions);
            Log.d("RMBG1_4_Segmenter", "RMBG-1.4 模型加载成功，输入尺寸: " + inputWidth + "x" + inputHeight);

        } catch (Exception e) {
            Log.e("RMBG1_4_Segmenter", "初始化失败: " + e.getMessage());
        }
    }

    public final void copyModelFromAssets(Context context){
        try {
            String modelPath = context.getFilesDir().getPath()+"/zip/"+"3.zip";
            File f = new File(modelPath);
            // The asset is copied only when the target file is missing, so later launches reuse
            // the existing copy.
            if(!f.exists()) {
                try (InputStream is = context.getResources().getAssets().open("zip/3.zip")) {
                    File folder = new File(context.getFilesDir().getPath() + "/zip/");
                    if (!folder.exists()) {
                        // mkdir creates only the last directory level, which is enough because
                        // getFilesDir already returns an existing directory.
                        folder.mkdir();
                    }
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        f.delete();
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将输出张量转换为绿色掩码图并按原图尺寸缩放
     */
    public final Bitmap buildMaskBitmap(OnnxTensor outputTensor, int originalWidth, int originalHeight) throws OrtException {
        FloatBuffer outputBuffer = outputTensor.getFloatBuffer();
        long[] shape = outputTensor.getInfo().getShape(); // [N, C, h, w]
        // Only the first h times w values are read, which is the first channel of the first batch.
        int outputHeight = (int) shape[2];
        int outputWidth = (int) shape[3];

        Log.d("RMBG1_4_Segmenter", "输出尺寸: " + outputWidth + " x " + outputHeight);

        // 找到最小值和最大值用于归一化
        float min = outputBuffer.get(0);
        float max = outputBuffer.get(0);
        int totalPixels = outputWidth * outputHeight;
        for (int i = 0; i < totalPixels; i++) {
            float val = outputBuffer.get(i);
            if (val < min) min = val;
            if (val > max) max = val;
        }

        // 构建绿色掩码
        Bitmap maskBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        // Min-max scaling: with min -2 and max 6, a raw value of 2 becomes 0.5 and alpha 127. A
        // near-constant output uses range 1, giving alpha 0 everywhere.
        float range = (max - min) < 1e-6 ? 1.0f : (max - min);

        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {
                int i = y * outputWidth + x;
                float raw = outputBuffer.get(i);
                float normalized = (raw - min) / range;   // 归一化到 [0,1]
                int alpha = (int) (normalized * 255);      // 转换为 0~255
                maskBitmap.setPixel(x, y, Color.argb(alpha, 0, 255, 0)); // 绿色，透明度由 alpha 决定
            }
        }

        // 缩放到原图尺寸
        Bitmap scaledMask = scaleBitmap(maskBitmap, originalWidth, originalHeight);
        return scaledMask;
    }

    /**
     * 将图片转换为模型输入的浮点张量
     * - 缩放到模型输入尺寸
     * - 归一化：(pixel/255 - 0.5) / 1.0
     */
    public final OnnxTensor bitmapToTensor(Bitmap bitmap) throws OrtException {
        // 缩放到固定输入尺寸
        Bitmap scaledBitmap = scaleBitmap(bitmap, inputWidth, inputHeight);

        // 准备浮点数组 (N=1, C=3, H, W)
        FloatBuffer floatBuffer = FloatBuffer.allocate(1 * 3 * inputHeight * inputWidth);
        // Pixels go in channel-planar order; for example, green at y=2, x=3 lands at
        // (1*1024+2)*1024+3 = 1050627. A red value of 255 gives 0.5, and 0 gives -0.5.
        for (int y = 0; y < inputHeight; y++) {
            for (int x = 0; x < inputWidth; x++) {
                int pixel = scaledBitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // 归一化：(value/255 - 0.5) / 1.0
                float nr = (r / 255.0f - 0.5f) / 1.0f;
                float ng = (g / 255.0f - 0.5f) / 1.0f;
                float nb = (b / 255.0f - 0.5f) / 1.0f;

                floatBuffer.put((0 * inputHeight + y) * inputWidth + x, nr);
                floatBuffer.put((1 * inputHeight + y) * inputWidth + x, ng);
                floatBuffer.put((2 * inputHeight + y) * inputWidth + x, nb);
            }
        }
        floatBuffer.rewind();

        // The shape must match the buffer length of 3*1024*1024 floats.
        long[] shape = {1, 3, inputHeight, inputWidth};
        return OnnxTensor.createTensor(ortEnvironment, floatBuffer, shape);
    }

    /**
     * 缩放 Bitmap 到指定尺寸
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width) / bitmap.getWidth();
        float scaleHeight = ((float) height) / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);
        // Width and height are scaled independently, so the aspect ratio is not kept; true turns
        // on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * 执行推理的主方法
     * @param bitmap 输入的原始 Bitmap
     * @return 与原图同尺寸的绿色掩码 Bitmap 或 null
     */
    public Bitmap removeBackground(Bitmap bitmap) {
        // Null when the constructor failed to create the session.
        if (session == null) {
            Log.e("RMBG1_4_Segmenter", "模型未初始化");
            return null;
        }

        try {
            // 保存原图尺寸
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            // 准备输入张量
            OnnxTensor inputTensor = bitmapToTensor(bitmap);
            if (inputTensor == null) return null;

            try {
                // 运行推理
                HashMap<String, OnnxTensor> inputMap = new HashMap<>();
                // The key must match the model's input name; otherwise run throws and null is
                // returned.
                inputMap.put("input", inputTensor);
                // The result, which owns the output tensor, is closed only after the mask is
                // built, because building the mask reads the output buffer.
                try (OrtSession.Result results = session.run(inputMap)) {
                    // 获取输出
                    OnnxTensor outputTensor = (OnnxTensor) results.get(0);

                    // 构建与原图同尺寸的绿色掩码图
                    Bitmap maskBitmap = buildMaskBitmap(outputTensor, originalWidth, originalHeight);
                    return maskBitmap;
                }
            } finally {
                // 释放资源
                inputTensor.close();
            }

        } catch (OrtException e) {
            Log.e("RMBG1_4_Segmenter", "推理执行失败: " + e.getMessage());
            return null;
        }
    }
}
