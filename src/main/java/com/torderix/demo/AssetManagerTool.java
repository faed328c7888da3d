/*
 * Loads demo inputs either from the app's bundled assets or from a filesystem path. The inputs are
 * image dimensions, and JSON text that JSONTool turns into FPDirection lists or lists of
 * anchor-point polylines. Each asset/file pair differs only in how the stream is opened. The
 * direction and anchor-line loaders first read the whole text through getStringFromAssets or
 * getStringFromFile and then parse it. A read failure gives null text, which JSONTool passes back
 * as null. No state is kept and every method is static.
 */
package com.torderix.demo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Size;

import com.torderix.sdk.FPDirection;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AssetManagerTool {
   /**
     * 从Assets中读取图片
     * 只读取图片大小
     */
    public static Size getBitmapSizeFromAssetsFile(Context context, String filePath ) {
        Size size = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels, so measuring even a large image costs little memory.
            options.inJustDecodeBounds =true;

            InputStream is= context.getResources().getAssets().open(filePath);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // If the stream is not a decodable image, BitmapFactory sets the out fields to -1, so
            // the result is a -1 x -1 Size rather than null. Null comes back only when opening or
            // closing the asset throws IOException.
            size = new Size(options.outWidth, options.outHeight);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return size;

    }

    /**
     * 从文件中读取图片
     * 只读取图片大小
     */
    public static Size getBitmapSizeFromFile(String filePath) {
        Size size = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds =true;

            FileInputStream fis= new FileInputStream(filePath);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Same steps as the asset variant, but the stream is opened from a path. A missing
            // file throws FileNotFoundException, which is caught as IOException, so the method
            // returns null.
            size = new Size(options.outWidth, options.outHeight);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return size;

    }

    public static ArrayList<FPDirection> getDirectionsFromAssetsFile(Context context, String filePath )
    {
        ArrayList<FPDirection> directions = null;
        String jsonString = getStringFromAssets(context,filePath);
        // Null here means one of three things: the file could not be read, the text was not a JSON
        // array, or the array was empty.
        directions = JSONTool.JSON2Directions(jsonString);
        return  directions;
    }

    public static ArrayList<FPDirection> getDirectionsFromFile(String filePath)
    {
        ArrayList<FPDirection> directions = null;
        String jsonString = getStringFromFile(filePath);
        directions = JSONTool.JSON2Directions(jsonString);
        return  directions;
    }


    public static ArrayList<ArrayList<PointF>> getAnchorPointLinesFromAssetsFile(Context context, String filePath )
    {
        ArrayList<ArrayList<PointF>> anchorPointLines = null;
        String jsonString = getStringFromAssets(context,filePath);
        // Expects a JSON array of arrays of {x, y} objects; the null cases are the same as for
        // directions.
        anchorPointLines = JSONTool.JSON2AnchorPointLines(jsonString);
        return  anchorPointLines;
    }

    public static ArrayList<ArrayList<PointF>> getAnchorPointLinesFromFile(String filePath )
    {
        ArrayList<ArrayList<PointF>> anchorPointLines = null;
        String jsonString = getStringFromFile(filePath);
        anchorPointLines = JSONTool.JSON2AnchorPointLines(jsonString);
        return  anchorPointLines;
    }

    public static String getStringFromAssets(Context context, String filePath)
    {
        InputStreamReader isr = null;
        try
        {
            String line;
            StringBuilder builder = new StringBuilder();
            isr = new InputStreamReader(context.getResources().getAssets().open(filePath));
            BufferedReader br = new BufferedReader(isr);
            // readLine strips line terminators and they are not re-added, so lines "[1," and "2]"
            // become "[1,2]". The text is decoded with the platform default charset, which is
            // UTF-8 on Android.
            while ((line = br.readLine()) != null)
            {
                builder.append(line);
            }
            // The finally block still runs after this return, closing the reader and with it the
            // underlying asset stream.
            return builder.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught, so null signals any failure, including a
        // missing asset.
        return null;

    }

    public static String getStringFromFile(String filePath)
    {
        InputStreamReader isr = null;
        try
        {
            String line;
            StringBuilder builder = new StringBuilder();
            // Same read loop as getStringFromAssets: terminators are dropped and the default
            // charset is used; a missing file lands in the catch and gives null.
            isr = new InputStreamReader(new FileInputStream(filePath));
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null)
            {
                builder.append(line);
            }
            return builder.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }



}
