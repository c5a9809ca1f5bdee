/*
 * Guards entry to MainActivity. When preferences already hold both "agreed" and "isDataGet",
 * onCreate forwards at once. Otherwise the register button checks a 10-character mobile number and
 * an email against emailPattern. A valid pair leads to the mobile number and the GCM registration
 * id being sent through JsonUtils.InsertGCM in an AsyncTask, after which MainActivity is opened.
 * onCreate first clears notifications and initialises Global.
 */
package com.alvario.cat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;
import com.alvario.cat.json.RegisterResponse;
import com.alvario.cat.utils.ConnectionDetector;

public class TermAndConditionActivity extends Activity implements DialogInterface.OnKeyListener {

	private ConnectionDetector connectionDetector;

	SharedPreferences sharedPreferences;
	private EditText email, mobileNo;
	private Button register;
	/**
	 * Accepts letters, digits, ".", "_" and "-" before "@", then dot-separated domain labels
	 * ending in a letters-only suffix; a host without a dot after "@" is rejected.
	 */
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termandcondition);
		
		// permitAll turns off thread-policy checks, so StrictMode does not flag network or disk
		// work on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		Global.ClearNotification(getApplicationContext());
		Global.AssignGlobalVariables(getApplicationContext());

		connectionDetector = new ConnectionDetector(getApplicationContext());

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean agreed = sharedPreferences.getBoolean("agreed", false);
		final boolean isDataGet = sharedPreferences.getBoolean("isDataGet",false);

		email = (EditText) findViewById(R.id.email);
		mobileNo = (EditText) findViewById(R.id.mobileNo);
		register = (Button) findViewById(R.id.register);
		
		// Both flags are needed. A user who registered while offline sees this form again, because
		// isDataGet was not set.
		if (agreed && isDataGet) {
			startMainActivity();
		} else {

			register.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					boolean isValid=false;
					
					// Only the length is checked, so any 10 characters pass.
					if(mobileNo.getText().toString().length()!=10)
					{
						Toast.makeText(getApplicationContext(),"Mobile no must be 10 digit value",Toast.LENGTH_SHORT).show();
					}
					else
					{
						isValid=true;
					}
					
					String mail=email.getText().toString().trim();
					
					// An email failure overrides a valid mobile number, and each failed check
					// shows its own toast.
					if(!mail.matches(emailPattern)){
						Toast.makeText(getApplicationContext(), "Enter Valid Email Id.",Toast.LENGTH_SHORT).show();
						isValid=false;
					}else if(isValid)
					{
						isValid=true;
					}
					
					// Written on every click while connected, even when validation fails.
					if (connectionDetector.isConnectingToInternet()) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("isDataGet", true);
						editor.commit();
					}

					if(isValid)
					{
						login();
						
					}
					
				}
			});
		}

	}

	/**
	 * System.exit ends the process, so super.onBackPressed is not reached.
	 */
	@Override
	public void onBackPressed() {
		System.exit(0);
		super.onBackPressed();
	}

	/**
	 * The back key finishes the activity and exits the process; the method returns true for every
	 * key, so the dialog consumes all key events.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			dialog.dismiss();
		}
		return true;
	}

	private void startMainActivity() {
		Intent intent = new Intent(TermAndConditionActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Written by doInBackground on the worker thread and read afterwards in onPostExecute.
	 */
	RegisterResponse registerResponse;
	protected void login() {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog progressbar;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A failure while building the progress dialog is caught, so the registration
				// request still runs.
				try {
					progressbar = new ProgressDialog(TermAndConditionActivity.this);
					progressbar.setMessage("User Authentication...");
					progressbar.setIndeterminate(false);
					progressbar.setCancelable(false);
					progressbar.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				// Runs on the background thread; onPostExecute reads the response's result.
				registerResponse = JsonUtils.InsertGCM(mobileNo.getText().toString(), Global.GcmRegistrar.registrationId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {

					if (progressbar != null) {
						progressbar.dismiss();
					}
					
					// "agreed" is stored only when the server answered with a result, so a failed
					// registration is asked again at the next start.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("agreed", registerResponse.result != null);
					editor.commit();
					
					// A null registerResponse throws earlier inside this try, so MainActivity is
					// not started and the form stays open.
					startMainActivity();
					Toast.makeText(TermAndConditionActivity.this,"Thank you",Toast.LENGTH_LONG).show();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.execute();
	}

}
