/*
 * Holds one request's state: the server request id (0 when there is none), a status code starting
 * at -1, texts, media paths and a bitmap excluded from serialization. getMessage returns
 * errorMessage only in state -3.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.graphics.Bitmap;

public class Model {
    public long requestId = 0;
    public int state = -1;
    public String message="";
    public String errorMessage="";
    public transient Bitmap bitmap = null;
    public boolean enabled = true;
    public String audioPath = null;
    public String sourcePath = null;
    public String videoPath = null;

    public String getMessage(){
        if(state == -3){
            return errorMessage;
        }
        return message;
    }
}
