/*
 * Turns a JSON reply to a record-configuration query into a Record with one RecordOption per table
 * entry. Deserialize checks the return code at byte 12, decodes everything after the 32-byte
 * header as UTF-8 JSON, and accepts "table" either as a single object or as an array of
 * per-channel objects. getTable copies the scalar settings and parses each "TimeSection" string
 * into a TimeSection in the option's stuTimeSect grid, by row and slot. The parsed Record is
 * published through the inherited value field.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGetConfigResponse extends F6CommonResponse {
    /**
     * One Record is reused across calls, and each successful parse replaces its tables array.
     */
    private Record record = new Record();

    @Override
    public byte[] Serialize() {
        return super.Serialize();
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        // bOK is set only when the return code byte at offset 12 is zero.
        nRetCode = serialize[12];
        bOK = serialize[12] == 0;
        if (bOK) {
            int nLen = serialize.length;
            // The first 32 bytes are the binary header; a reply shorter than 32 bytes gives a
            // negative size here and throws NegativeArraySizeException.
            byte[] buffer = new byte[nLen - 32];
            System.arraycopy(serialize, 32, buffer, 0, nLen - 32);
            try {
                String data = new String(buffer, "utf-8");
                JSONObject object = new JSONObject(data);
                bRetResult = object.getBoolean("result");
                if (bRetResult) {
                    JSONObject param = object.getJSONObject("params");
                    Object tableObject = param.get("table");
                    RecordOption[] recordTables = null;
                    if (tableObject instanceof JSONObject) {
                        //接口 table:{}方式返回
                        recordTables = new RecordOption[1];
                        JSONObject recordTableObject = (JSONObject) tableObject;
                        recordTables[0] = getTable(recordTableObject);
                    } else if (tableObject instanceof JSONArray) {
                        //接口 table:[{通道1},{通道2},{通道3}]方式返回
                        JSONArray table = (JSONArray) tableObject;
                        int len = table.length();
                        recordTables = new RecordOption[len];
                        for (int i = 0; i < len; i++) {
                            JSONObject recordTableObject = table.getJSONObject(i);
                            recordTables[i] = getTable(recordTableObject);
                        }
                    }

                    // If "table" is neither an object nor an array, recordTables is still null
                    // when it is stored here.
                    record.tables = recordTables;
                    value = record;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private RecordOption getTable(JSONObject recordTableObject) throws JSONException {
        RecordOption recordTable = new RecordOption();
        // Missing integer keys default to 0 and missing boolean keys to false, so absent scalar
        // settings never throw.
        recordTable.preRecord = recordTableObject.optInt("PreRecord", 0);
        recordTable.redundancy = recordTableObject.optBoolean("Redundancy");
        recordTable.snapShot = recordTableObject.optBoolean("SnapShot");
        recordTable.stream = recordTableObject.optInt("Stream", 0);
        JSONArray timeSectionArray = recordTableObject.optJSONArray("TimeSection");
        // With no TimeSection array, the option keeps its default grid.
        if (timeSectionArray == null) {
            return recordTable;
        }
        for (int j = 0; j < timeSectionArray.length(); j++) {
            // Rows stop at the smaller of seven and the grid's first dimension, so extra rows from
            // the device are dropped.
            if (j > 6 || j >= recordTable.stuTimeSect.length) {
                break;
            }
            JSONArray itemArray = timeSectionArray.getJSONArray(j);
            // Slots per row are capped at the grid width, so extra entries are ignored instead of
            // indexing past the row.
            int itemCount = Math.min(itemArray.length(), recordTable.stuTimeSect[j].length);
            for (int k = 0; k < itemCount; k++) {
                // Each entry has the form "enable HH:MM:SS-HH:MM:SS"; for example "1
                // 08:00:00-24:00:00" gives enable 1, begin 8:00:00 and, through the clamp below,
                // end 23:59:59.
                String[] strs = itemArray.getString(k).split(" ");
                // Malformed entries are skipped, so their slot is never written.
                if (strs.length < 2) {
                    continue;
                }
                TimeSection time = new TimeSection();

                String []times = strs[1].split("-");
                if (times.length < 2) {
                    continue;
                }
                String []startTime = times[0].split(":");
                String []endTime = times[1].split(":");
                if (startTime.length < 3) {
                    continue;
                }

                try {
                    time.nEnable = Integer.valueOf(strs[0]);

                    time.nBeginHour = Integer.valueOf(startTime[0]);
                    time.nBeginMinute = Integer.valueOf(startTime[1]);
                    time.nBeginSecond = Integer.valueOf(startTime[2]);

                    // The end hour is checked before the end-field count, so an end such as
                    // "24:00" with only two fields is still accepted and clamped.
                    if(Integer.valueOf(endTime[0]) > 23) {//服务器24:00:00时间表示23:59:59
                        time.nEndHour = 23;
                        time.nEndMinute = 59;
                        time.nEndSecond = 59;
                    } else {
                        if (endTime.length < 3) {
                            continue;
                        }
                        time.nEndHour = Integer.valueOf(endTime[0]);
                        time.nEndMinute = Integer.valueOf(endTime[1]);
                        time.nEndSecond = Integer.valueOf(endTime[2]);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }

                // serializeRecordType runs only on fully parsed sections, just before each one is
                // stored in the grid.
                time.serializeRecordType();
                recordTable.stuTimeSect[j][k] = time;
            }
        }
        return recordTable;
    }
}
