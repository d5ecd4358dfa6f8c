/*
 * Shows a popup that asks the user to accept the privacy policy before using the app, with a
 * highlighted policy title that opens the policy page when tapped. The constructor inflates the
 * layout, binds the views and attaches the shared click listener in that order, so the title and
 * button-text setters only work once construction has finished. Ok and cancel both close the popup
 * first and then call their callback if one was given.
 */
package com.ixvovik.driver.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvovik.driver.R;

import razerdp.basepopup.BasePopupWindow;

public class ProtocolDialog extends BasePopupWindow implements View.OnClickListener {
	private TextView tvTitle;
	private Button dialogBtnCancel;
	private Button dialogBtnOk;
	private TextView tvUrl;
	IConfirmDialog iConfirmDialog;
	ICancelConfirmDialog iCancelConfirmDialog;
	Context context;

	public ProtocolDialog(Activity context, IConfirmDialog iConfirmDialog,
						  ICancelConfirmDialog iCancelConfirmDialog) {
		super(context);
		this.iConfirmDialog = iConfirmDialog;
		this.iCancelConfirmDialog = iCancelConfirmDialog;
		this.context = context;
		setOverlayStatusbar(true);
		// Taps outside the popup do not close it, so the user has to choose one of the two
		// buttons.
		setOutSideDismiss(false);
		setContentView(R.layout.pop_protocal);
		assignViews();
		initData();
	}

	private void assignViews() {
		tvTitle = findViewById(R.id.tv_title);
		dialogBtnCancel = findViewById(R.id.dialog_btn_cancel);
		dialogBtnOk = findViewById(R.id.dialog_btn_ok);
		tvUrl = findViewById(R.id.tv_url);
		String text = "在使用软件之前，为了让您更好地了解我们是如何保护用户的个人信息，请您仔细阅读" +
				"<font color='#FF0000'>《星途出行司机软件平台隐私政策》</font>。重点内容如下:";
		// Html.fromHtml turns the font tag into a red span on the policy title, while the rest of
		// the text keeps the view's normal color.
		tvUrl.setText(Html.fromHtml(text));

	}

	private void initData() {

		dialogBtnOk.setOnClickListener(this);
		dialogBtnCancel.setOnClickListener(this);
		tvUrl.setOnClickListener(this);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setCancelStr(String cancel) {
		dialogBtnCancel.setText(cancel);
	}

	public void setOkStr(String ok) {
		dialogBtnOk.setText(ok);
	}

	public interface IConfirmDialog {
		/**
		 * 点击确定
		 */
		void onOkClick();
	}

	public interface ICancelConfirmDialog {
		/**
		 * 点击取消
		 */
		void onCancelClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_btn_cancel:
				dismiss();
				if (iCancelConfirmDialog != null) {
					iCancelConfirmDialog.onCancelClick();
				}
				break;
			case R.id.dialog_btn_ok:
				dismiss();
				if (iConfirmDialog != null) {
					iConfirmDialog.onOkClick();
				}
				break;
			case R.id.tv_url:
				Uri uri = Uri.parse("https://www.rideapp.example/private_statement/privacy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starts an ACTION_VIEW intent from the Activity passed to the constructor, so the
				// system picks an app to show the page and the popup stays open.
				context.startActivity(intent);
				break;
		}
	}
}
