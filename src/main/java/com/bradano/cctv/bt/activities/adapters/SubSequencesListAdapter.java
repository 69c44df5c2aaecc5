/*
 * Lists the sequences of one hour, one row per sequence, showing the start and end times as "HH:MM
 * - HH:MM" and an icon, label and text colour for the sequence's kind. Rows are inflated through
 * the context, which must be an Activity, and reuse a view holder kept in the row tag.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.CctvUtils;

import java.util.Calendar;
import java.util.LinkedList;

public class SubSequencesListAdapter extends BaseAdapter {
	private Context context;
	private int layoutResourceId;
	private LinkedList<Sequence> data = null;
	private int mRecType;

    public SubSequencesListAdapter() {
        super();
    }

	public SubSequencesListAdapter(Context context, int layoutResourceId, LinkedList<Sequence> data) {
		super();
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public int getCount() {
		return (this.data == null) ? 0 : this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SubSequenceHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
			row = inflater.inflate(this.layoutResourceId, parent, false);

			holder = new SubSequenceHolder();
			holder.play = (ImageView) row.findViewById(R.id.play);
			holder.hours = (TextView) row.findViewById(R.id.hours);
			holder.type = (TextView) row.findViewById(R.id.type);

			// The background is set only on first inflation: transparent on tablets, white
			// otherwise. Recycled rows keep the background they already have.
			int color = (CctvUtils.isTablet((Activity)context)) ? R.color.transparent : R.color.white;
			row.setBackgroundResource(color);

			row.setTag(holder);
		} else {
			holder = (SubSequenceHolder) row.getTag();
		}
		

		Sequence seq = this.data.get(position);
		if (seq != null) {
            int type = seq.getmKind();
            
            // Two fresh calendars in the default time zone turn the stored dates into a local hour
            // and minute.
            Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();

			startCal.setTime(seq.getmStartAt());
			endCal.setTime(seq.getmEndAt());

			// Each field is zero-padded to two digits, so a sequence from 9:05 to 14:30 reads
			// "09:05 - 14:30".
			String startHours = String.format("%02d", startCal.get(Calendar.HOUR_OF_DAY));
			String startMin = String.format("%02d", startCal.get(Calendar.MINUTE));
			String endHours = String.format("%02d", endCal.get(Calendar.HOUR_OF_DAY));
			String endMin = String.format("%02d", endCal.get(Calendar.MINUTE));
			holder.hours.setText(startHours + ":" + startMin + " - " + endHours + ":" + endMin);

            // kinds 1 and 2 are shown as motion records
            switch (type) {
				case 1 :
				case 2 :
				{
                    holder.play.setBackgroundResource(R.drawable.records_list_movement_icon);
                    holder.type.setText(R.string.RecordsTypeMotion);
                    holder.type.setTextColor(this.context.getResources().getColor(R.color.red_error));
                    break;
                }
				// Any kind other than 1 or 2, including 0, gets the normal icon, label and grey
				// text.
				default :
				{
                    holder.play.setBackgroundResource(R.drawable.records_list_ras_icon);
                    holder.type.setText(R.string.RecordsTypeDefault);
                    holder.type.setTextColor(this.context.getResources().getColor(R.color.help_grey));
                    break;
                }
            }
                  
			// Visibility is reset on each bind because a recycled row may have been hidden for a
			// null entry.
			row.setVisibility(View.VISIBLE);
		} else {
			// A null entry still counts as a row in getCount but is hidden.
			row.setVisibility(View.GONE);
		}
		return row;
	}

	static class SubSequenceHolder {
		TextView hours;
		ImageView play;
		TextView type;
	}
}
