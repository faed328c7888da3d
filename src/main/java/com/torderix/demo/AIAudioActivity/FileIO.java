/*
 * Persists the AIAudioActivity list and its audio clips under an "AIAudio" folder in the app's
 * files directory. readFromFile loads list.txt on a new thread, then hands the parsed
 * CellModelData to the main thread. There it replaces the adapter's list, refreshes the screen and
 * calls the optional CompleteLister. saveHistoryListFile writes the current list back on the
 * caller's thread, and saveAudioData stores raw bytes as a uniquely named .wav file. All file
 * reads, writes and the folder check go through the shared mLock, so the background read and the
 * writers never touch the files at the same moment.
 */
package com.torderix.demo.AIAudioActivity;

import com.torderix.demo.AssetManagerTool;

import com.google.gson.LongSerializationPolicy;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.internal.Excluder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.CCReentrantLock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileIO {

    /**
     * Callback that readFromFile runs on the main thread after it has applied loaded data or found
     * the file text empty or unreadable.
     */
    public interface CompleteLister{
        void complete();
    }

    public AIAudioActivity mAIAudioActivity = null;

    /**
     * Held only around single file operations, never across a post to the main thread.
     */
    public CCReentrantLock mLock = new CCReentrantLock();

    public FileIO(AIAudioActivity aiAudioActivity){
        mAIAudioActivity = aiAudioActivity;
    }

    public String getListFileName(){
        return getRootDir() + "list.txt";
    }

    /**
     * Returns the folder path with a trailing slash so callers can append a file name directly,
     * e.g. ".../AIAudio/list.txt". mkdir failures are swallowed and the path is returned anyway.
     */
    public String getRootDir(){
        mLock.lock();
        String theDir = mAIAudioActivity.getFilesDir().getPath() + "/AIAudio/";
        File targetFile = new File(theDir);
        if(!targetFile.exists()){
            try{
                targetFile.mkdir();
            }catch (Exception e){}
        }
        mLock.unlock();
        return theDir;
    }

    public void readFromFile(final CompleteLister lister){
        Thread _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is built before taking mLock because getListFileName goes through
                // getRootDir, which takes and releases mLock itself.
                String cellDataFileName = getListFileName();
                {
                    mLock.lock();
                    // Only the read is under the lock; parsing happens after unlock, so writers
                    // are not held up by it.
                    String gsonString = AssetManagerTool.getStringFromFile(cellDataFileName);
                    mLock.unlock();
                    if(gsonString != null && gsonString.length() > 0){
                        // Builds a Gson from fixed arguments on each call. saveHistoryListFile uses
                        // the same construction, so reading and writing use matching settings.
                        Excluder baseExcluder = Excluder.DEFAULT;
                        LongSerializationPolicy defaultPolicy = LongSerializationPolicy.DEFAULT;
                        FieldNamingPolicy identityPolicy = FieldNamingPolicy.IDENTITY;
                        HashMap optionMap = new HashMap<>();
                        ArrayList headList = new ArrayList<>();
                        ArrayList tailList = new ArrayList<>();
                        ArrayList mergedList = new ArrayList<>();
                        mergedList.addAll(headList);
                        Collections.reverse(mergedList);
                        mergedList.addAll(tailList);
                        Gson gson = new GsonBuilder().setFieldNamingPolicy(identityPolicy).setLongSerializationPolicy(defaultPolicy).create();
                        // Turns the file text into a CellModelData; a null result leaves the
                        // current list untouched.
                        AIAudioActivity.CellModelData parsedData = null;
                        try{
                            parsedData = gson.fromJson(gsonString, AIAudioActivity.CellModelData.class);
                        }catch (Exception e){
                            AllSmallTool.postOnMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if(lister != null){
                                                lister.complete();
                                            }//if
                                        }//run()
                                    },
                                    0
                            );
                        }
                        final AIAudioActivity.CellModelData cellModelData = parsedData;
                        if(cellModelData != null){
                            AllSmallTool.postOnMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main thread because it replaces the
                                            // adapter's list and touches views.
                                            mAIAudioActivity.mRecyclerViewAdapter.mModelList =  cellModelData.mModelList;
                                            // Recomputed from the loaded list. It turns true only
                                            // if some model has a request id above 0, a state
                                            // other than 2 and no audio file name yet; for example
                                            // id 17, state 1 and name "" sets it. The loop stops
                                            // at the first such model.
                                            mAIAudioActivity.mAIServer.mIsGenerating = false;
                                            for(int i = 0; mAIAudioActivity.mRecyclerViewAdapter.mModelList != null && i < mAIAudioActivity.mRecyclerViewAdapter.mModelList.size(); i++){
                                                GrideModel cellModel = mAIAudioActivity.mRecyclerViewAdapter.mModelList.get(i);
                                                if(cellModel.m_request_id > 0 && cellModel.m_state != 2 && (cellModel.m_audio_file_name == null || cellModel.m_audio_file_name.length() == 0)){
                                                    mAIAudioActivity.mAIServer.mIsGenerating = true;
                                                    break;
                                                }//if
                                            }//for
                                            // The refresh comes after the list swap so the adapter
                                            // sees the new items.
                                            mAIAudioActivity.mRecyclerViewAdapter.notifyDataSetChanged();
                                            if(mAIAudioActivity.mRecyclerViewAdapter.mModelList != null && mAIAudioActivity.mRecyclerViewAdapter.mModelList.size() > 0){
                                                // Called with the last index, e.g. 4 for five
                                                // models; it is skipped on an empty list, where the
                                                // index would be -1.
                                                mAIAudioActivity.mRecyclerView.scrollToPosition(mAIAudioActivity.mRecyclerViewAdapter.mModelList.size()-1);
                                            }
                                            if(mAIAudioActivity.mRecyclerViewAdapter.mModelList != null && mAIAudioActivity.mRecyclerViewAdapter.mModelList.size() > 0){
                                                mAIAudioActivity.mAIAudioToolView.setHiddenToolView(true);
                                            }//if
                                            // lister is null-checked, so callers may pass null.
                                            if(lister != null){
                                                lister.complete();
                                            }//if
                                        }//run()
                                    },
                                    0
                            );
                        }//if
                    }else{
                        // Empty or missing text still completes on the main thread, so callers get
                        // their callback.
                        AllSmallTool.postOnMainThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if(lister != null){
                                            lister.complete();
                                        }//if
                                    }//run()
                                },
                                0
                        );
                    }
                }
            }//run()
        });
        _thread.start();
    }

    /**
     * Writes synchronously on the caller's thread. It does nothing when the adapter's list is null
     * or when toJson yields nothing.
     */
    public void saveHistoryListFile(){
        String rootDir = getRootDir();
        File mainFolder = new File(rootDir);
        if(!mainFolder.exists()){
            try
            {
                mainFolder.mkdir();
            }
            catch(Exception e)
            {}
        }
        String cellDataFileName = getListFileName();
        {
            // 列表模型（列表项）
            AIAudioActivity.CellModelData cellModelData = new AIAudioActivity.CellModelData();
            // The wrapper refers to the adapter's own list; no copy is made.
            cellModelData.mModelList = mAIAudioActivity.mRecyclerViewAdapter.mModelList;

            if(cellModelData.mModelList != null){
                Excluder baseExcluder = Excluder.DEFAULT;
                LongSerializationPolicy defaultPolicy = LongSerializationPolicy.DEFAULT;
                FieldNamingPolicy identityPolicy = FieldNamingPolicy.IDENTITY;
                HashMap optionMap = new HashMap<>();
                ArrayList headList = new ArrayList<>();
                ArrayList tailList = new ArrayList<>();
                ArrayList mergedList = new ArrayList<>();
                mergedList.addAll(headList);
                Collections.reverse(mergedList);
                mergedList.addAll(tailList);
                Gson gson = new GsonBuilder().setFieldNamingPolicy(identityPolicy).setLongSerializationPolicy(defaultPolicy).create();
                String gsonString = null;
                try{
                    // Exceptions from toJson are swallowed, and a null string skips the write.
                    gsonString = gson.toJson(cellModelData);
                }catch (Exception e){
                }
                if(gsonString != null && gsonString.length() > 0){
                    mLock.lock();
                    try
                    {
                        // FileOutputStream without append replaces the whole file, so list.txt
                        // always holds one full snapshot of the list.
                        FileOutputStream fileOutputStream = new FileOutputStream(cellDataFileName);
                        try{
                            fileOutputStream.write(gsonString.getBytes());
                            fileOutputStream.flush();
                        }finally{
                            fileOutputStream.close();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mLock.unlock();
                }//if
            }//if
        }
    }

    /**
     * Returns the path of the new file, or null if any step of the write throws.
     */
    public String saveAudioData(byte[] data, int offset, int size){
        // A random number from 0 to 9999 is added to the millisecond time so that two saves in the
        // same millisecond rarely collide, e.g. "<millis>_4821.wav".
        int theRandom = (int)(10000 * Math.random());
        String pathName = getRootDir() + System.currentTimeMillis() + "_" + theRandom + ".wav";
        mLock.lock();
        try{
            OutputStream output = new BufferedOutputStream(new FileOutputStream(pathName));
            // Writes size bytes starting at offset; for example, offset 44 and size 1000 write
            // data[44..1043].
            try{
                output.write(data, offset, size);
            }finally{
                output.close();
            }
        }catch(Exception e){
            pathName = null;
        }
        mLock.unlock();
        return pathName;
    }
}
