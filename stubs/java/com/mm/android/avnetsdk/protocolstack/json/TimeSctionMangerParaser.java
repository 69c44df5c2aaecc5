// Stand-in for the vendor SDK's TimeSctionMangerParaser: record time sections between the binary worksheet,
// the entity and JSON
// (a section is "mask hh:mm:ss-hh:mm:ss", 7 days of 6 sections).
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSctionMangerParaser {
	public static TimeSection[][] binaryToTimeSection(CONFIG_WORKSHEET worksheet) {
		TimeSection[][] sections = new TimeSection[7][6];
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				TIMESECTION t = worksheet.tsSchedule[i].timesection[j];
				TimeSection s = new TimeSection();
				s.nEnable = t.enable;
				s.nBeginHour = t.startHour;
				s.nBeginMinute = t.startMinute;
				s.nBeginSecond = t.startSecond;
				s.nEndHour = t.endHour;
				s.nEndMinute = t.endMinute;
				s.nEndSecond = t.endSecond;
				sections[i][j] = s;
			}
		}
		return sections;
	}

	public static CONFIG_WORKSHEET timeSectionToBinary(TimeSection[][] sections, int nName) {
		CONFIG_WORKSHEET worksheet = new CONFIG_WORKSHEET();
		worksheet.iName = nName;
		for (int i = 0; i < 7; i++) {
			worksheet.tsSchedule[i] = new CONFIG_WORKSHEET.DaySchedule();
			for (int j = 0; j < 6; j++) {
				TimeSection s = sections[i][j];
				TIMESECTION t = new TIMESECTION();
				t.enable = s.nEnable;
				t.startHour = s.nBeginHour;
				t.startMinute = s.nBeginMinute;
				t.startSecond = s.nBeginSecond;
				t.endHour = s.nEndHour;
				t.endMinute = s.nEndMinute;
				t.endSecond = s.nEndSecond;
				worksheet.tsSchedule[i].timesection[j] = t;
			}
		}
		return worksheet;
	}

	// The mask written is rebuilt from the record type flags.
	public static JSONObject recordOptionToJSON(RecordOption option) throws JSONException {
		JSONArray days = new JSONArray();
		for (TimeSection[] day : option.stuTimeSect) {
			JSONArray sections = new JSONArray();
			for (TimeSection s : day) {
				sections.put(s == null ? "0 00:00:00-00:00:00" : String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
						(s.bNormal ? 1 : 0) | (s.bMotion ? 2 : 0) | (s.bAlarm ? 4 : 0),
						s.nBeginHour, s.nBeginMinute, s.nBeginSecond, s.nEndHour, s.nEndMinute, s.nEndSecond));
			}
			days.put(sections);
		}
		return new JSONObject().put("PreRecord", option.preRecord).put("Redundancy", option.redundancy)
				.put("SnapShot", option.snapShot).put("Stream", option.stream).put("TimeSection", days);
	}

	public static RecordOption recordOptionFromJSON(JSONObject json) {
		RecordOption option = new RecordOption();
		option.preRecord = json.optInt("PreRecord");
		option.redundancy = json.optBoolean("Redundancy");
		option.snapShot = json.optBoolean("SnapShot");
		option.stream = json.optInt("Stream");
		JSONArray days = json.optJSONArray("TimeSection");
		for (int i = 0; days != null && i < Math.min(days.length(), 7); i++) {
			JSONArray sections = days.optJSONArray(i);
			for (int j = 0; sections != null && j < Math.min(sections.length(), 6); j++) {
				String[] parts = sections.optString(j).split("[ :-]");
				if (parts.length == 7) {
					TimeSection s = new TimeSection();
					s.nEnable = Integer.parseInt(parts[0]);
					s.nBeginHour = Integer.parseInt(parts[1]);
					s.nBeginMinute = Integer.parseInt(parts[2]);
					s.nBeginSecond = Integer.parseInt(parts[3]);
					s.nEndHour = Integer.parseInt(parts[4]);
					s.nEndMinute = Integer.parseInt(parts[5]);
					s.nEndSecond = Integer.parseInt(parts[6]);
					s.serializeRecordType();
					option.stuTimeSect[i][j] = s;
				}
			}
		}
		return option;
	}
}
