/*
 * Shows a modal dialog that cannot be cancelled, in one of two forms. One is the progress layout
 * on a transparent window; the other is a message layout with an icon for the type and a row of
 * buttons built at runtime from the given labels. The constructor only stores its arguments, and
 * onCreate builds the views when the dialog is first shown. onClick maps a pressed button back to
 * its array index for the registered OnButtonClickListener. The button font comes from the shared
 * PluginInstance typeface.
 */
package com.elriren.plugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog implements View.OnClickListener {
	
	public enum Type {
		DIALOG_NONE(0),
		DIALOG_INFO(1),
		DIALOG_COMFIRM(2),
		DIALOG_WARNING(3),
		DIALOG_ERROR(4),
		DIALOG_PROGRESS(5);
		
		private int intValue;
		Type(int value) { intValue = value; }
	    /**
	     * Returns the number given to the constructor, e.g. DIALOG_ERROR gives 4; it takes no
	     * argument, unlike the enum's own valueOf(String).
	     */
	    public int valueOf() { return intValue; }
	}
	
	public interface OnButtonClickListener {
	    /**
	     * which is the zero-based position of the pressed label in the buttons array passed to the
	     * constructor.
	     */
	    public void onClick(CommonDialog dialog, int which);
	}
	
	private Context context;
	private Type type;
	private TextView messageView;
	private ImageView iconView;
	private LinearLayout buttonPanel;
	private String title;
	private String message;
	private String[] buttons;
	private Button[] actionButtons;
	private OnButtonClickListener onButtonClickListener = null;
	
	public CommonDialog(Context context, String title, String message, Type type, String[] buttons) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		this.title = title;
		this.message = message;
		this.type = type;
		this.buttons = buttons;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A null typeface leaves the default font on the buttons built below.
		Typeface typeface = PluginInstance.getInstance().getTypeface();
		
		super.onCreate(savedInstanceState);
		
		if(title.trim().length() != 0) {
			setTitle(title);	
		} else {
			// A blank or whitespace-only title drops the title bar; this request has to come
			// before setContentView below.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);	
		}
		
		if(type == Type.DIALOG_PROGRESS) {
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			setContentView(R.layout.dialog_progress);
			setCancelable(false);
		}
		else {
			setContentView(R.layout.dialog_common);
			setCancelable(false);
			
			messageView = (TextView) findViewById(R.id.dialog_message);
			iconView = (ImageView) findViewById(R.id.dialog_icon);
			buttonPanel = (LinearLayout) findViewById(R.id.dialog_button_panel);
			messageView.setText(message);
			
			if(type == Type.DIALOG_NONE) {
				iconView.setVisibility(View.GONE);
			} else if(type == Type.DIALOG_ERROR) {
				iconView.setImageResource(R.drawable.ic_error);
			} else if(type == Type.DIALOG_INFO) {
				iconView.setImageResource(R.drawable.ic_info);
			} else if(type == Type.DIALOG_WARNING) {
				iconView.setImageResource(R.drawable.ic_warning);
			} else if(type == Type.DIALOG_COMFIRM) {
				// Confirm dialogs reuse the info icon, and DIALOG_PROGRESS never reaches this
				// chain.
				iconView.setImageResource(R.drawable.ic_info);
			}
			
			if(buttons != null) {
				actionButtons = new Button[ buttons.length ];
				
				for(int i=0; i<buttons.length; i++) {	
					actionButtons[i] = new Button(context);
					
					if(typeface != null) {
						actionButtons[i].setTypeface( typeface );
					}
					
					actionButtons[i].setText(buttons[i]);
					actionButtons[i].setOnClickListener(this);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) context.getResources().getDimension(R.dimen.btn_width),
							(int) context.getResources().getDimension(R.dimen.btn_height)
					);
					// Margins are in pixels, 5 on each side, while width and height come from
					// dimension resources truncated to int.
					params.setMargins(5, 5, 5, 5);
					
					actionButtons[i].setLayoutParams( params );				
					buttonPanel.addView( actionButtons[i] );
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
    	// make sure listener is not null
        if (onButtonClickListener != null) {
            // Matches by identity: with labels {"OK", "Cancel"}, pressing Cancel matches i = 1 and
            // reports 1. This listener is attached only to buttons made in onCreate, so
            // actionButtons is filled by the time a click arrives here.
            for (int i=0; i<actionButtons.length; i++) {
                if (v == actionButtons[i]) {
                	onButtonClickListener.onClick(this, i);
                	return;
                }
            }
        }
	}
	
	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		// The listener is read at click time, so it can be set before or after show(); clicks with
		// no listener set are ignored.
		this.onButtonClickListener = onButtonClickListener;
	}

}
