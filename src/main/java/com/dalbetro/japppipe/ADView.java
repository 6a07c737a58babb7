/*
 * Wraps an Android View so native code can position, show, nest and style it and receive its
 * touches. Each mutating call is queued through the main activity's runOnUiThread, while getters
 * read the fields and the shared RelativeLayout.LayoutParams directly on the calling thread. A
 * view starts as a single content view; the first addSubview wraps it in a RelativeLayout
 * container so children can sit on top, and from then on frame changes apply to that container.
 * Touch events go through onTouch to the point* methods, which forward them to native code with
 * the deputy handle, or report them unhandled when no handle is set.
 */
package com.dalbetro.japppipe;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class ADView implements View.OnTouchListener {
	/**
	 * CONTENT_SIZE stands for both layout dimensions being WRAP_CONTENT; any other sizing counts
	 * as FRAME_SIZE, as getContentMode decides.
	 */
	public enum OOView_ContentMode {
        CONTENT_SIZE,
        FRAME_SIZE
	};
	
	private OOView_ContentMode _contentMode;
	private int _viewId = -1;

	/**
	 * _view is the wrapped content view; _baseView is whatever sits in the parent hierarchy, equal
	 * to _view until initViewGroup swaps in _viewGroup, which frame, visibility and ordering calls
	 * then target.
	 */
	protected View _view = null;
	protected ViewGroup _viewGroup = null;
	protected View _baseView = null;
	/**
	 * Set by a parent's addSubview and cleared by its removeSubview; null means the view is not
	 * nested under another ADView.
	 */
	protected ADView _superView = null;
	/**
	 * One params object holds the frame (margins as position, plus width and height) and is
	 * attached to _baseView; the getters read it directly instead of asking the view.
	 */
	protected RelativeLayout.LayoutParams _layoutParams = null;
	private boolean _touchEnabled = true;
	
	protected ADMainActivity _mainActivity = null;
	/**
	 * Native handle passed to every native touch callback; 0 means none is set, and the point*
	 * methods then report touches as unhandled.
	 */
	protected long _viewDeputy = 0;
	
	public native boolean nativePointPressed(long deputy, float x, float y, int numOfTouches);
	public native boolean nativePointReleased(long deputy, float x, float y, int numOfTouches);
	public native boolean nativePointDragged(long deputy, float x, float y, int numOfTouches);
	public native boolean nativePointSelectionCancelled(long deputy, float x, float y, int numOfTouches);
	
	@SuppressWarnings("unused")
    public ADView() {
		View v = new View(ADMainActivity.getMainActivity());
    	initWithNativeView(v);
    }

	public ADView(View view) {
		initWithNativeView(view);
	}

	/**
	 * Packs 0–255 components into an ARGB int with alpha in the top byte: (255, 0, 0, 255) gives
	 * 0xFFFF0000. Values outside 0–255 spill into the neighbouring channel's bits.
	 */
	public static int colorFromRGBA(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
	
	@SuppressWarnings("unused")
    public ADView(int x, int y, int w, int h) {
		// The default constructor creates the plain view and its params before the frame is
		// applied.
		this();
		setFrame(x, y, w, h);
	}
	
	@SuppressWarnings("unused")
	public void setDeputy(long deputy) {
		_viewDeputy = deputy;
	}

	public int get_viewId() {
		return _viewId;
	}

	public void set_viewId(int _viewId) {
		this._viewId = _viewId;
	}

	@SuppressWarnings("unused")
    public void setFrame(final int x, final int y, final int w, final int h) {
    	ADLog.v(this, "asapppipe", "Setting frame x " + x + " y " + y + " w " + w + " h " + h);

		// Layout params are only changed on the UI thread. Runnables run in posting order, so this
		// runs after initWithNativeView has set _layoutParams on the view.
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_layoutParams.leftMargin = x;
		    	_layoutParams.topMargin = y;
		    	_layoutParams.width = w;
		    	_layoutParams.height = h;
		    	_baseView.setLayoutParams(_layoutParams);				
			}
		});
    }

    public void setSize(final int width, final int height){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_layoutParams.width = width;
		    	_layoutParams.height = height;
		    	_baseView.setLayoutParams(_layoutParams);				
			}
		});
    }
    
    @SuppressWarnings("unused")
    public void setCenter(int x, int y){
    	// Converts a centre point to a top-left margin using the current size: centre (100, 50)
    	// with width 40 and height 20 gives position (80, 40). In CONTENT_SIZE mode the size is
    	// the measured view size, which is 0 before layout.
    	setPosition(x - (getWidth() / 2), y - (getHeight() / 2));
    }
    
    public void setPosition(final int x, final int y){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_layoutParams.leftMargin = x;
		    	_layoutParams.topMargin = y;
		    	_baseView.setLayoutParams(_layoutParams);				
			}
		});
    }

    public void setAlpha(final float alpha){
    	_mainActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
		    	_baseView.setAlpha(alpha);
			}
		});
    }
    
    public float getAlpha(){
		// Below Honeycomb the view's alpha is not read and 1.0 is returned.
		return Integer.decode(ADDeviceInfo.get_deviceInfo().get_systemVersion()) >= Build.VERSION_CODES.HONEYCOMB ? _baseView.getAlpha() : 1.0f;
    }
    
    @SuppressWarnings("unused")
    public int getXCenter() {
    	return (getX() + (getWidth() / 2));
    }

    @SuppressWarnings("unused")
    public int getYCenter(){
    	return (getY() + (getHeight() / 2));
    }

    @SuppressWarnings("unused")
    public void addSubview(final ADView v) {
		final ADView superview = this;
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The container is created lazily, on the first subview only, so a view without
				// children keeps no extra layout.
				if (_viewGroup == null){
					initViewGroup();
				}
				// A child already nested elsewhere is asked to leave its old parent before being
				// added here.
				if (v._superView != null){
					v.removeFromSuperview();
				}
		    	// The child's own params go with it, so its margins position it inside this
		    	// container.
		    	_viewGroup.addView(v._baseView, v._layoutParams);
		    	v._superView = superview;				
			}
		});
    }

    @SuppressWarnings("unused")
    public void removeSubview(final ADView v){
		final ADView superview = this;
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a view already wrapped in its container can hold subviews; otherwise, or
				// when v belongs to another parent, nothing happens.
				if (_viewGroup != null && _baseView == _viewGroup){
			    	if (v._superView == superview){
			    		v._superView = null;
			    		_viewGroup.removeView(v._baseView);
			    	}
				}				
			}
		});
    }

    public void removeFromSuperview(){
		final ADView view = this;
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_superView != null){
					_superView.removeSubview(view);
				}				
			}
		});
    }
    
    @SuppressWarnings("unused")
    public void setBackgroundColour(int r, int g, int b){
    	setBackgroundColour(r, g, b, 255);
    }

    @SuppressWarnings("unused")
    public void setBackgroundColour(int r, int g, int b, int a){
    	setBackgroundColour(ADView.colorFromRGBA(r, g, b, a));
    }
    
    @SuppressWarnings("unused")
    public void setBackgroundColour(final int colour){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	// Colour goes on the inner content view, not the container, so it is drawn behind
		    	// subviews added to the container after it.
		    	_view.setBackgroundColor(colour);				
			}
		});
    }

    public int getWidth(){
    	// In CONTENT_SIZE the size comes from the laid-out view; in FRAME_SIZE it is the stored
    	// params width, which stays MATCH_PARENT (-1) as set at init until a frame or size is
    	// given.
    	return getContentMode() == OOView_ContentMode.CONTENT_SIZE ? _view.getWidth() : _layoutParams.width;
    }
    
    public int getHeight(){
    	return getContentMode() == OOView_ContentMode.CONTENT_SIZE ? _view.getHeight() : _layoutParams.height;
    }
    
    public int getX(){
    	// Position is the left margin as last set, not a measured coordinate.
    	return _layoutParams.leftMargin;
    }
    
    public int getY(){
    	return _layoutParams.topMargin;
    }

    @SuppressWarnings("unused")
    public void bringToFront(){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_baseView.bringToFront();
			}
		});
    }
    
    @SuppressWarnings("unused")
    public void hide(){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE keeps the view's space in layout; isHidden tests for this value only,
				// so a GONE view counts as neither hidden nor visible.
				_baseView.setVisibility(View.INVISIBLE);
			}
		});
	}
	

	
    @SuppressWarnings("unused")
    public void show(){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_baseView.setVisibility(View.VISIBLE);
			}
		});
	}
    
    @SuppressWarnings("unused")
    public boolean isHidden(){
		return  _baseView.getVisibility() == View.INVISIBLE;
    }
    
    @SuppressWarnings("unused")
    public boolean isVisible(){
		return  _baseView.getVisibility() == View.VISIBLE;
    }
    
    @SuppressWarnings("unused")
    public void enableUserInteraction(){
    	// The flag is only consulted in onTouch; while it is false, touches are consumed there
    	// without reaching native code.
    	_touchEnabled = true;
    }
    
    @SuppressWarnings("unused")
    public void disableUserInteraction(){
    	_touchEnabled = false;
    }
    
    @SuppressWarnings("unused")
    public boolean isUserInteractionEnabled(){
    	return _touchEnabled;
    }
    
    @SuppressWarnings("unused")
    public void layoutIfNeeded(){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_baseView != null){
		    		// invalidate requests a redraw of the base view, not a new layout pass.
		    		_baseView.invalidate();
				}				
			}
		});
    }

    @SuppressWarnings("unused")
    public OOView_ContentMode getContentMode(){
		// The mode is derived from the params on each call rather than from _contentMode: only
		// WRAP_CONTENT in both dimensions counts as CONTENT_SIZE.
		return _layoutParams.width == RelativeLayout.LayoutParams.WRAP_CONTENT && _layoutParams.height == RelativeLayout.LayoutParams.WRAP_CONTENT ? OOView_ContentMode.CONTENT_SIZE : OOView_ContentMode.FRAME_SIZE;
    }
    
    @SuppressWarnings("unused")
    public void setContentMode(final OOView_ContentMode contentMode){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_contentMode = contentMode;
				// Switching to FRAME_SIZE leaves the params unchanged, so getContentMode keeps
				// reporting CONTENT_SIZE until setFrame or setSize stores explicit dimensions.
				if (_contentMode == OOView_ContentMode.CONTENT_SIZE){
					_layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					_layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					_baseView.setLayoutParams(_layoutParams);
				} else {
					_baseView.setLayoutParams(_layoutParams);
				}			
			}
		});
    	
    }
    
    public int getContainingViewWidth(){
    	// Measured size of the inner content view, which can differ from the frame once the view
    	// is wrapped, and is 0 before layout.
    	return _view.getWidth();
    }
    
    public int getContainingViewHeight(){
    	return _view.getHeight();
    }

    public boolean toBeaddedToRootView(){
    	// True while no parent ADView holds this view through addSubview.
    	return _superView == null;
    }

    protected void initWithNativeView(View v){
    	// The fields, _layoutParams among them, are set at once, so the getters work on any thread
    	// straight away; the view itself is only touched in the UI-thread runnable below.
    	_mainActivity = ADMainActivity.getMainActivity();
		_view = v;
		_baseView = _view;
		final ADView listener = this;
		// Views start out filling their parent; setFrame, setSize or setContentMode replace these
		// values.
		_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	_view.setOnTouchListener(listener); // this triggers onTouch events

		    	_view.setLayoutParams(_layoutParams);
		    	_view.setVisibility(View.VISIBLE);
			}
		});
    }
    
    // Wraps the native view in a RelativeLayout so subviews can be added on top of it
    protected void initViewGroup(){
		// Must run on the UI thread; it is only called from addSubview's runnable. The container
		// inherits the view's visibility and takes over touch handling, while the inner view is
		// made visible and stops listening so each touch is reported once.
		_viewGroup = new RelativeLayout(ADMainActivity.getMainActivity());
		_viewGroup.setOnTouchListener(this); // this triggers onTouch events
		_viewGroup.setVisibility(_view.getVisibility());
		
		_view.setVisibility(View.VISIBLE);
		_view.setOnTouchListener(null);
		// When already nested, the container replaces the view at the same child index, keeping
		// its stacking order, and takes over the shared frame params.
		if (_superView != null){
			int index = ((ViewGroup)_superView._baseView).indexOfChild(_view);
			((ViewGroup)_superView._baseView).removeView(_view);
			((ViewGroup)_superView._baseView).addView(_viewGroup, index, _layoutParams);
		}
		_baseView = _viewGroup;
    	// The inner view gets fresh params that fill the container, so the frame now belongs to
    	// the container alone.
    	RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);	    	
    	_viewGroup.addView(_view, rlParams);
    }
    
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean pointerHandled = false;
		// Returning true consumes the event without forwarding it to native code.
		if (!_touchEnabled){
			ADLog.v(this,"asapppipe","refusing touch");
			return true;
		}

        // The action index names the pointer that went down or up; pointerCount includes every
        // pointer on screen, counting the one being lifted in an UP event.
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        int pointerCount = MotionEventCompat.getPointerCount(event);
		int action = MotionEventCompat.getActionMasked(event);
		
        switch (action) {
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_POINTER_DOWN:
        		ADLog.v(this, "asapppipe", (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN ? "action down: (" : "ACTION_POINTER_DOWN: (") + event.getX() + "," + event.getY() + "), pointer index " + pointerIndex + " pointer id = " + MotionEventCompat.getPointerId(event,pointerIndex) + " nPointers = " + pointerCount);
        		// Only the pointer that changed is reported, with its own coordinates and the
        		// total pointer count.
        		pointerHandled = pointPressed(MotionEventCompat.getX(event, pointerIndex), MotionEventCompat.getY(event, pointerIndex), pointerCount);
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_POINTER_UP:
        		ADLog.v(this, "asapppipe","action up: (" + MotionEventCompat.getX(event, pointerIndex) + "," + MotionEventCompat.getY(event, pointerIndex) + "), pointer index " + pointerIndex + " pointer id = " + MotionEventCompat.getPointerId(event,pointerIndex) + " nPointers = " + pointerCount);
        		pointerHandled = pointReleased(MotionEventCompat.getX(event, pointerIndex), MotionEventCompat.getY(event, pointerIndex), pointerCount);
        		break;
        	case MotionEvent.ACTION_MOVE: 
	    		// A move event carries every pointer, so each one is forwarded and the result
	    		// returned is that of the last pointer: fingers at (10,10) and (50,60) give two
	    		// pointDragged calls with numOfTouches 2.
	    		for (int i = 0; i < pointerCount; i++){
	        		ADLog.v(this, "asapppipe","action move: (" + MotionEventCompat.getX(event, i) + "," + MotionEventCompat.getY(event, i) + "), pointer index " + i + " pointer id = " + MotionEventCompat.getPointerId(event,i) + " nPointers = " + pointerCount);
	            	pointerHandled = pointDragged(MotionEventCompat.getX(event, i), MotionEventCompat.getY(event, i), pointerCount);
	        	}
	    		break;
        	case MotionEvent.ACTION_CANCEL:
        		ADLog.v(this, "asapppipe","action cancel: (" + MotionEventCompat.getX(event, pointerIndex) + "," + MotionEventCompat.getY(event, pointerIndex) + "), pointer index " + pointerIndex + " pointer id = " + MotionEventCompat.getPointerId(event,pointerIndex) + " nPointers = " + pointerCount);    
        		pointerHandled = pointSelectionCancelled(MotionEventCompat.getX(event, pointerIndex), MotionEventCompat.getY(event, pointerIndex), pointerCount);
        		break;
        	default:
        		break;
        }
        
        return pointerHandled;
    }
    
    public boolean pointPressed(float x, float y, int numOfTouches){
		// With no native handle set the touch is reported as unhandled.
		if (_viewDeputy == 0){
			return false;
		} 
		return nativePointPressed(_viewDeputy, x, y, numOfTouches);
    }
    
    public boolean pointReleased(float x, float y, int numOfTouches){
		if (_viewDeputy == 0){
			return false;
		} 
		return nativePointReleased(_viewDeputy, x, y, numOfTouches);
    }
    

    public boolean pointDragged(float x, float y, int numOfTouches){
		if (_viewDeputy == 0){
			return false;
		} 
		return nativePointDragged(_viewDeputy, x, y, numOfTouches);
    }

    public boolean pointSelectionCancelled(float x, float y, int numOfTouches){
		if (_viewDeputy == 0){
			return false;
		} 
		return nativePointSelectionCancelled(_viewDeputy, x, y, numOfTouches);
    }
}
