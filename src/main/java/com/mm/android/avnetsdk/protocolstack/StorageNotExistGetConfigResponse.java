/*
 * Turns the JSON reply to a query for the storage-not-present event setting into a
 * StorageNotExistOption, which is published through the inherited value field. Deserialize checks
 * the return code at byte 12, decodes the body after the 32-byte header, and requires result to be
 * true. parseJSON then reads "Enable" and passes the "EventHandler" object to JSONHelper.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.StorageNotExistOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageNotExistGetConfigResponse extends F6CommonResponse {


    @Override
    public byte[] Serialize() {
        return super.Serialize();
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        nRetCode = serialize[12];
        // Only a zero return code leads to parsing; any other code returns false and leaves value
        // untouched.
        bOK = serialize[12] == 0;
        if (bOK) {
            int nLen = serialize.length;
            byte[] buffer = new byte[nLen - 32];
            System.arraycopy(serialize, 32, buffer, 0, nLen - 32);
            try {
                String data = new String(buffer, "utf-8");
                JSONObject object = new JSONObject(data);
                bRetResult = object.getBoolean("result");
                if (!bRetResult) {
                    // A false result returns early with bOK still true, so callers read bRetResult
                    // to tell a refused query from a failed parse.
                    return false;
                }
                JSONObject objParams = object.getJSONObject("params");
                JSONObject objTable = objParams.getJSONObject("table");
                StorageNotExistOption storageNotExistOption = new StorageNotExistOption();
                parseJSON(storageNotExistOption, objTable);
                value = storageNotExistOption;
            } catch (JSONException e) {
                e.printStackTrace();
                bOK = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return bOK;
        }
        return false;
    }

    private void parseJSON(StorageNotExistOption storageNotExistOption, JSONObject objTable) throws JSONException {
        // getBoolean throws when "Enable" is missing, unlike optBoolean, and that error ends in
        // the JSONException handler.
        storageNotExistOption.enable = objTable.getBoolean("Enable");
        JSONObject eventHandlerObject = objTable.getJSONObject("EventHandler");
        EventHandler eventHandler = new EventHandler();
        new JSONHelper().deserializeEventHandler(eventHandlerObject, eventHandler);
        storageNotExistOption.eventHandler = eventHandler;
    }
}
