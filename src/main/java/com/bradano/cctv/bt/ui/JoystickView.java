/*
 * A square touch joystick that draws a background bitmap with a knob bitmap that follows the
 * finger, held inside a circle around the view centre, and reports angle, power and direction to a
 * listener. onMeasure sets the size and radii, and onDraw sets the centre that onTouchEvent
 * measures against. A press starts a background thread that posts a report to the UI thread every
 * mLoopInterval until release, cancel or detach interrupts it. getAngle and getPower store results
 * that getDirection reads, so every report calls them in that order.
 */
package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.cctv.R;

/**
 * Direction codes run counter-clockwise from RIGHT = 1 to BOTTOM_RIGHT = 8. getDirection returns 0
 * when the knob is centred.
 */
public class JoystickView extends View implements Runnable {

	public final static long DEFAULT_LOOP_INTERVAL = 100;
	public final static int TOP = 3;
	public final static int TOP_LEFT = 4;
	public final static int LEFT = 5;
	public final static int BOTTOM_LEFT = 6;
	public final static int BOTTOM = 7;
	public final static int BOTTOM_RIGHT = 8;
	public final static int RIGHT = 1;
	public final static int TOP_RIGHT = 2;

	/**
	 * Degrees per radian, used to turn atan results into degrees.
	 */
	private final double mRad = 57.2958;

	private Bitmap mButton, mBackground;
	private int mButtonRadius;
	private int mJoystickRadius;

	private OnJoystickMoveListener onJoystickMoveListener;
	private Thread mThread = new Thread(this);
	private long mLoopInterval = DEFAULT_LOOP_INTERVAL;

	private Context mContext;

	private int mXPosition = 0;
	private int mYPosition = 0;
	private double mCenterX = 0;
	private double mCenterY = 0;

	private int mLastAngle = 0;
	private int mLastPower = 0;
	private int mJoystick_margin = 0;

	private boolean mIsEnabled = false;

	public JoystickView(Context context) {
		super(context);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initJoystickView(context, attrs);
	}

	public JoystickView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initJoystickView(context, attrs);
	}

	protected void initJoystickView(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CctvStyle);
		// Bitmaps are decoded only when the resource attribute is set, and the background comes
		// from cctvBackground. onDraw draws both without a null check.
		if (attributes.hasValue(R.styleable.CctvStyle_resource)) {
			int buttonID = attributes.getResourceId(R.styleable.CctvStyle_resource, -1);
			int backgroundID = attributes.getResourceId(R.styleable.CctvStyle_cctvBackground, -1);

			mBackground = BitmapFactory.decodeResource(getResources(), backgroundID);
			mButton = BitmapFactory.decodeResource(getResources(), buttonID);
			mJoystick_margin = getResources().getDimensionPixelSize(R.dimen.content_joystick_margin);
		}

		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A view detached while pressed gets no release, so its repeat thread is stopped here.
		mThread.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The side is the smaller of the two measured sizes, and an UNSPECIFIED spec counts as
		// 200.
		int d = Math.min(measure(widthMeasureSpec), measure(heightMeasureSpec));

		setMeasuredDimension(d, d);

		// getWidth() is from the previous layout and is 0 before the first one; onDraw treats a 0
		// coordinate as the centre.
		mXPosition = getWidth() / 2;
		mYPosition = getWidth() / 2;

		// d / 2 is integer division; d = 200 gives a knob bitmap radius of 70 and a travel limit
		// of 30.
		mButtonRadius = (int)(d / 2 * 0.7);
		mJoystickRadius = (int) (d / 2 * 0.3);
	}

	private int measure(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCenterX = getWidth() / 2;
		mCenterY = getHeight() / 2;

		// A coordinate of 0 means no position yet, so the knob is drawn at the centre.
		double x = mXPosition == 0 ? mCenterX : mXPosition;
		double y = mYPosition == 0 ? mCenterY : mYPosition;

		if (x > 0 || y > 0) {
			canvas.drawBitmap(mBackground, (int) mCenterX - mBackground.getWidth() / 2, (int) mCenterY - mBackground.getHeight() / 2, null);
			// The knob is drawn lower by mJoystick_margin than its logical position.
			canvas.drawBitmap(mButton, (int)x - mButton.getWidth()/2, (int)y - mButton.getHeight()/2 + mJoystick_margin, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false from the first event of a gesture means the view gets no later events
		// from it.
		if (!mIsEnabled) {
			performClick();
			return false;
		}
		mXPosition = (int) event.getX();
		mYPosition = (int) event.getY();
		double abs = Math.sqrt((mXPosition - mCenterX) * (mXPosition - mCenterX) + (mYPosition - mCenterY)
				* (mYPosition - mCenterY));
		if (abs > mJoystickRadius) {
			// Scales the offset onto the rim; with centre (100,100), radius 30 and a touch at
			// (160,100), abs = 60 and x = 60 * 30 / 60 + 100 = 130.
			mXPosition = (int) ((mXPosition - mCenterX) * mJoystickRadius / abs + mCenterX);
			mYPosition = (int) ((mYPosition - mCenterY) * mJoystickRadius / abs + mCenterY);
		}
		invalidate();
		// Releasing the joystick, or a cancelled gesture, recenters the knob, stops the repeat
		// thread and reports a final value with power 0.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// invalidate only schedules a redraw, so this recentred position is what gets drawn
			// after release.
			mXPosition = (int) mCenterX;
			mYPosition = (int) mCenterY;
			mThread.interrupt();

			if (onJoystickMoveListener != null)
				onJoystickMoveListener.onValueChanged(getAngle(), getPower(),
						getDirection());
		}
		if (onJoystickMoveListener != null
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			// Interrupts a previous repeat thread still running before replacing it, so only one
			// thread reports at a time.
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
			// A Thread cannot be started twice, so each press creates a new one; without a
			// listener no thread starts.
			mThread = new Thread(this);
			mThread.start();

			if (onJoystickMoveListener != null)
				onJoystickMoveListener.onValueChanged(getAngle(), getPower(),
						getDirection());

		}

		return true;
	}

	/**
	 * Degrees measured clockwise from straight up, since screen y grows downward: up is 0, right
	 * 90, left -90. An offset of (+1,-1) gives atan(-1) = -45, plus 90 = 45. Straight down returns
	 * 180 or -180, keeping the sign of the previous angle.
	 */
	private int getAngle() {
		if (mXPosition > mCenterX) {
			if (mYPosition < mCenterY) {
				return  mLastAngle = (int) (Math.atan((mYPosition - mCenterY) / (mXPosition - mCenterX)) * mRad + 90);
			} else if (mYPosition > mCenterY) {
				return  mLastAngle = (int) (Math.atan((mYPosition - mCenterY) / (mXPosition - mCenterX)) * mRad) + 90;
			} else {
				return  mLastAngle = 90;
			}
		} else if (mXPosition < mCenterX) {
			if (mYPosition < mCenterY) {
				return  mLastAngle = (int) (Math.atan((mYPosition - mCenterY) / (mXPosition - mCenterX)) * mRad - 90);
			} else if (mYPosition > mCenterY) {
				return  mLastAngle = (int) (Math.atan((mYPosition - mCenterY) / (mXPosition - mCenterX)) * mRad) - 90;
			} else {
				return  mLastAngle = -90;
			}
		} else {
			if (mYPosition <= mCenterY) {
				return  mLastAngle = 0;
			} else {
				if (mLastAngle < 0) {
					return  mLastAngle = -180;
				} else {
					return  mLastAngle = 180;
				}
			}
		}
	}

	/**
	 * Distance from centre as a percent of mJoystickRadius; 15 px with a radius of 30 gives 50,
	 * and a knob clamped to the rim gives about 100.
	 */
	private int getPower() {
		return mLastPower = (int) (100 * Math.sqrt((mXPosition - mCenterX)
				* (mXPosition - mCenterX) + (mYPosition - mCenterY)
				* (mYPosition - mCenterY)) / mJoystickRadius);
	}


	private int getDirection() {

		// A centred knob gives angle 0 and power 0, which means no direction.
		if(mLastPower == 0 && mLastAngle == 0) {
			return 0;

		}
		int angle = 0;
		if (mLastAngle <= 0) {

			// Turns the clockwise-from-up angle into counter-clockwise from the right, 0 to 360;
			// -90 (left) becomes 180.
			angle = (mLastAngle * -1) + 90;
		}

		else if (mLastAngle > 0) {
			if (mLastAngle <= 90) {
				angle = 90 - mLastAngle;
			}
			else {
				angle = 360 - (mLastAngle - 90);
			}
		}

		// Map the angle onto one of 8 sectors of 45 degrees
		int value = ((angle + 22) / 45) + 1;
		// Angles from 338 to 360 reach sector 9 and wrap to RIGHT; 180 gives (202 / 45) + 1 = 5,
		// LEFT.
		if (value > 8) {
			value = 1;
		}
		return value;

	}

	/**
	 * repeatInterval is the sleep between reports in milliseconds and applies from the next press.
	 */
	public void setOnJoystickMoveListener(OnJoystickMoveListener listener,long repeatInterval) {
		this.onJoystickMoveListener = listener;
		this.mLoopInterval = repeatInterval;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.mIsEnabled = isEnabled;
	}

	public boolean getIsEnabled() {
		return this.mIsEnabled;
	}

	@Override
	public void run() {
		// Thread.interrupted catches an interrupt that arrives between sleeps, and the catch
		// covers one that arrives during a sleep.
		while (!Thread.interrupted()) {
			// post runs the report on the UI thread, so the listener reads positions as they are
			// when it runs, not when it was posted.
			post(new Runnable() {
				public void run() {
					if (onJoystickMoveListener != null)
						onJoystickMoveListener.onValueChanged(getAngle(),getPower(), getDirection());
				}
			});
				try {
					Thread.sleep(mLoopInterval);
				} catch (InterruptedException e) {
					break;
				}
		}
	}

	public interface OnJoystickMoveListener {
		void onValueChanged(int angle, int power, int direction);
	}
}
