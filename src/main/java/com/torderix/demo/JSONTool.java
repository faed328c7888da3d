/*
 * Converts between JSON text and two in-memory shapes. One is a list of FPDirection, each a start
 * point, an end point, a group id and two flags. The other is a list of polylines of PointF anchor
 * points. Each shape has a parser (JSON2...) and a writer (...2JSON) that use the same keys, so
 * text from a writer reads back to the same values. Every method catches and prints JSONException,
 * so after a failure the result is whatever was built up to that point, possibly null.
 */
package com.torderix.demo;

import android.graphics.PointF;

import com.torderix.sdk.FPDirection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTool {

    public static ArrayList<FPDirection> JSON2Directions(String jsonString)
    {
        // Null input, as produced by a failed file read, returns null without an attempt to parse.
        if(jsonString == null)
            return null;

        ArrayList<FPDirection> directions = null;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
            int directionCount = jsonArray.length();
            // An empty array returns null, not an empty list, so callers cannot tell "no
            // directions" apart from unreadable input.
            if(directionCount > 0)
            {
                directions = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++)
                {
                    FPDirection direction = new FPDirection();
                    // getJSONObject and getDouble throw on a missing or wrongly typed key. The
                    // exception leaves the loop, and the directions added before it are returned.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject startPointJSON = jsonObject.getJSONObject("startPoint");
                    JSONObject endPointJSON = jsonObject.getJSONObject("endPoint");
                    direction.mStartPoint = new PointF();
                    direction.mStartPoint.x = (float) startPointJSON.getDouble("x");
                    direction.mStartPoint.y = (float) startPointJSON.getDouble("y");
                    direction.mEndPoint = new PointF();
                    direction.mEndPoint.x = (float) endPointJSON.getDouble("x");
                    direction.mEndPoint.y = (float) endPointJSON.getDouble("y");
                    // isNull is true both when the key is absent and when it holds JSON null, and
                    // either case takes the defaults: groupId -1, isStartDirection false,
                    // isEndDirection true. For example, an entry holding only startPoint and
                    // endPoint becomes an end direction in group -1.
                    if(!jsonObject.isNull("groupId")) {
                        direction.mGroupId = jsonObject.getLong("groupId");
                    }
                    else
                    {
                        direction.mGroupId = -1;
                    }
                    if(!jsonObject.isNull("isStartDirection")) {
                        direction.mIsStartDirection = jsonObject.getBoolean("isStartDirection");
                    }
                    else
                    {
                        direction.mIsStartDirection = false;
                    }
                    if(!jsonObject.isNull("isEndDirection")) {
                        direction.mIsEndDirection = jsonObject.getBoolean("isEndDirection");
                    }
                    else
                    {
                        direction.mIsEndDirection = true;
                    }

                    directions.add(direction);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return directions;
    }


    public static String Directions2JSON(ArrayList<FPDirection> directions)
    {
        String jsonString = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // directions must be non-null. A null list, or an element with a null point, throws
            // NullPointerException, which the JSONException handler does not catch.
            for (int i = 0; i < directions.size(); i++) {
                FPDirection direction = directions.get(i);
                JSONObject jsonObject = new JSONObject();
                JSONObject startPointJSON = new JSONObject();
                // The float is widened to double, so 0.1f is written as 0.10000000149011612, and
                // casting back to float when parsing restores exactly 0.1f. A NaN or infinite
                // coordinate throws JSONException and leaves jsonString null.
                startPointJSON.put("x", direction.mStartPoint.x);
                startPointJSON.put("y", direction.mStartPoint.y);
                jsonObject.put("startPoint", startPointJSON);
                JSONObject endPointJSON = new JSONObject();
                endPointJSON.put("x", direction.mEndPoint.x);
                endPointJSON.put("y", direction.mEndPoint.y);
                jsonObject.put("endPoint", endPointJSON);

                // All three fields are always written, so the parser's defaults only apply to text
                // written some other way.
                jsonObject.put("groupId", direction.mGroupId);

                jsonObject.put("isStartDirection",direction.mIsStartDirection);

                jsonObject.put("isEndDirection",direction.mIsEndDirection);

                jsonArray.put(jsonObject);
            }
            jsonString = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }


    public static ArrayList<ArrayList<PointF>> JSON2AnchorPointLines(String jsonString)
    {
        if(jsonString == null)
            return null;

        ArrayList<ArrayList<PointF>> anchorPointLines = null;
        JSONArray jsonArray = null;
        try {
            // Expects an array of arrays. For example, [[{"x":1,"y":2},{"x":3,"y":4}],[]] gives
            // two lines, the second one empty, because inner arrays are not checked for length.
            jsonArray = new JSONArray(jsonString);
            int anchorPointLinesCount = jsonArray.length();
            if(anchorPointLinesCount > 0)
            {
                anchorPointLines = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++)
                {
                    ArrayList<PointF> anchorPoints = new ArrayList<>();
                    // A non-array element, or a point without numeric x and y, throws. The lines
                    // finished before it are returned, and the line in progress is dropped because
                    // it is only added after its inner loop ends.
                    JSONArray jsonAnchorPointLine = jsonArray.getJSONArray(i);
                    for(int j=0;j<jsonAnchorPointLine.length();j++) {
                        PointF point = new PointF();
                        JSONObject jsonObject = jsonAnchorPointLine.getJSONObject(j);
                        point.x = (float) jsonObject.getDouble("x");
                        point.y = (float) jsonObject.getDouble("y");
                        anchorPoints.add(point);
                    }
                    anchorPointLines.add(anchorPoints);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return anchorPointLines;
    }


    public static String AnchorPointLines2JSON(ArrayList<ArrayList<PointF>> anchors)
    {
        String jsonString = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // anchors and each inner list must be non-null. Nesting is kept one-to-one, so the
            // output is an array of arrays of {x, y} objects.
            for (int i = 0; i < anchors.size(); i++) {
                JSONArray jsonAnchorPointLine = new JSONArray();
                ArrayList<PointF> anchorPointLine = anchors.get(i);
                for (int j = 0; j < anchorPointLine.size(); j++) {
                    JSONObject jsonObject = new JSONObject();
                    PointF anchorPoint = anchorPointLine.get(j);
                    jsonObject.put("x", anchorPoint.x);
                    jsonObject.put("y", anchorPoint.y);
                    jsonAnchorPointLine.put(jsonObject);
                }
                jsonArray.put(jsonAnchorPointLine);
            }
            // An empty list gives "[]", which JSON2AnchorPointLines turns back into null rather
            // than an empty list.
            jsonString = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }
}
