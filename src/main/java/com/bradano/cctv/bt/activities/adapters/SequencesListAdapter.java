/*
 * Shows one list row per hour, labelled "H:00", from a map of sequence lists keyed by hour. A row
 * with sequences shows a button styled as motion or normal, and a tap hands that hour's sequences
 * to the hosting SequencesActivity. A row without sequences hides its flipper. isEmpty reports
 * true unless some hour holds at least one sequence.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.SequencesActivity;
import com.bradano.cctv.bt.models.Sequence;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class SequencesListAdapter extends BaseAdapter {
	private int layoutResourceId;
	/**
	 * Looked up with the row position as the key, so rows 0 to size-1 read keys 0 to size-1. A key
	 * without a list gives a row with its flipper hidden.
	 */
	private LinkedHashMap<Integer, LinkedList<Sequence>> data = null;

	private LayoutInflater mInflater;

    /**
     * Passed unchanged to onListItemClicked.
     */
    private boolean misDahua;

	private FragmentActivity mActivity;

    public SequencesListAdapter() {
        super();
    }

	public SequencesListAdapter(FragmentActivity activity,LayoutInflater inflater,int layoutResourceId, LinkedHashMap<Integer, LinkedList<Sequence>> data, boolean isDahua) {
        mActivity = activity;
        mInflater = inflater;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
        this.misDahua = isDahua;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SequenceHolder holder = null;

		// Views are found once, when the row is inflated, and stored in a holder set as the row
		// tag, so recycled rows skip findViewById.
		if (row == null && mInflater != null) {

			row = mInflater.inflate(this.layoutResourceId, parent, false);

			holder = new SequenceHolder();
			holder.txtHourMin= (TextView) row.findViewById(R.id.txtHourMin);

			holder.flipper = (ViewFlipper) row.findViewById(R.id.seq_flipper);

			row.setTag(holder);
		} else {
			holder = (SequenceHolder) row.getTag();
		}

        final LinkedList<Sequence> seqs = this.data.get(position);

        // The position doubles as the hour, so row 9 reads "9:00" with no leading zero.
        holder.txtHourMin.setText(position + ":00");

		if ((seqs != null) && (seqs.size() > 0)) {
			holder.flipper.setVisibility(View.VISIBLE);

            // Kinds 1 and 2 count as motion here, as in the sub-list. One such sequence marks the
            // whole hour, and the scan stops at the first match.
            int recType = 0;

            for (Sequence sequence : seqs) {
    
                if (sequence.getmKind() == 1 || sequence.getmKind() == 2) {
                    recType = 1;
                    break;
                }
            }
            // Child 1 of the flipper holds the record button; it is shown for every row that has
            // sequences.
            holder.flipper.setDisplayedChild(1);
            ViewGroup recBg = (ViewGroup) holder.flipper.getChildAt(1).findViewById(R.id.rec_bg);
            Button rec = (Button) holder.flipper.getChildAt(1).findViewById(R.id.rec);

            // Styling and the click handler are applied only when both views exist in that child.
            if ((rec != null) && (recBg != null)) {

                if (recType == 1) {
                    recBg.setBackgroundResource(R.drawable.sequence_btn_motion_selector);
                    rec.setText(R.string.RecordsTypeMotion);
                    rec.setTextColor(mActivity.getResources().getColor(R.color.white));
                } else {
                    recBg.setBackgroundResource(R.drawable.sequence_btn_normal_selector);
                    rec.setText(R.string.RecordsTypeDefault);
                    rec.setTextColor(mActivity.getResources().getColor(R.color.grey));
                }

                // position and seqs are captured for this bind. A recycled row gets a new listener
                // that replaces the old one, so a tap reports the hour the row shows now.
                rec.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mActivity != null) {

                            ((SequencesActivity) mActivity).onListItemClicked(position, seqs,misDahua);
                        }
                    }
                });

            }
		} else {
            holder.flipper.setVisibility(View.GONE);
		}
        /**empeche la trassition de recycle*/
        holder.flipper.clearDisappearingChildren();
		return row;
	}

	@Override
	public boolean isEmpty() {
		// True for a null or empty map, and also when every hour maps to null or an empty list.
		// The loop stops at the first non-empty list.
		boolean res = true;

		if ((this.data != null) && (this.data.size() != 0)) {
			Set<Integer> keys = data.keySet();
			Iterator<Integer> it = keys.iterator();
			boolean hasData = false;
			while (!hasData && it.hasNext()) {
				Integer key = it.next();
				LinkedList<Sequence> seq = this.data.get(key);
				if ((seq != null) && (seq.size() > 0)) {
					hasData = true;
					res = false;
				}
			}
		}

		return res;
	}

	static class SequenceHolder {
		TextView txtHourMin;
		ViewFlipper flipper;
	}

}
