/*
 * Shows a confirmation dialog with a title, a message, yes and no buttons and an underlined detail
 * link. The setters only store texts and listeners. onCreate runs when the dialog is first shown:
 * it inflates the layout, copies any non-null texts onto the views and wires the clicks. Texts set
 * after that first show never reach the views. Listener changes still take effect, because each
 * click reads the listener fields at that moment.
 */
package com.sysatix.hremote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysatix.R;

public class MessageDialog extends Dialog {
	
	private Button yesButton;
	private Button noButton;
	private TextView titleView;
	private TextView messageView;
	private TextView detailLink;
	
	private String titleText;
	private String messageText;
	private String yesText;
	private String noText;
	
	private ConfirmListener confirmListener;
	private NegativeListener negativeListener;
	
	public MessageDialog(Context context) {
		super(context, R.style.MyDialog);
	}
	
	private void findViews() {
		yesButton = (Button) findViewById(R.id.yes);
		noButton = (Button) findViewById(R.id.no);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		detailLink = (TextView) findViewById(R.id.tv_go_to_see_detail);
		// setFlags replaces the whole flag set with underline alone, which clears anti-aliasing,
		// so the next line turns it back on.
		detailLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		detailLink.getPaint().setAntiAlias(true);
	}
	
	private void applyTexts() {
		if (titleText != null) {
			titleView.setText(titleText);
		}
		
		if (messageText != null) {
			messageView.setText(messageText);
		}
		
		if (yesText != null) {
			yesButton.setText(yesText);
		}
		
		if (noText != null) {
			noButton.setText(noText);
		}
		
	}
	
	
	private void bindListeners() {
		// Neither button dismisses the dialog; the listeners must do that if it is wanted.
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) confirmListener.onConfirm();
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) negativeListener.onCancel();
			}
		});
		
		detailLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail link reports through the confirm listener, so it does nothing when no
				// yes listener is set.
				if (confirmListener != null) confirmListener.onShowDetail();
			}
		});
	}
	
	public void setNoButton(String text, NegativeListener listener) {		
		// A null text keeps the earlier one, but the listener is always replaced, even by null.
		if (text != null) noText = text;
		negativeListener = listener;
	}
	
	public void setYesButton(String text, ConfirmListener listener) {
		if (text != null) yesText = text;
		confirmListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_exercise_sure_dialog_layout);
		setCanceledOnTouchOutside(false);
		findViews();
		applyTexts();
		bindListeners();
	}

	public interface ConfirmListener {
		public void onConfirm();
		public void onShowDetail();
	}
	
	public interface NegativeListener {
		public void onCancel();
	}
}
