/*
 * A modal dialog with a title, a message, an icon chosen by Type and a row of buttons built at
 * runtime from a string array. Pressing a button reports its index to an OnButtonClickListener.
 * The constructor only stores values and onCreate builds the views, so the content is fixed at
 * first display. DIALOG_PROGRESS uses a separate progress layout on a transparent background, with
 * no message or buttons.
 */
package com.elriren.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.util.AppController;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener {	
	public enum Type {
		DIALOG_NONE(0),
		DIALOG_INFO(1),
		DIALOG_COMFIRM(2),
		DIALOG_WARNING(3),
		DIALOG_ERROR(4),
		DIALOG_PROGRESS(5);
		
		private int intValue;
	 
	    Type(int type){
	    	intValue = type;
	    }
	 
	    /**
	     * Returns the int code given at declaration, 0 to 5 in declaration order; unlike the
	     * static Enum.valueOf(String), it takes no argument.
	     */
	    public int valueOf(){
	        return intValue;
	    }
	}

	
	/**
	 * Receives the dialog and the zero-based index of the pressed button within the buttons array.
	 */
	public static interface OnButtonClickListener {
        public void onClick(CommonDialog dialog, int position);
  }
	    
	private Context context;
	private String title;
	private String message;
	private Type type;
	private String buttons[];
	
	private TextView messageView;
	private ImageView iconView;
	private LinearLayout buttonPanel;
	
	private Button[] actionButtons;
	
	private OnButtonClickListener onButtonClickListener = null;
	
	public CommonDialog(Context context, String title, String message, Type type, String buttons[]) {
		super(context, R.style.Theme_Dialog);
		
		this.context  = context;
		this.title = title;
		this.message = message;
		this.type = type;
		this.buttons = buttons;	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The font is loaded from the assets and applied only to the generated buttons.
		Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/arial.ttf");
		
		super.onCreate(savedInstanceState);
        
        // A blank title removes the title bar; Android requires requestWindowFeature before
        // setContentView, which is why this comes first. title must not be null.
        if(title.trim().length() != 0)setTitle(title);
        else requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
        if(type == Type.DIALOG_PROGRESS){
        	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        	
        	setContentView(R.layout.dialog_progress);
	    	// Both layouts are non-cancelable, so back does not close the dialog; closing is left
	    	// to the caller or the button listener.
	    	setCancelable(false);
        }
        else {
	    	setContentView(R.layout.dialog_common);
	    	setCancelable(false);
	    	
	    	messageView = (TextView)findViewById(R.id.dialog_message);
	    	iconView = (ImageView) findViewById(R.id.dialog_icon);
	    	buttonPanel = (LinearLayout) findViewById(R.id.dialog_button_panel);
	    	
	    	messageView.setText(message);
	    	// When getLineCount reports fewer than two lines, a newline is appended to pad the
	    	// message.
	    	if(messageView.getLineCount() < 2)messageView.append("\n");
	    	
	    	if(type == Type.DIALOG_NONE){
	    		iconView.setVisibility (View.GONE);
	    	}
	    	else if(type == Type.DIALOG_ERROR){
	    		iconView.setImageResource(R.drawable.ic_dialog_error);
	    	}
	    	else if(type == Type.DIALOG_INFO){
	    		iconView.setImageResource(R.drawable.ic_dialog_info);
	    	}
	    	else if(type == Type.DIALOG_WARNING){
	    		iconView.setImageResource(R.drawable.ic_dialog_warning);
	    	}
	    	else if(type == Type.DIALOG_COMFIRM){
	    		// Confirm dialogs reuse the info icon.
	    		iconView.setImageResource(R.drawable.ic_dialog_info);
	    	}

	        // A null array adds no buttons. Each button gets the dimen width and height with 5
	        // pixel margins, and is added in array order so its index matches its position.
	        if(buttons != null) {
	        	actionButtons = new Button[buttons.length];
	        	for (int i=0; i < buttons.length; i++) {
	        		actionButtons[i] = new Button(this.context);
	        		actionButtons[i].setTypeface(typeface);
	        		
	        		actionButtons[i].setText(buttons[i]);
	        		actionButtons[i].setOnClickListener(this);
	        		
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)AppController.getInstance().getResources().getDimension(R.dimen.btn_width), (int)AppController.getInstance().getResources().getDimension(R.dimen.btn_height));
	        		params.setMargins(5, 5, 5, 5);
	        		actionButtons[i].setLayoutParams(params);
	        		
	        		buttonPanel.addView(actionButtons[i]);
	        	}
	        }
        }
	}
	
	// Reports the index of the pressed button to the listener
	public void onClick(View view) {
		// The clicked view is matched against actionButtons by identity; with buttons
		// {"OK","Cancel"}, tapping Cancel calls onClick(this, 1). Without a listener the click
		// does nothing and the dialog stays open.
		if(onButtonClickListener != null) {
        	for (int i=0; i < actionButtons.length; i++) {
        		if(view == actionButtons[i]){
        			onButtonClickListener.onClick(this, i);
        			
        			break;
        		}
        	}
		}
	}
	
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
}
