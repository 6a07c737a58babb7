/*
 * Wraps a native single-line EditText so the native side can place, style and focus a text field,
 * and learn of edits and submissions through two native callbacks keyed by a deputy handle. Widget
 * changes requested by the public methods are posted with runOnUiThread, so a call from another
 * thread returns before the change is applied. A text watcher is attached only while the field
 * holds focus, which keeps programmatic setText calls from being reported as user edits. Done or
 * Enter forwards the current text, and a deputy of zero silences both callbacks.
 */
package com.dalbetro.japppipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ADTextField extends ADView implements TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Mirror of the last text set or read back; getText refreshes it from the widget.
     */
    private String _text = null;
    /**
     * Opaque handle echoed back to the native callbacks; zero means none is set.
     */
    private long _textFieldDeputy = 0;

	///////////////////////////////////////////////////////////////////////
	//////////////////////ANDROID PUBLIC API/////////////////////////////
	/////////////////////////////////////////////////////////////////////
	
    public ADTextField (){
    	
    	// The EditText is built on the UI thread, so unless the constructor already runs there,
    	// _view may still be null when it returns; the setters check for null for this reason.
    	_mainActivity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
    			initWithNativeView(new EditText(ADMainActivity.getMainActivity()));
			}
		});
    }
    
    public ADTextField (int x, int y, int w, int h){
    	// runOnUiThread queues in order, so the runnable that setFrame posts runs after the one
    	// that creates the view.
    	this();
    	setFrame(x, y, w, h);
    }
    
    protected void initWithNativeView(final EditText view){
    	super.initWithNativeView(view);   
    	final ADTextField field = this;
    	// Sets up a transparent, single-line field that reports focus changes and editor actions
    	// to this object; gaining focus is what later attaches the text watcher.
    	_mainActivity.runOnUiThread(new Runnable() {						
    		@Override
    		public void run() {
    			_view.setFocusable(true);		
    			_view.setOnFocusChangeListener(field);
    			_view.setBackgroundColor(Color.TRANSPARENT);
    			view.setOnEditorActionListener(field);		
    			view.setInputType(InputType.TYPE_CLASS_TEXT);
    			view.setTypeface(Typeface.SANS_SERIF);
    			view.setIncludeFontPadding(false);
    			view.setLines(1);
    		}
    	});  	    	
    }

    public void setTextFieldDeputy(long deputy){
    	_textFieldDeputy = deputy;
    }
     
    
    //The native frame is enlarged by a quarter of its height above and below
    @Override
	public void setFrame(final int x, final int y, final int w, final int h){  
    	// Example: y=100, h=40 gives native y 100-10=90 and height (int)(40*1.5)=60, so the
    	// 40-pixel box sits centered inside a 60-pixel view.
    	final double offset = 0.25;
    	super.setFrame(x, (int)(y - h*offset), w, (int)(h*(1+2*offset)));
    	ADLog.i(this, "asapppipe", "Setting frame x + " + x + " y " + y + " w " + w + " h " + h);
    	_mainActivity.runOnUiThread(new Runnable() {						
    		@Override
    		public void run() {
    			// w is only a minimum width, so the EditText may still grow wider than the
    			// requested frame.
    			if (_view != null) {
    				((EditText)_view).setMinWidth(w);
    			}
            }});
    }
    
    public void setText(final String text){
    	final ADTextField field = this;
    	_mainActivity.runOnUiThread(new Runnable() {						
    		@Override
    		public void run() {
    			_text = text;
    			if (_view != null) {
    				((EditText)_view).removeTextChangedListener(field);
    				if(text != null){
    					((EditText)_view).setTextKeepState(text, TextView.BufferType.EDITABLE);
    				}
    				else {
    					((EditText)_view).setTextKeepState("", TextView.BufferType.EDITABLE);
    				}
    				// Re-added only when focused, matching the rule that onFocusChange maintains.
    				if (_view.hasFocus()) {
    					((EditText)_view).addTextChangedListener(field);
    				}
    			}
    		}});
    	
    }
    
    public String getText(){
    	// Reads the widget on the calling thread, not through the UI thread, and returns null
    	// until the view exists.
    	if (_view != null) {
    		_text = ((EditText)_view).getText().toString();
    		return _text;
    	}
    	return null;
    }
    
    /**
     * This method sets the font size of the textfield.
     * @param size of the font
     */
    public void setFontSize(final int size) {
    	_mainActivity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				if (_view != null) {
    				((EditText)_view).setTextSize(size);
    			}
			}
		});
    }
    
    public void setAutoCorrection(final boolean autoCorrection){
    	_mainActivity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				if (_view != null) {
					// Only the auto-correct bit is flipped; other input type bits, such as
					// TYPE_CLASS_TEXT from setup, are kept.
					if(autoCorrection){
						((EditText)_view).setInputType(((EditText)_view).getInputType() | 
								InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
					}
					else {
						((EditText)_view).setInputType(((EditText)_view).getInputType() & 
								~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
					}
    			}
			}
		});
    }
    
    public void setAutoCompletion(final boolean autoCompletion){
    	_mainActivity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				if (_view != null) {
					// Same bit-toggling pattern as setAutoCorrection, applied to the auto-complete
					// flag.
					if(autoCompletion){
						((EditText)_view).setInputType(((EditText)_view).getInputType() | 
								InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
					}
					else {
						((EditText)_view).setInputType(((EditText)_view).getInputType() & 
								~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
					}
    			}
			}
		});
    }
    
    public void setTextColour(final int r, final int g, final int b, final int a){
    	_mainActivity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				((EditText)_view).setTextColor(colorFromRGBA(r,g,b,a));
			}
		});
    }
    
    public void requestFocus(){
    	_mainActivity.runOnUiThread(new Runnable() {						
    		@Override
    		public void run() {
    			if (_view != null) {
    				// Taking focus triggers onFocusChange, which attaches the watcher before the
    				// soft keyboard is shown.
    				_view.requestFocus();
    				InputMethodManager imm= (InputMethodManager) ADMainActivity.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.showSoftInput(_view, InputMethodManager.SHOW_IMPLICIT);
    			}
    		}
    	});
    }
    
    public void dismissFocus(){
    	_mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (_view != null) {
    				// Losing focus detaches the watcher in onFocusChange; the keyboard is hidden
    				// through the view's window token.
    				_view.clearFocus();
    				InputMethodManager imm= (InputMethodManager) ADMainActivity.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
    			}
    		}
    	});
    }
    
	@Override
	public void afterTextChanged(Editable s) {
		ADLog.v(this, "asapppipe", "afterTextChanged");
		// Called for each user edit made while focused; it carries no text, so the current content
		// has to be read with getText.
		if (_textFieldDeputy != 0){
        	nativeTextFieldDidEditText(_textFieldDeputy);
        }		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		ADLog.v(this, "asapppipe", "beforeTextChanged");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ADLog.v(this, "asapppipe", "onTextChanged");     
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v == _view){
    		// Done from the soft keyboard and a hardware Enter both submit; a soft-keyboard action
    		// may come with no KeyEvent, hence the null check.
    		if (actionId == EditorInfo.IME_ACTION_DONE){
    			ADLog.v(this, "asapppipe", "Received onEditorAction IME_ACTION_DONE");
    			didEnterText();
    		}
    		else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
    			ADLog.v(this, "asapppipe", "Received onEditorAction KEYCODE_ENTER");
    			didEnterText();
    		}
    	}
		// Returning false leaves the action unconsumed, so the platform's default handling still
		// runs.
		return false;
	}

	private void didEnterText() {
		// Zero means no deputy has been set, and the entered text is not forwarded.
		if (_textFieldDeputy != 0){
			nativeTextFieldDidEnterText(_textFieldDeputy, getText());
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {		
		ADLog.v(this, "asapppipe", "onFocusChange with value: " + hasFocus);
		// Focus loss removes the watcher, so edits are only reported while this field is focused;
		// removing a watcher that is not attached has no effect.
		if(v == _view && hasFocus){
			((EditText)_view).addTextChangedListener(this);
		}
		else {
			((EditText)_view).removeTextChangedListener(this);
		}
	}
	
	/**
	 * Receive the text typed by the user
	 * @param text
	 */
	public native void nativeTextFieldDidEnterText(long deputy, String text);	
	public native void nativeTextFieldDidEditText(long deputy);
}
