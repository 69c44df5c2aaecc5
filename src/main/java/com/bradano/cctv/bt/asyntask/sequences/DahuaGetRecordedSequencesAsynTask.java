/*
 * Queries the AVNetSDK device, on a background thread, for recorded files on one channel over one
 * calendar day. The window runs from midnight of the given date to midnight of the next day.
 * doInBackground fills mResult, and onPostExecute then passes it to the listener on the UI thread
 * together with the caller's tag. The result is an empty list when the query returns false. A
 * cancelled task never reaches onPostExecute, so the listener gets no callback.
 */
package com.bradano.cctv.bt.asyntask.sequences;

import android.os.AsyncTask;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DahuaGetRecordedSequencesAsynTask extends AsyncTask<Void, Void, Void> {
    private final String LOG_NAME = DahuaGetRecordedSequencesAsynTask.class.getSimpleName();
    private GregorianCalendar mStartCal = null;
    private int mChannelId = 0;
    /**
     * Must be an AV_HANDLE, because doInBackground casts it for the SDK call; any other type
     * throws ClassCastException on the background thread.
     */
    private Object mToken = null;
    private SequenceListener mListener = null;
    /**
     * Passed back to the listener unchanged; it must be non-null, because doInBackground calls
     * toString on it first thing.
     */
    private Object mTag = null;
    private List<RecordFileInfo> mResult = null;

    public DahuaGetRecordedSequencesAsynTask(GregorianCalendar start, int channelId, Object token, SequenceListener listener, Object tag) {
        mStartCal = start;
        mChannelId = channelId;
        mToken = token;
        mListener = listener;
        mTag = tag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DebugUtils.logd("trololo", "doInBackground "+LOG_NAME+" : "+mTag.toString());
        // Starts as an empty list, so a query that returns false reports "no recordings" rather
        // than null.
        mResult = new ArrayList<>();

        // Calendar months are 0-based and AV_Time months are 1-based, so for example a Calendar
        // MONTH of 2 becomes AV_Time month 3; the hour, minute, second and last field are all 0,
        // which pins the start to midnight.
        AV_Time beginTime = new AV_Time(mStartCal.get(GregorianCalendar.YEAR), mStartCal.get(GregorianCalendar.MONTH) + 1,
                mStartCal.get(GregorianCalendar.DATE), 0, 0, 0, 0);

        // Query window ends at midnight of the following day
        GregorianCalendar myCal = new GregorianCalendar(mStartCal.get(GregorianCalendar.YEAR),
                                                        mStartCal.get(GregorianCalendar.MONTH),
                                                        mStartCal.get(GregorianCalendar.DATE));
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, so the last day of a year
        // gives day 1 of month 0 of the next year.
        myCal.add(GregorianCalendar.DAY_OF_YEAR, 1);
        // These log strings use the raw 0-based MONTH, so they show a month one lower than the one
        // sent to the SDK.
        String began = String.format("%d/%d/%d", mStartCal.get(GregorianCalendar.DATE), mStartCal.get(GregorianCalendar.MONTH), mStartCal.get(GregorianCalendar.YEAR));
        String ended = String.format("%d/%d/%d", myCal.get(GregorianCalendar.DATE), myCal.get(GregorianCalendar.MONTH), myCal.get(GregorianCalendar.YEAR));
        DebugUtils.logd("trololo", "mStartTime ["+began+"]");
        DebugUtils.logd("trololo", "mEndTime ["+ended+"]");

        // AV_Time takes months 1 to 12, as for beginTime.
        AV_Time endTime = new AV_Time(myCal.get(GregorianCalendar.YEAR), myCal.get(GregorianCalendar.MONTH) + 1,
                myCal.get(GregorianCalendar.DATE), 0, 0, 0, 0);

        AV_IN_QueryRecordInfo playbackInParam = new AV_IN_QueryRecordInfo();
        playbackInParam.nChannelID = mChannelId;
        playbackInParam.nRecordType = 0;
        playbackInParam.nSubType = 1;
        playbackInParam.stuStartTime = beginTime;
        playbackInParam.stuEndTime = endTime;
        AV_OUT_QueryRecordInfo playbackOutParam = new AV_OUT_QueryRecordInfo();
        // Blocks the background thread until the SDK answers; on false, mResult keeps the empty
        // list set above.
        boolean haveRecord = AVNetSDK.AV_GetPlayBackRecordList((AV_HANDLE) mToken, playbackInParam, playbackOutParam);
        if (haveRecord) {
            DebugUtils.logd("trololo", "have record ? " + haveRecord );
            mResult = playbackOutParam.recordFileList;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        // Only calls super, so cancellation is silent towards mListener.
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Without a listener the query result is simply dropped.
        if (mListener != null) {
            mListener.onDahuaRequestSequencesEnded(mTag, mResult);
        }
    }
}
