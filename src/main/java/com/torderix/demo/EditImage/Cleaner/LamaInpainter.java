/*
 * Runs an ONNX inpainting model on a bitmap and a mask, and returns an image at the original size.
 * Masked pixels come from the model output and all other pixels come from the input. The
 * constructor copies the model once from assets to the app's files directory and opens a
 * single-threaded session; if that fails, session stays null and runInference returns null.
 * Inference scales both bitmaps to 512×512, builds planar float tensors, reads a 3×512×512 output,
 * scales it back up and pastes it in through the mask.
 */
package com.torderix.demo.EditImage.Cleaner;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class LamaInpainter {
    public OrtEnvironment ortEnvironment;
    public OrtSession session;
    public OrtSession.SessionOptions sessionOptions;
    /**
     * Name of the model file under zip/, both in the assets and in the files directory.
     */
    public String modelFileName = "1.zip";

    public LamaInpainter(Context context) {
        try {
            ortEnvironment = OrtEnvironment.getEnvironment();
            sessionOptions = new OrtSession.SessionOptions();
            // Limits each operator to one thread inside the session.
            sessionOptions.setIntraOpNumThreads(1);

            // Must run before createSession, which opens the model from the files directory, not
            // from assets.
            copyModelFromAssets(context);
            String modelPath = context.getFilesDir().getPath() + "/zip/" + modelFileName;
            session = ortEnvironment.createSession(modelPath, sessionOptions);

            Log.d("LamaInpainter", "模型加载成功");
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged and leaves session null.
            Log.e("LamaInpainter", "初始化失败: " + e.getMessage());
        }
    }

    public final void copyModelFromAssets(Context context) {
        try {
            String path = context.getFilesDir().getPath() + "/zip/";
            File file = new File(path + modelFileName);
            // The copy runs only when the file is absent, so an existing file is reused as it is.
            if (!file.exists()) {
                try (InputStream assetsInputStream = context.getResources().getAssets().open("zip/" + modelFileName)) {
                    File filePath = new File(path);
                    // mkdir creates only the zip folder; the files directory above it is expected to
                    // exist.
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(path + modelFileName)) {
                        int byteCount = 0;
                        byte[] buffer = new byte[1024];
                        // Copies 1 KB at a time until read reports no more bytes; IOExceptions are printed
                        // and swallowed.
                        while ((byteCount = assetsInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, byteCount);
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the model failed to load or inference throws. The image and the mask may
     * differ in size because both are rescaled.
     */
    public Bitmap runInference(Bitmap image, Bitmap mask) {
        if (session == null) {
            Log.e("LamaInpainter", "模型未初始化");
            return null;
        }

        try {
            // --- 步骤 1: 记录下原始尺寸 ---
            int originalWidth = image.getWidth();
            int originalHeight = image.getHeight();

            // --- 步骤 2: 执行推理流程 ---
            Map<String, OnnxTensor> inputTensors = buildInputTensors(image, mask);
            // 从模型输出创建512x512位图
            Bitmap resultBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            try (OrtSession.Result result = session.run(inputTensors)) {
                // Only the first output is read, and it is taken as a 1×3×512×512 float tensor in
                // channel-plane order.
                OnnxTensor outputTensor = (OnnxTensor) result.get(0);
                FloatBuffer outputBuffer = outputTensor.getFloatBuffer();

                for (int y = 0; y < 512; y++) {
                    for (int x = 0; x < 512; x++) {
                        float r = outputBuffer.get(0 * 512 * 512 + y * 512 + x);
                        float g = outputBuffer.get(1 * 512 * 512 + y * 512 + x);
                        float b = outputBuffer.get(2 * 512 * 512 + y * 512 + x);
                        // Output values are clamped to 0–255 and truncated, so 300.2 becomes 255, -4
                        // becomes 0 and 127.9 becomes 127, even though the inputs were scaled to 0–1.
                        int red = (int) Math.max(0, Math.min(255, r));
                        int green = (int) Math.max(0, Math.min(255, g));
                        int blue = (int) Math.max(0, Math.min(255, b));
                        resultBitmap.setPixel(x, y, Color.argb(255, red, green, blue));
                    }
                }
            } finally {
                // 清理ONNX张量
                for (OnnxTensor tensor : inputTensors.values()) {
                    // Input tensors are closed only after the output buffer has been copied into the
                    // bitmap.
                    tensor.close();
                }
            }

            if (resultBitmap == null) return null;

            // --- 步骤 3: 执行“图像校正”流程，将512x512结果还原到原始尺寸 ---

            // 3.1 将模型的512x512输出缩放到原始尺寸
            Bitmap scaledInpaintResult = scaleBitmap(resultBitmap, originalWidth, originalHeight);

            // 3.2 将用户的掩码缩放到原始尺寸，以便进行融合操作
            Bitmap originalMaskScaled = scaleBitmap(mask, originalWidth, originalHeight);

            // 3.3 创建一个与原图尺寸相同，背景透明的新图像
            Bitmap finalBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);

            // 3.4 将原始图像作为底图画上去，这样未修复的区域会保留原貌
            Canvas canvas = new Canvas(finalBitmap);
            // Drawing the original first means every pixel outside the mask keeps its input value.
            canvas.drawBitmap(image, 0, 0, null);

            // 3.5 遍历像素，根据蒙版，将修复好的区域“粘贴”到画布上
            for (int y = 0; y < originalHeight; y++) {
                for (int x = 0; x < originalWidth; x++) {
                    int maskColor = originalMaskScaled.getPixel(x, y);
                    // The upscaled result and mask both match the input size, so one index
                    // addresses all three bitmaps. The mask is binarised by luma with the same
                    // threshold as the model input: pure green gives 0.587 × 255 ≈ 149 and is
                    // replaced, while black gives 0 and is kept.
                    int gray = (int)(0.299 * Color.red(maskColor) + 0.587 * Color.green(maskColor) + 0.114 * Color.blue(maskColor));

                    // 如果当前像素在用户画的笔刷区域内
                    if (gray > 50) {
                        // 直接从放大到原始尺寸的、模型生成的修复图像中取出像素，并画在画布上
                        finalBitmap.setPixel(x, y, scaledInpaintResult.getPixel(x, y));
                    }
                }
            }

            return finalBitmap; // 返回原始分辨率的最终结果

        } catch (OrtException e) {
            // Only ONNX errors are caught; other runtime failures reach the caller.
            Log.e("LamaInpainter", "推理执行失败: " + e.getMessage());
            return null;
        }
    }

    // 构建输入张量 (无均值)
    public final Map<String, OnnxTensor> buildInputTensors(Bitmap image, Bitmap mask) throws OrtException {
        Bitmap resizedImage = scaleBitmap(image, 512, 512);
        Bitmap resizedMask = scaleBitmap(mask, 512, 512);
        FloatBuffer imageBuffer = FloatBuffer.allocate(3 * 512 * 512);
        FloatBuffer maskBuffer = FloatBuffer.allocate(1 * 512 * 512);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                int pixel = resizedImage.getPixel(x, y);
                // Pixels are stored plane by plane with values 0–1. Channel c at (x, y) sits at
                // c·262144 + y·512 + x, so green at (10, 2) is at index 263178.
                imageBuffer.put(0 * 512 * 512 + y * 512 + x, Color.red(pixel) / 255.0f);
                imageBuffer.put(1 * 512 * 512 + y * 512 + x, Color.green(pixel) / 255.0f);
                imageBuffer.put(2 * 512 * 512 + y * 512 + x, Color.blue(pixel) / 255.0f);
            }
        }
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                int pixel = resizedMask.getPixel(x, y);
                int gray = (int)(0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
                // Each mask value becomes exactly 0 or 1, depending on whether its luma is above
                // 50.
                maskBuffer.put(y * 512 + x, gray > 50 ? 1.0f : 0.0f);
            }
        }
        imageBuffer.rewind();
        maskBuffer.rewind();
        OnnxTensor imageTensor = OnnxTensor.createTensor(ortEnvironment, imageBuffer, new long[]{1, 3, 512, 512});
        OnnxTensor maskTensor = OnnxTensor.createTensor(ortEnvironment, maskBuffer, new long[]{1, 1, 512, 512});
        Map<String, OnnxTensor> inputs = new HashMap<>();
        inputs.put("image", imageTensor);
        inputs.put("mask", maskTensor);
        return inputs;
    }

    /**
     * Stretches src to exactly the given size with filtering and ignores aspect ratio; going from
     * 1024×768 to 512×512 uses factors 0.5 and about 0.667.
     */
    public final Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / src.getWidth();
        float scaleHeight = (float) newHeight / src.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
