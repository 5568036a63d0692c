/*
 * Shows an image as its own floating window through WindowManager; the window can be dragged and
 * snaps half off-screen when dropped near an edge. The six-argument constructor sets the layout
 * parameters, works out the usable display size and adds the window. onTouchEvent moves the window
 * by rewriting mParam.x and mParam.y and calling updateViewLayout, and onDestroy removes it. Only
 * that constructor sets mWm and mParam, so dragging, updatePosition and onDestroy depend on it.
 */
package com.quadara.elnolin.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FloatView extends AppCompatImageView 
{
	/**
	 * When false, touches go to the normal ImageView handling, so the click listener still fires
	 * through that path.
	 */
	private boolean moveable;

	/**
	 * The pointer's offset inside the view at ACTION_DOWN, kept so the window does not jump under
	 * the finger while it is dragged.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private long mDownTime;
	public  float x;
	public  float y;
	public  float startX;
	public  float startY;
	float lastX;
	float lastY;
	public WindowManager.LayoutParams mParam;
	/**
	 * The WindowManager of the context that the window was added with.
	 */
	private WindowManager mWm;

	/**
	 * The usable display size in pixels, with the status bar height taken off the x size in
	 * landscape or off the y size in portrait; edge snapping uses it as its bounds.
	 */
	private Point sDisplaySize;
	public int mTitleHeight;

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FloatView(Context context, int resId , int x, int y, boolean isMoveable, View.OnClickListener clickListener) 
	{
		super(context);
		init();
		onClickListener = clickListener;

		moveable = isMoveable;
		
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParam = new WindowManager.LayoutParams();
		mParam.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys and focus stay with the window behind; FLAG_LAYOUT_NO_LIMITS lets
		// the window sit partly off-screen, which edge snapping needs.
		mParam.flags     = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mParam.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		mParam.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		mParam.alpha = 1;
		
		mParam.gravity = Gravity.LEFT | Gravity.TOP;

		mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;

		setImageResource(resId); 
		int padding = 20;
		setPadding(padding, padding, padding, padding);
		mParam.x = x + 40; 
		sDisplaySize = new Point();
		int WindowHeight; 
		int WindowWidth;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{  
			WindowHeight = mWm.getDefaultDisplay().getWidth();  
			WindowWidth = mWm.getDefaultDisplay().getHeight();
		}  
		else
		{  
			WindowWidth = mWm.getDefaultDisplay().getWidth();  
			WindowHeight = mWm.getDefaultDisplay().getHeight();
		}
		
		boolean isFullScreen = true;
		
		if(context instanceof Activity){
		  Activity activity = (Activity) context;
		  WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		  // A non-Activity context counts as full screen and leaves mTitleHeight at 0.
		  isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ;
		}
		//如果不是全屏就把统计栏的高度考虑进去
		if (!isFullScreen) {
		 try {
			// The status bar height is read by reflection from a framework-internal dimen; any
			// failure only prints the trace and leaves mTitleHeight at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");  
			Object obj = c.newInstance();  
			Field field = c.getField("status_bar_height");  
			int statusBarHeightId = Integer.parseInt(field.get(obj).toString());  
			mTitleHeight= getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		Log.i("FloatView","window heigth : " + WindowHeight);
		
		mParam.y = y + 40;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			sDisplaySize.x = WindowHeight - mTitleHeight;
			sDisplaySize.y = WindowWidth;
		}
		else
		{
			sDisplaySize.y = WindowHeight - mTitleHeight; 
			sDisplaySize.x = WindowWidth; 
		}
		
		setOnClickListener(onClickListener);
		
		mWm.addView(this, mParam);
		
	}
	
	private void init()
	{
		
	}
	boolean isMoveing = false;
	private View.OnClickListener onClickListener;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;
		if (!moveable) {
			return super.onTouchEvent(event);
		}else {
			x = event.getRawX();
			// mTitleHeight是状态栏的高度
			y = event.getRawY() - mTitleHeight;
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				startX = event.getRawX();
				startY = event.getRawY();
				mDownTime = System.currentTimeMillis();
				setAlpha(1.0f);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// The window's top-left corner follows the raw pointer minus the grab offset.
				updateViewPosition();
				isMoveing = true;
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastX = event.getRawX();
				lastY = event.getRawY();
				
				int paramX = (int)(x - mTouchStartX);
				int paramY = (int)(y - mTouchStartY);
				// Edge snapping, for a width of 100 and an sDisplaySize.x of 1080: a drop at x 50
				// is below 100 and moves to -50, half hidden, while a drop at 950 is past 930 and
				// moves to 1030. The top and bottom test runs only when no side snap happened.
				boolean snapped = false;
				// 超出左右边界
				if (paramX < getWidth() || paramX > sDisplaySize.x - getWidth() * 3 / 2) {
					snapped = true;
					paramX = (paramX < getWidth()) ? (0 - getWidth() / 2) : (sDisplaySize.x - getWidth() / 2);
					mParam.x = paramX;
					mParam.y = paramY;
				}
				// 超出上下边界
				else if (paramY < getHeight() / 2 || paramY > sDisplaySize.y - getHeight() * 3 / 2)
				{
					// The top test uses half the height but the target choice uses the full
					// height, so with a height of 100 a drop at y 40 moves to -50.
					paramY = (paramY < getHeight()) ? (0 - getHeight() / 2) : (sDisplaySize.y - getHeight() / 2);
					snapped = true;
					mParam.x = paramX;
					mParam.y = paramY;
				}	
				else
				{
					mParam.x = paramX;
					mParam.y = paramY;
				}
				if (snapped) {
					// A snapped window is dimmed to 40% opacity; the next ACTION_DOWN brings it
					// back to full.
					setAlpha(0.4f);
				}else {
					setAlpha(1.0f);
				}
				mWm.updateViewLayout(this, mParam);
				
				// It counts as a tap when released within 800 ms and moved less than 10 px on each
				// axis, also on a window that stays snapped at an edge.
				if(System.currentTimeMillis() - mDownTime < 800 && Math.abs(startX - lastX) < 10 && Math.abs(startY - lastY) < 10)
				{
					performClick();
				}
				
				isMoveing = false;
				break;
				
				default:
					break;
			}
		}

		return result;
	}
	
	private void updateViewPosition()
	{
		mParam.x = (int)(x - mTouchStartX);
		mParam.y = (int)(y - mTouchStartY);
		mWm.updateViewLayout(this, mParam);
	}
	/**
	 * Moves the window to an absolute position, with no snapping and no alpha change.
	 */
	public  void updatePosition(int x, int y)
	{
		mParam.x = x;
		mParam.y = y;
		mWm.updateViewLayout(this, mParam);
	}

	/**
	 * Detaches the window from WindowManager; the window stays on screen until this is called.
	 */
	public void onDestroy()
	{ 
		mWm.removeView(this);
	}

}
