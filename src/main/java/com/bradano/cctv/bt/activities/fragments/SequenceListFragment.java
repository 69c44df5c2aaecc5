/*
 * Shows a camera's recorded sequences as hour-by-hour lists for a chosen date, plus the day before
 * and after on tablets. onCreateView builds three ListViews, each tagged with its date as
 * MM/dd/yyyy; onActivityCreated gives them empty adapters; refreshSequencesData asks the camera
 * for recordings. The camera answers through the SequenceListener callbacks, which sort recordings
 * into hour buckets and pass them to fillListView, which picks the list by its tag. onCreateView
 * must run before the callbacks or refreshSequencesData, since they read mListViews and mInflater.
 */
package com.bradano.cctv.bt.activities.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridanix.merchant.wrappers.raysharp.data.SearchChannelObject;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.SequencesActivity;
import com.bradano.cctv.bt.activities.adapters.SequencesListAdapter;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.CctvUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SequenceListFragment extends Fragment implements SequenceListener {

    /**
     * The Raysharp callback builds the same tag shape by hand with %02d/%02d/%04d, so changing
     * this pattern needs that format changed too.
     */
    private static final String sTagDateFormat = "MM/dd/yyyy";
    private ViewGroup mRootView;
    private List<ListView> mListViews;
    private LayoutInflater mInflater;
    private Camera mCurrentCamera = null;
    private Calendar mDate;
    private FragmentActivity mFragmentActivity;

    /**
     * All fields stay null here, so refreshSequencesData does nothing and the lists default to the
     * current day.
     */
    public SequenceListFragment() {    }

    /**
     * The passed Calendar is moved forward in place, so the caller's object changes too. If 03/10
     * is passed, the "today" list shows 03/11.
     */
    public SequenceListFragment(FragmentActivity activity, Camera cam, Calendar date) {
        this.mFragmentActivity = activity;
        setCurrentCamera(cam);
        mDate = date;
        mDate.add(Calendar.DAY_OF_YEAR, 1);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar today = new GregorianCalendar();
		Calendar yesterday = new GregorianCalendar();
		Calendar tomorrow = new GregorianCalendar();
		
		// mDate is null only after the no-argument constructor, and then the lists default to the
		// current day.
		if(mDate!=null) {
			today.setTimeInMillis(mDate.getTimeInMillis());
			yesterday.setTimeInMillis(mDate.getTimeInMillis());
			tomorrow.setTimeInMillis(mDate.getTimeInMillis());
		}
		// The yesterday and tomorrow lists are one day either side of the fragment's date, e.g.
		// 03/10 and 03/12 around 03/11.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		Log.d("PARSE", SequencesActivity.getDeviceType(mCurrentCamera) + " -- " + today.getTime().toGMTString() + " -- "
				+ yesterday.getTime().toGMTString() + " -- " + tomorrow.getTime().toGMTString());
		SimpleDateFormat dateFormat = new SimpleDateFormat(sTagDateFormat);
		mInflater = inflater;
		
		mRootView = (ViewGroup) mInflater.inflate(R.layout.sequences_parent_list_fragment, container, false);
		mListViews = new ArrayList<ListView>();
		
		ListView lv = (ListView) mRootView.findViewById(R.id.frag_ptr_list_today);
		lv.setSelector(new StateListDrawable());
		lv.setDividerHeight(0);
		// The tag is the only key that fillListView and refreshSequencesData use to match results
		// to a list.
		lv.setTag(dateFormat.format(today.getTime()));
		mListViews.add(lv);
		
		lv = (ListView) mRootView.findViewById(R.id.frag_ptr_list_yesterday);
		lv.setSelector(new StateListDrawable());
		lv.setDividerHeight(0);
		lv.setTag(dateFormat.format(yesterday.getTime()));
		// On phones the neighbouring lists are hidden, but they stay in mListViews and still
		// receive adapters.
		lv.setVisibility(CctvUtils.isTablet(getActivity())?View.VISIBLE:View.GONE);
		mListViews.add(lv);
		
		lv = (ListView) mRootView.findViewById(R.id.frag_ptr_list_tomorrow);
		lv.setSelector(new StateListDrawable());
		lv.setDividerHeight(0);
		lv.setTag(dateFormat.format(tomorrow.getTime()));
		lv.setVisibility(CctvUtils.isTablet(getActivity())?View.VISIBLE:View.GONE);
		mListViews.add(lv);
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recreateList();
	}
	
	public void setCurrentCamera(Camera camera) {
		Log.d("PARSE","SequenceListFragment setCurrentCamera "+camera.getmName() + " "+ SequencesActivity.getDeviceType(camera));
		mCurrentCamera = camera;
	}
	
	public void recreateList() {
		// A LinkedHashMap keeps hours 0 to 23 in insertion order, and each list gets its own
		// bucket.
		LinkedHashMap<Integer, LinkedList<Sequence>> records = new LinkedHashMap<Integer, LinkedList<Sequence>>();
		for(int i=0; i<24; i++) {
			records.put(i, new LinkedList<Sequence>());
		}
		
		for(ListView lv: mListViews) {
			SequencesListAdapter adapter = new SequencesListAdapter(mFragmentActivity, mInflater, R.layout.sequences_list_item, records, false) ;
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onDahuaRequestSequencesEnded(Object tag, List<RecordFileInfo> files) {
		
		LinkedHashMap<Integer, LinkedList<Sequence>> records = new LinkedHashMap<Integer, LinkedList<Sequence>>();
		for(int i=0; i<24; i++) {
			records.put(i, new LinkedList<Sequence>());
		}
		if(files!=null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(sTagDateFormat);
			Calendar listDate = Calendar.getInstance();
			try {
				// The date comes from the tag and only the time of day from each record. An
				// unparseable tag skips every file, but an empty day is still delivered.
				listDate.setTimeInMillis(dateFormat.parse(tag.toString()).getTime());
				for(RecordFileInfo rec: files) {
					// A start hour outside 0 to 23 has no bucket and returns null, so that record
					// is dropped.
					LinkedList<Sequence> seqs = records.get(rec.startTime.nHour);
					if(seqs!=null) {
						Calendar startRecordCal = Calendar.getInstance();
						startRecordCal.set(listDate.get(Calendar.YEAR), listDate.get(Calendar.MONTH), listDate.get(Calendar.DAY_OF_MONTH), rec.startTime.nHour, rec.startTime.nMinute, rec.startTime.nSecond);
						Calendar endRecordCal = Calendar.getInstance();
						endRecordCal.set(listDate.get(Calendar.YEAR), listDate.get(Calendar.MONTH), listDate.get(Calendar.DAY_OF_MONTH), rec.endTime.nHour, rec.endTime.nMinute, rec.endTime.nSecond);
						Date startDate = new Date(startRecordCal.getTimeInMillis());
						Date endDate = new Date(endRecordCal.getTimeInMillis());
						// An alarm value of 2 becomes sequence type 1; every other value becomes
						// 0.
						Sequence sequence = new Sequence("", startDate, endDate, rec.alarm==2 ? 1 : 0, mCurrentCamera);
						seqs.add(sequence);
						records.put(rec.startTime.nHour, seqs);
						// A record is also put in each full hour it spans, but not in its end
						// hour. From 10:20 to 13:05, hDiff is 3, so it lands in 10, 11 and 12. An
						// end hour at or before the start hour adds nothing.
						int hDiff = rec.endTime.nHour-rec.startTime.nHour;
						for(int j=1; j<hDiff; j++) {
							LinkedList<Sequence> laterHourSequences = records.get(rec.startTime.nHour+j);
							laterHourSequences.add(sequence);
							records.put(rec.startTime.nHour+j, laterHourSequences);
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		fillListView(records, (String)tag, true);
	}

	@Override
	public void onRaysharpRequestSequencesEnded(Object tag, SearchChannelObject[] sequences) {
		Log.d("PARSE", "onRaysharpRequestSequencesEnded");
		// The callback runs if either the tag or the results are present. With no results, only
		// the requested tag's list is reset.
		if(tag != null || sequences != null) {
			LinkedHashMap<Integer, LinkedList<Sequence>> records = null;

			String lastTag = (String)tag;
			if(sequences!=null) {
				for(SearchChannelObject rec : sequences) {
					String recordTag = String.format("%02d/%02d/%04d", rec.startMonth,rec.startDay,rec.startYear);
					// Records must come grouped by date. When the date changes, the group built so
					// far goes to the list with the previous tag and a new group starts. A date
					// that turns up again later gets a new adapter that replaces the earlier one.
					if(!recordTag.equalsIgnoreCase(lastTag)) {
						fillListView(records, lastTag, false);
						records = null;
					}
					if(records==null) {
						records = new LinkedHashMap<Integer, LinkedList<Sequence>>();
						for(int i=0; i<24; i++) {
							records.put(i, new LinkedList<Sequence>());
						}
					}
					lastTag = recordTag;

					LinkedList<Sequence> seqs = records.get(rec.startHour);
					if(seqs!=null) {
						Calendar startRecordCal = Calendar.getInstance();
						// Calendar months are zero-based, hence the minus one. The end time reuses
						// the start date, so a recording past midnight ends on the same day.
						startRecordCal.set(rec.startYear, rec.startMonth-1, rec.startDay, rec.startHour, rec.startMin, rec.startSec);
						Calendar endRecordCal = Calendar.getInstance();
						endRecordCal.set(rec.startYear, rec.startMonth-1, rec.startDay, rec.endHour, rec.endMin, rec.endSec);
						Date startDate = new Date(startRecordCal.getTimeInMillis());
						Date endDate = new Date(endRecordCal.getTimeInMillis());
						// The device's type value is shifted down by one to give the sequence
						// type.
						Sequence sequence = new Sequence("", startDate, endDate, rec.type-1, mCurrentCamera);
						seqs.add(sequence);
						records.put(rec.startHour, seqs);
						int hDiff = rec.endHour-rec.startHour;
						for(int j=1; j<hDiff; j++) {
							LinkedList<Sequence> laterHourSequences = records.get(rec.startHour+j);
							laterHourSequences.add(sequence);
							records.put(rec.startHour+j, laterHourSequences);
						}
					}
				}
			}
			if(records==null) {
				records = new LinkedHashMap<Integer, LinkedList<Sequence>>();
				for(int i=0; i<24; i++) {
					records.put(i, new LinkedList<Sequence>());
				}
			}

			// The last date's group goes to the list with its tag; with no sequences, the list for the
			// requested tag is reset to 24 empty hours.
			fillListView(records, lastTag, false);
		}
	}
	
	/**
	 * Asks for data only when the list for mDate has no adapter or an empty one. If that list has
	 * data, the tablet neighbours are not requested either.
	 */
	public void refreshSequencesData() {
		if(mCurrentCamera!=null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(sTagDateFormat);
			GregorianCalendar today = new GregorianCalendar();
			today.setTimeInMillis(mDate.getTimeInMillis());
			String tag = dateFormat.format(today.getTime());
			boolean request = true;
			
			// skip the request when the list for this date already has data
			if(mListViews!=null) {
				for(ListView lv: mListViews) {
					if(lv.getTag().equals(tag)) {
						if(lv.getAdapter()!=null && !lv.getAdapter().isEmpty()) {
							request=false;
							break;
						}
					}
				}
			}
			
			if(request) {
				Log.d("PARSE", "loading values for "+ dateFormat.format(today.getTime())+ " -- "+tag);
				// For Raysharp the requested date is one day later than the tag. Results are still
				// matched by the unshifted tag, so the right list gets them.
				if(SequencesActivity.getDeviceType(mCurrentCamera) == Device.Type.RAYSHARP) {
					today.add(Calendar.DAY_OF_YEAR, 1);
				}
				mCurrentCamera.getRecordedSequences(today, SequenceListFragment.this, tag);
				
				// On tablets the neighbouring days are requested as well, each with its own tag,
				// giving up to three callbacks.
				if(CctvUtils.isTablet(getActivity())) {
					GregorianCalendar yesterday = new GregorianCalendar();
					GregorianCalendar tomorrow = new GregorianCalendar();
					yesterday.setTimeInMillis(mDate.getTimeInMillis());
					tomorrow.setTimeInMillis(mDate.getTimeInMillis());
					yesterday.add(Calendar.DAY_OF_YEAR, -1);
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					
					String yesterdayTag = dateFormat.format(yesterday.getTime());
					String tomorrowTag = dateFormat.format(tomorrow.getTime());
					
					// The same one-day shift for Raysharp, applied after the tags are made so the
					// tags keep the displayed dates.
					if(SequencesActivity.getDeviceType(mCurrentCamera) == Device.Type.RAYSHARP) {
						yesterday.add(Calendar.DAY_OF_YEAR, 1);
						tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					}
					
					mCurrentCamera.getRecordedSequences(yesterday, SequenceListFragment.this, yesterdayTag);
					mCurrentCamera.getRecordedSequences(tomorrow, SequenceListFragment.this, tomorrowTag);
				}
			}
		}
	}
	
	/**
	 * With a null tag, every list gets an adapter over the same map. With a tag, only the first
	 * list that matches is filled, and a tag that matches no list changes nothing.
	 */
	private void fillListView(LinkedHashMap<Integer, LinkedList<Sequence>> records, String tag, boolean isDahua) {
		if(mListViews!=null) {
			for(ListView lv: mListViews) {
				Log.d("PARSE","lv.getTag() ? "+lv.getTag());
				if(tag==null || lv.getTag().equals(tag)) {
					SequencesListAdapter adapter = new SequencesListAdapter(mFragmentActivity, mInflater, R.layout.sequences_list_item, records, isDahua) ;
					lv.setAdapter(adapter);
					if(tag!=null) {
						return;
					}
				}
			}
		}
	}

}
