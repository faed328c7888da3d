/*
 * Keeps a list of GrideModel records in AIVideo/video_history.json under the app's files
 * directory, and deletes the local files a record points to. loadHistory reads the whole file,
 * maps each stored m_* key onto a GrideModel field and keeps only records with a non-empty task
 * id. mergeAndSave and removeRecord both reload through loadHistory, change the list and write it
 * back while holding lock, so two such calls never interleave. Every write goes to a .tmp file
 * next to the history file first and then replaces it. saveHistory and deleteModelFiles take no
 * lock of their own.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonPrimitive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 视频历史记录管理器
 * 负责加载和保存视频历史记录到 AIVideo/video_history.json 文件
 */
public class VideoHistoryManager {
    // 文件保存锁，确保同一时间只有一个地方可以保存文件
    public final Object lock = new Object();
    
    /**
     * Read by getHistoryFile on every call to locate the files directory.
     */
    public Context context;
    /**
     * Set once in the constructor and used only by loadHistory to parse the file text into
     * jsonArray.
     */
    public Gson gson;

    /**
     * Only stores the context and builds gson; no file is touched until a load or save is called.
     */
    public VideoHistoryManager(Context context) {
        this.context = context;
        // 创建 Gson 实例
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * 加载历史记录
     */
    public ArrayList<GrideModel> loadHistory() {
        // Created before the try so the method can still return it after the catch: a missing file
        // gives an empty list, and an exception part-way through returns whatever records were
        // already added.
        ArrayList<GrideModel> historyList = new ArrayList<>();
        
        try {
            File historyFile = getHistoryFile();
            if (!historyFile.exists()) {
                Log.d("VideoHistoryManager", "历史记录文件不存在");
                return historyList;
            }
            
            // Reads the whole file into memory in 1024-char chunks as UTF-8, the same encoding
            // both save methods write with.
            FileInputStream fis = new FileInputStream(historyFile);
            InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
            StringBuilder jsonString = new StringBuilder();
            char[] buffer = new char[1024];
            int length;
            
            // read returns -1 at end of stream, which ends the loop; the > 0 test also stops on a
            // zero-length read.
            while ((length = reader.read(buffer)) > 0) {
                jsonString.append(buffer, 0, length);
            }
            
            reader.close();
            fis.close();
            
            // If jsonArray comes back null, nothing is added and an empty list is returned.
            // Otherwise each element becomes a fresh GrideModel, and any field whose key is absent
            // keeps the value GrideModel starts with.
            JsonArray jsonArray = gson.fromJson(jsonString.toString(), JsonArray.class);
            if (jsonArray != null) {
                for (JsonElement element : jsonArray) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    GrideModel model = new GrideModel();
                    
                    // 读取所有字段
                    // m_state (对应 type, int)
                    if (jsonObject.has("m_state")) {
                        // String keys below are read only when present and when the value is not a
                        // JsonNull instance, so such a value leaves the field untouched instead of being
                        // read as text; numeric keys like this one have no such check.
                        model.type = jsonObject.get("m_state").getAsInt();
                    }
                    
                    // m_errMsg (对应 title, String)
                    if (jsonObject.has("m_errMsg") && !(jsonObject.get("m_errMsg") instanceof JsonNull)) {
                        model.title = jsonObject.get("m_errMsg").getAsString();
                    }
                    
                    // m_progress (对应 ratioValue, float)
                    if (jsonObject.has("m_progress")) {
                        model.ratioValue = jsonObject.get("m_progress").getAsFloat();
                    }
                    
                    // m_prompt (对应 description, String)
                    if (jsonObject.has("m_prompt") && !(jsonObject.get("m_prompt") instanceof JsonNull)) {
                        model.description = jsonObject.get("m_prompt").getAsString();
                    }
                    
                    // m_task_id (对应 videoPath, String) - 作为唯一标识
                    if (jsonObject.has("m_task_id") && !(jsonObject.get("m_task_id") instanceof JsonNull)) {
                        // This value is the record's identity: mergeAndSave merges on it,
                        // removeRecord matches on it, and a record without it is dropped below.
                        model.videoPath = jsonObject.get("m_task_id").getAsString();
                    }
                    
                    // m_cover_image_file_name (对应 coverPath, String)
                    if (jsonObject.has("m_cover_image_file_name") && !(jsonObject.get("m_cover_image_file_name") instanceof JsonNull)) {
                        // Local file paths are kept only if a file still exists at that path, so a
                        // cover or video removed outside this class loads with the field unset and
                        // the stale path never reaches the caller.
                        String coverPath = jsonObject.get("m_cover_image_file_name").getAsString();
                        File coverFile = new File(coverPath);
                        if (coverFile.exists()) {
                            model.coverPath = coverPath;
                        }
                    }
                    
                    // m_video_file_name (对应 videoFilePath, String)
                    if (jsonObject.has("m_video_file_name") && !(jsonObject.get("m_video_file_name") instanceof JsonNull)) {
                        String videoFilePath = jsonObject.get("m_video_file_name").getAsString();
                        File videoFile = new File(videoFilePath);
                        if (videoFile.exists()) {
                            model.videoFilePath = videoFilePath;
                        }
                    }
                    
                    // m_video_url (对应 thumbnailPath, String)
                    if (jsonObject.has("m_video_url") && !(jsonObject.get("m_video_url") instanceof JsonNull)) {
                        model.thumbnailPath = jsonObject.get("m_video_url").getAsString();
                    }
                    
                    // m_cover_url (对应 imagePath, String)
                    if (jsonObject.has("m_cover_url") && !(jsonObject.get("m_cover_url") instanceof JsonNull)) {
                        model.imagePath = jsonObject.get("m_cover_url").getAsString();
                    }
                    
                    // m_download_progress (对应 portraitRatio, float, 0.0-1.0)
                    // 如果字段不存在，根据 m_is_downloading 设置默认值
                    if (jsonObject.has("m_download_progress")) {
                        // The cast narrows the stored number to float. When m_download_progress is
                        // missing, m_is_downloading picks a default: true gives 0.0 and false
                        // gives -1.0. If both keys are missing, portraitRatio keeps its initial
                        // value.
                        model.portraitRatio = (float) jsonObject.get("m_download_progress").getAsDouble();
                    } else if (jsonObject.has("m_is_downloading")) {
                        boolean isDownloading = jsonObject.get("m_is_downloading").getAsBoolean();
                        model.portraitRatio = isDownloading ? 0.0f : -1.0f;
                    }
                    
                    // m_download_file_path (对应 url, String)
                    if (jsonObject.has("m_download_file_path") && !(jsonObject.get("m_download_file_path") instanceof JsonNull)) {
                        model.url = jsonObject.get("m_download_file_path").getAsString();
                    }
                    
                    // m_watermark_progress (对应 landscapeRatio, float, 0.0-1.0)
                    // 如果字段不存在，根据 m_is_processing_watermark 设置默认值
                    if (jsonObject.has("m_watermark_progress")) {
                        // The save methods always write m_watermark_progress and never write
                        // m_is_processing_watermark, so the boolean branch only runs for files
                        // that hold the boolean without a progress value.
                        model.landscapeRatio = (float) jsonObject.get("m_watermark_progress").getAsDouble();
                    } else if (jsonObject.has("m_is_processing_watermark")) {
                        // 如果字段不存在但正在处理水印，设置为0.0（开始处理）
                        // 如果字段不存在且不在处理水印，设置为-1.0
                        boolean isProcessing = jsonObject.get("m_is_processing_watermark").getAsBoolean();
                        model.landscapeRatio = isProcessing ? 0.0f : -1.0f;
                    }
                    
                    // m_algorithm (对应 message, String)
                    if (jsonObject.has("m_algorithm") && !(jsonObject.get("m_algorithm") instanceof JsonNull)) {
                        model.message = jsonObject.get("m_algorithm").getAsString();
                    }
                    
                    // m_orientation (对应 status, String)
                    if (jsonObject.has("m_orientation") && !(jsonObject.get("m_orientation") instanceof JsonNull)) {
                        model.status = jsonObject.get("m_orientation").getAsString();
                    }
                    
                    // m_duration (对应 prompt, String)
                    if (jsonObject.has("m_duration") && !(jsonObject.get("m_duration") instanceof JsonNull)) {
                        model.prompt = jsonObject.get("m_duration").getAsString();
                    }
                    
                    // m_reference_images (对应 referenceImagePaths, List<String>)
                    if (jsonObject.has("m_reference_images") && 
                        jsonObject.get("m_reference_images") instanceof JsonArray) {
                        // Only a value that is a JsonArray is read. Each entry is kept only if a
                        // file exists at that path, so missing images are dropped rather than
                        // stored, and the list can end up empty but not null.
                        JsonArray referenceImagesArray = jsonObject.get("m_reference_images").getAsJsonArray();
                        model.referenceImagePaths = new ArrayList<>();
                        for (JsonElement imgElement : referenceImagesArray) {
                            if (imgElement instanceof JsonNull) {
                                continue;
                            }
                            String imgPath = imgElement.getAsString();
                            File imgFile = new File(imgPath);
                            if (imgFile.exists()) {
                                model.referenceImagePaths.add(imgPath);
                            }
                        }
                    }
                    
                    // 验证记录的有效性（task_id 必须存在）
                    if (model.videoPath != null && model.videoPath.length() > 0) {
                        // The task id check is the only validation here: a record with a missing
                        // or empty m_task_id is logged and skipped, while every other field may be
                        // absent.
                        historyList.add(model);
                        
                        // 打印读取到的所有参数值
                        Log.d("VideoHistoryManager", String.format("========== 加载历史记录 =========="));
                        Log.d("VideoHistoryManager", String.format("task_id=%s", model.videoPath));
                        Log.d("VideoHistoryManager", String.format("m_state=%d (0=pending, 1=processing, 2=completed, 3=failed, 4=network_error)", model.type));
                        Log.d("VideoHistoryManager", String.format("m_progress=%.2f", model.ratioValue));
                        Log.d("VideoHistoryManager", String.format("m_errMsg=%s", model.title != null ? model.title : "null"));
                        Log.d("VideoHistoryManager", String.format("m_prompt=%s", model.description != null ? (model.description.length() > 50 ? model.description.substring(0, 50) + "..." : model.description) : "null"));
                        Log.d("VideoHistoryManager", String.format("m_video_file_name=%s", model.videoFilePath != null ? model.videoFilePath : "null"));
                        Log.d("VideoHistoryManager", String.format("m_video_url=%s", model.thumbnailPath != null ? model.thumbnailPath : "null"));
                        Log.d("VideoHistoryManager", String.format("m_cover_url=%s", model.imagePath != null ? model.imagePath : "null"));
                        Log.d("VideoHistoryManager", String.format("m_cover_image_file_name=%s", model.coverPath != null ? model.coverPath : "null"));
                        Log.d("VideoHistoryManager", String.format("m_algorithm=%s", model.message != null ? model.message : "null"));
                        Log.d("VideoHistoryManager", String.format("m_orientation=%s", model.status != null ? model.status : "null"));
                        Log.d("VideoHistoryManager", String.format("m_duration=%s", model.prompt != null ? model.prompt : "null"));
                        Log.d("VideoHistoryManager", String.format("m_reference_images=%s", model.referenceImagePaths != null ? (model.referenceImagePaths.size() + "张") : "null"));
                        Log.d("VideoHistoryManager", String.format("m_saving=%s", model.selected ? "true" : "false"));
                        Log.d("VideoHistoryManager", String.format("===================================="));
                    } else {
                        Log.w("VideoHistoryManager", "跳过无效记录：task_id为空");
                    }
                }
            }
            
            Log.d("VideoHistoryManager", "历史记录已加载，共 " + historyList.size() + " 条");
        } catch (Exception e) {
            // Any failure, including a parse error, is logged and swallowed, so callers get a list
            // either way and cannot tell a missing file from a corrupt one.
            Log.e("VideoHistoryManager", "加载历史记录失败", e);
        }
        
        return historyList;
    }

    /**
     * 合并并保存历史记录
     * 线程安全：使用锁确保同一时间只有一个地方可以保存文件
     * @param modelsToSave 要保存的模型列表（包括新记录和需要更新的记录）
     */
    public void mergeAndSave(ArrayList<GrideModel> modelsToSave) {
        // Holding lock across the reload, merge and write stops a concurrent mergeAndSave or
        // removeRecord from writing between this call's read and its write; without it one of the
        // two changes would be overwritten.
        synchronized (lock) {
            try {
                File historyFile = getHistoryFile();
                
                // 1. 重新从文件加载所有数据（确保不丢失）
                ArrayList<GrideModel> allModels = loadHistory();
                
                // 2. 使用 LinkedHashMap 建立快速查找索引（按 task_id 索引，保持插入顺序）
                java.util.LinkedHashMap<String, GrideModel> modelsMap = new java.util.LinkedHashMap<>();
                // A task id that appears twice in the file collapses to one entry: the later
                // record's data wins, but the entry keeps the position of the first one.
                for (GrideModel model : allModels) {
                    if (model.videoPath != null && model.videoPath.length() > 0) {
                        modelsMap.put(model.videoPath, model);
                    }
                }
                
                // 3. 合并要保存的数据（替换已存在的，添加新的）
                for (GrideModel model : modelsToSave) {
                    // Entries with an empty task id are ignored. Putting an existing key replaces
                    // the value but keeps its place in the LinkedHashMap order, while new keys go
                    // to the end: a file holding A, B, C merged with B' and D is written as A, B',
                    // C, D.
                    if (model.videoPath != null && model.videoPath.length() > 0) {
                        modelsMap.containsKey(model.videoPath);
                        modelsMap.put(model.videoPath, model);
                    }
                }
                
                // 4. 转换为 ArrayList 并写入文件
                ArrayList<GrideModel> mergedModels = new ArrayList<>(modelsMap.values());
                
                // The keys written here match saveHistory's and the ones loadHistory reads, so a
                // change to the field mapping has to be made in all three places.
                JsonArray jsonArray = new JsonArray();
                for (GrideModel model : mergedModels) {
                    JsonObject jsonObject = new JsonObject();
                    
                    // m_state (对应 type)
                    jsonObject.addProperty("m_state", model.type);
                    
                    // m_errMsg (对应 title)
                    jsonObject.addProperty("m_errMsg", model.title);
                    
                    // m_progress (对应 ratioValue)
                    jsonObject.addProperty("m_progress", model.ratioValue);
                    
                    // m_prompt (对应 description)
                    jsonObject.addProperty("m_prompt", model.description);
                    
                    // m_task_id (对应 videoPath，作为唯一标识)
                    jsonObject.addProperty("m_task_id", model.videoPath);
                    
                    // m_cover_image_file_name (对应 coverPath)
                    jsonObject.addProperty("m_cover_image_file_name", model.coverPath);
                    
                    // m_video_file_name (对应 videoFilePath)
                    jsonObject.addProperty("m_video_file_name", model.videoFilePath);
                    
                    // m_video_url (对应 thumbnailPath)
                    jsonObject.addProperty("m_video_url", model.thumbnailPath);
                    
                    // m_cover_url (对应 imagePath)
                    jsonObject.addProperty("m_cover_url", model.imagePath);
                    
                    // m_download_progress (对应 portraitRatio, float, 0.0-1.0)
                    jsonObject.addProperty("m_download_progress", model.portraitRatio);
                    
                    // m_download_file_path (对应 url)
                    jsonObject.addProperty("m_download_file_path", model.url);
                    
                    // m_watermark_progress (对应 landscapeRatio, float, 0.0-1.0)
                    jsonObject.addProperty("m_watermark_progress", model.landscapeRatio);
                    
                    // m_algorithm (对应 message)
                    jsonObject.addProperty("m_algorithm", model.message);
                    
                    // m_orientation (对应 status)
                    jsonObject.addProperty("m_orientation", model.status);
                    
                    // m_duration (对应 prompt)
                    jsonObject.addProperty("m_duration", model.prompt);
                    
                    // m_reference_images (对应 referenceImagePaths, List<String>)
                    if (model.referenceImagePaths != null && model.referenceImagePaths.size() > 0) {
                        // The key is written only for a non-empty list; a null or empty list
                        // leaves it out, and loadHistory then leaves referenceImagePaths
                        // unassigned. Null entries are stored as JsonNull.INSTANCE.
                        JsonArray refImagesArray = new JsonArray();
                        for (String path : model.referenceImagePaths) {
                            refImagesArray.add(path == null ? JsonNull.INSTANCE : new JsonPrimitive(path));
                        }
                        jsonObject.add("m_reference_images", refImagesArray);
                    }
                    
                    jsonArray.add(jsonObject);
                }
                
                // 5. 先写入临时文件
                File tempFile = new File(historyFile.getParent(), historyFile.getName() + ".tmp");
                FileOutputStream fos = new FileOutputStream(tempFile);
                OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                String jsonString = jsonArray.toString();
                // The old history file is not touched until the temp file is fully written and
                // closed, so a failure here leaves the previous contents in place and the catch
                // only has to remove the temp file.
                try {
                    writer.write(jsonString);
                    writer.flush();
                } finally {
                    try {
                        writer.close();
                    } finally {
                        fos.close();
                    }
                }
                
                // 6. 用临时文件替换历史记录文件
                boolean renamed = tempFile.renameTo(historyFile);
                if (!renamed && historyFile.exists()) {
                    // The old file is deleted only when the first rename fails, because
                    // File.renameTo may fail when the target exists. If the rename still fails,
                    // the temp file is copied over with REPLACE_EXISTING and then removed.
                    historyFile.delete();
                }
                if (!renamed && !tempFile.renameTo(historyFile)) {
                    Log.w("VideoHistoryManager", "重命名临时文件失败，尝试复制文件");
                    java.nio.file.Files.copy(tempFile.toPath(), historyFile.toPath(), 
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    tempFile.delete();
                }
                
                Log.d("VideoHistoryManager", "历史记录已保存，共 " + mergedModels.size() + " 条");
            } catch (Exception e) {
                // The merged list is lost on failure; only the temp file is cleaned up, the
                // history file is not restored, and a failing cleanup is logged as well.
                Log.e("VideoHistoryManager", "保存历史记录失败", e);
                try {
                    File historyFile = getHistoryFile();
                    File tempFile = new File(historyFile.getParent(), historyFile.getName() + ".tmp");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception cleanupEx) {
                    Log.e("VideoHistoryManager", "清理临时文件失败", cleanupEx);
                }
            }
        }
    }

    /**
     * 保存历史记录到文件（覆盖写入）
     * 使用临时文件+重命名的方式，避免写入过程中被其他地方读取导致JSON损坏
     */
    public final void saveHistory(ArrayList<GrideModel> historyList) {
        // Writes historyList exactly as given and replaces the whole file with no reload or merge,
        // so records missing from the list are gone once it returns. removeRecord calls it while
        // holding lock; callers that come in directly run outside the lock.
        try {
            File historyFile = getHistoryFile();
            
            JsonArray jsonArray = new JsonArray();
            for (GrideModel model : historyList) {
                // Uses the same key mapping as mergeAndSave, so both progress keys are written on
                // every record, null fields included.
                JsonObject jsonObject = new JsonObject();
                
                // m_state (对应 type)
                jsonObject.addProperty("m_state", model.type);
                
                // m_errMsg (对应 title)
                jsonObject.addProperty("m_errMsg", model.title);
                
                // m_progress (对应 ratioValue)
                jsonObject.addProperty("m_progress", model.ratioValue);
                
                // m_prompt (对应 description)
                jsonObject.addProperty("m_prompt", model.description);
                
                // m_task_id (对应 videoPath，作为唯一标识)
                jsonObject.addProperty("m_task_id", model.videoPath);
                
                // m_cover_image_file_name (对应 coverPath)
                jsonObject.addProperty("m_cover_image_file_name", model.coverPath);
                
                // m_video_file_name (对应 videoFilePath)
                jsonObject.addProperty("m_video_file_name", model.videoFilePath);
                
                // m_video_url (对应 thumbnailPath)
                jsonObject.addProperty("m_video_url", model.thumbnailPath);
                
                // m_cover_url (对应 imagePath)
                jsonObject.addProperty("m_cover_url", model.imagePath);
                
                // m_download_progress (对应 portraitRatio, float, 0.0-1.0)
                jsonObject.addProperty("m_download_progress", model.portraitRatio);
                
                // m_download_file_path (对应 url)
                jsonObject.addProperty("m_download_file_path", model.url);
                
                // m_watermark_progress (对应 landscapeRatio, float, 0.0-1.0)
                jsonObject.addProperty("m_watermark_progress", model.landscapeRatio);
                
                // m_algorithm (对应 message)
                jsonObject.addProperty("m_algorithm", model.message);
                
                // m_orientation (对应 status)
                jsonObject.addProperty("m_orientation", model.status);
                
                // m_duration (对应 prompt)
                jsonObject.addProperty("m_duration", model.prompt);
                
                // m_reference_images (对应 referenceImagePaths, List<String>)
                if (model.referenceImagePaths != null && model.referenceImagePaths.size() > 0) {
                    JsonArray refImagesArray = new JsonArray();
                    for (String path : model.referenceImagePaths) {
                        refImagesArray.add(path == null ? JsonNull.INSTANCE : new JsonPrimitive(path));
                    }
                    jsonObject.add("m_reference_images", refImagesArray);
                }
                
                jsonArray.add(jsonObject);
            }
            
            // 先写入临时文件，完成后再重命名（避免写入过程中被读取导致JSON损坏）
            File tempFile = new File(historyFile.getParent(), historyFile.getName() + ".tmp");
            FileOutputStream fos = new FileOutputStream(tempFile);
            OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            String jsonString = jsonArray.toString();
            try {
                writer.write(jsonString);
                writer.flush();
            } finally {
                try {
                    writer.close();
                } finally {
                    fos.close();
                }
            }
            
            // 用临时文件替换历史记录文件
            boolean renamed = tempFile.renameTo(historyFile);
            if (!renamed && historyFile.exists()) {
                historyFile.delete();
            }
            // Same rename-first order as mergeAndSave; on the copy path the temp file is
            // deleted after the copy succeeds.
            if (!renamed && !tempFile.renameTo(historyFile)) {
                // 如果重命名失败，尝试复制文件（fallback）
                Log.w("VideoHistoryManager", "重命名临时文件失败，尝试复制文件");
                java.nio.file.Files.copy(tempFile.toPath(), historyFile.toPath(), 
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                tempFile.delete();
            }
            
            Log.d("VideoHistoryManager", "历史记录已保存，共 " + historyList.size() + " 条");
        } catch (Exception e) {
            // Failures are only logged, so the caller is not told that the file was left
            // unchanged.
            Log.e("VideoHistoryManager", "保存历史记录失败", e);
            // 如果保存失败，尝试清理临时文件
            try {
                File historyFile = getHistoryFile();
                File tempFile = new File(historyFile.getParent(), historyFile.getName() + ".tmp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception cleanupEx) {
                Log.e("VideoHistoryManager", "清理临时文件失败", cleanupEx);
            }
        }
    }

    /**
     * 获取 AIVideo 目录
     */
    public static File getAiVideoDir(Context context) {
        // Static and taking a Context so it works without an instance. It creates the folder when
        // missing and ignores the mkdirs result, so a failure to create it only shows up when a
        // file inside is opened.
        File filesDir = context.getFilesDir();
        File aiVideoDir = new File(filesDir, "AIVideo");
        if (!aiVideoDir.exists()) {
            aiVideoDir.mkdirs();
        }
        return aiVideoDir;
    }

    /**
     * 删除单个模型记录及其关联文件
     * 线程安全：使用锁确保同一时间只有一个地方可以保存文件
     * @param modelToDelete 要删除的模型
     */
    public void removeRecord(GrideModel modelToDelete) {
        // Checked before taking lock: a null model or an empty task id returns at once and deletes
        // nothing.
        if (modelToDelete == null || modelToDelete.videoPath == null || modelToDelete.videoPath.length() == 0) {
            return;
        }

        synchronized (lock) {
            try {
                // 1. 删除关联的文件
                deleteModelFiles(modelToDelete);
                
                // 2. 从文件加载当前数据（确保不丢失）
                ArrayList<GrideModel> currentHistory = loadHistory();
                
                // 3. 从列表中移除该模型
                boolean removed = false;
                // Scans from the end and removes only the first match met there, which is the last
                // record with this task id; any earlier duplicate stays in the list.
                for (int i = currentHistory.size() - 1; i >= 0; i--) {
                    if (modelToDelete.videoPath.equals(currentHistory.get(i).videoPath)) {
                        currentHistory.remove(i);
                        removed = true;
                        break;
                    }
                }
                
                // 4. 如果找到并移除了模型，保存更新后的列表
                if (removed) {
                    // Runs while still holding lock, so no mergeAndSave can slip in between the
                    // reload above and this write. Nothing is written when no match was found.
                    saveHistory(currentHistory);
                    Log.d("VideoHistoryManager", "已删除模型记录: " + modelToDelete.videoPath);
                }
            } catch (Exception e) {
                Log.e("VideoHistoryManager", "删除模型记录失败", e);
            }
        }
    }

    /**
     * 删除模型关联的文件
     * 注意：不删除 thumbnailPath（视频 URL）和 imagePath（封面 URL）
     */
    public final void deleteModelFiles(GrideModel model) {
        // model must be non-null; removeRecord checks that before calling. Each file has its own
        // try/catch, so one failing delete does not stop the rest, and deletedCount counts only
        // deletes that returned true: a deleted cover, a missing video and two deleted reference
        // images give 3.
        int deletedCount = 0;
        
        // 删除封面文件
        if (model.coverPath != null && model.coverPath.length() > 0) {
            try {
                File coverFile = new File(model.coverPath);
                if (coverFile.exists()) {
                    if (coverFile.delete()) {
                        deletedCount++;
                        Log.d("VideoHistoryManager", "已删除封面文件: " + model.coverPath);
                    } else {
                        Log.w("VideoHistoryManager", "删除封面文件失败: " + model.coverPath);
                    }
                }
            } catch (Exception e) {
                Log.e("VideoHistoryManager", "删除封面文件异常: " + model.coverPath, e);
            }
        }
        
        // 删除视频文件
        if (model.videoFilePath != null && model.videoFilePath.length() > 0) {
            try {
                File videoFile = new File(model.videoFilePath);
                if (videoFile.exists()) {
                    if (videoFile.delete()) {
                        deletedCount++;
                        Log.d("VideoHistoryManager", "已删除视频文件: " + model.videoFilePath);
                    } else {
                        Log.w("VideoHistoryManager", "删除视频文件失败: " + model.videoFilePath);
                    }
                }
            } catch (Exception e) {
                Log.e("VideoHistoryManager", "删除视频文件异常: " + model.videoFilePath, e);
            }
        }
        
        // 删除参考图文件
        if (model.referenceImagePaths != null && model.referenceImagePaths.size() > 0) {
            // Null or empty entries are skipped, and each remaining path is deleted exactly as
            // stored.
            for (String imagePath : model.referenceImagePaths) {
                if (imagePath != null && imagePath.length() > 0) {
                    try {
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            if (imageFile.delete()) {
                                deletedCount++;
                                Log.d("VideoHistoryManager", "已删除参考图文件: " + imagePath);
                            } else {
                                Log.w("VideoHistoryManager", "删除参考图文件失败: " + imagePath);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("VideoHistoryManager", "删除参考图文件异常: " + imagePath, e);
                    }
                }
            }
        }
        
        // 不删除 thumbnailPath（视频 URL）和 imagePath（封面 URL）
        
        Log.d("VideoHistoryManager", "删除模型文件完成，共删除 " + deletedCount + " 个文件");
    }

    /**
     * Resolves AIVideo/video_history.json through getAiVideoDir on every call, so the folder is
     * recreated if it was removed. Every load, save and cleanup finds the file here, and the .tmp
     * name is built from it.
     */
    public final File getHistoryFile() {
        File aiVideoDir = getAiVideoDir(context);
        return new File(aiVideoDir, "video_history.json");
    }
}
