/*
 * Shows stored questions in one of two modes, picked by the Global.isStudy intent extra. Study
 * mode pages through every question with its answer already marked green. Test mode asks a batch
 * of at most 40 questions, counts right, wrong and skipped answers, and ends with a score dialog.
 * onCreate styles the views, wires the buttons to onClick and starts GetQuestionList, which fills
 * the questions list in the background and then shows the first question (study) or a start dialog
 * (test). All navigation goes through loadQuestion, which advances currentQuestionId and requests
 * a full-screen ad on every fifth call.
 */
package com.alvario.cat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.QuestionDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends ActionBarActivity implements View.OnClickListener {

	private TextView question, rightAnswer, wrongAnswer, questionCount, que;
	private RadioButton option1, option2, option3, option4;
	private List<QuestionDetails> questions;
	/**
	 * Upper bound on a test batch; GetQuestionList stops adding questions once the list reaches
	 * this size.
	 */
	private static int questionSize = 40;
	/**
	 * Starts at -1 because loadQuestion increments before reading, so its first call shows index
	 * 0.
	 */
	private int currentQuestionId = -1;
	private int rightAnswerCount = 0, wrongAnswerCount = 0;
	/**
	 * Counted only in test mode; in study mode the skip button acts as Next.
	 */
	private int skipAnswerCount = 0;
	private float fontSize = 20.0f;
	private boolean IsStudy;
	private Button back, skip;
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Counts loadQuestion calls from answers, skip, back and the end of a test alike; it is reset
	 * to 0 when it reaches 5.
	 */
	private int loadQuestionCount=0;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		adView=(AdView)findViewById(R.id.ad);
		adView.loadAd(new AdRequest.Builder().build());
		Typeface tf = Typeface.createFromAsset(getAssets(), Global.font);
		
		questionCount = (TextView) findViewById(R.id.questionCount);
		
		questionCount.setTypeface(tf);
		questionCount.setTextSize(fontSize);

		rightAnswer = (TextView) findViewById(R.id.rightAnswer);
		rightAnswer.setTypeface(tf);
		rightAnswer.setTextSize(fontSize);

		wrongAnswer = (TextView) findViewById(R.id.wrongAnswer);
		wrongAnswer.setTypeface(tf);
		wrongAnswer.setTextSize(fontSize);

		que = (TextView) findViewById(R.id.que);
		que.setTypeface(tf);
		que.setTextSize(fontSize);

		question = (TextView) findViewById(R.id.question);
		question.setTypeface(tf);
		question.setTextSize(fontSize);

		TextView tmp = (TextView) findViewById(R.id.a);
		tmp.setTypeface(tf);
		tmp.setTextSize(fontSize);

		tmp = (TextView) findViewById(R.id.b);
		tmp.setTypeface(tf);
		tmp.setTextSize(fontSize);

		tmp = (TextView) findViewById(R.id.c);
		tmp.setTypeface(tf);
		tmp.setTextSize(fontSize);

		tmp = (TextView) findViewById(R.id.d);
		tmp.setTypeface(tf);
		tmp.setTextSize(fontSize);

		option1 = (RadioButton) findViewById(R.id.option1);
		option1.setTypeface(tf);
		option1.setTextSize(fontSize);

		option2 = (RadioButton) findViewById(R.id.option2);
		option2.setTypeface(tf);
		option2.setTextSize(fontSize);

		option3 = (RadioButton) findViewById(R.id.option3);
		option3.setTypeface(tf);
		option3.setTextSize(fontSize);

		option4 = (RadioButton) findViewById(R.id.option4);
		option4.setTypeface(tf);
		option4.setTextSize(fontSize);

		IsStudy = getIntent().getBooleanExtra(Global.isStudy, false);

		back = (Button) findViewById(R.id.backButton);
		back.setTypeface(tf);
		back.setTextSize(fontSize);

		skip = (Button) findViewById(R.id.skipButton);
		skip.setTypeface(tf);
		skip.setTextSize(fontSize);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.titleview, null);
		TextView tv = (TextView) v.findViewById(R.id.title);
		tv.setTypeface(tf);
		getSupportActionBar().setCustomView(v);
		// Study mode has no scoring, so the counters are hidden and skip is relabelled Next; test
		// mode hides back, so questions only move forward.
		if (IsStudy) {
			tv.setText("Study");
			rightAnswer.setVisibility(View.GONE);
			wrongAnswer.setVisibility(View.GONE);
			skip.setText("Next");
		} else {
			tv.setText("Test");
			back.setVisibility(View.GONE);
		}
		skip.setOnClickListener(this);
		back.setOnClickListener(this);
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		// Questions load asynchronously; the first question appears only from
		// GetQuestionList.onPostExecute.
		new GetQuestionList().execute();
	}
	
	/**
	 * Builds a new interstitial on each call and shows it from onAdLoaded, so it appears whenever
	 * loading finishes, possibly after the user has moved on.
	 */
	private void loadFullScreenAd() {
	    mInterstitialAd = new InterstitialAd(QuizActivity.this);
	    mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.adfullscreenid));
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    mInterstitialAd.setAdListener(new AdListener() {
	        public void onAdLoaded() {
	            mInterstitialAd.show();
	        }

	        public void onAdClosed() {
	        	
	        }
	    });
	    mInterstitialAd.loadAd(adRequestBuilder.build());
	}

	@Override
	public void onClick(View v) {
		// Options pass their position as "1" to "4", the same strings that each question's ANS
		// field is compared against.
		if (v == option1) {
			checkAnswer("1", v);
		} else if (v == option2) {
			checkAnswer("2", v);
		} else if (v == option3) {
			checkAnswer("3", v);
		} else if (v == option4) {
			checkAnswer("4", v);
		} else if (v == back) {
			// loadQuestion adds one before it shows a question, so going back one question
			// subtracts two. For example, on index 3 this gives 1, and loadQuestion then shows
			// index 2. On index 0 the button does nothing.
			if (currentQuestionId >= 1) {
				currentQuestionId -= 2;
				loadQuestion();
			}
		} else if (v == skip) {
			if (!IsStudy)
				skipAnswerCount++;
			loadQuestion();
		}

	}

	/**
	 * Locks the four options and skip so that only one answer counts per question, and marks the
	 * tapped option green or red. After 2000 ms it moves to the next question, and only then
	 * unlocks the options and skip.
	 */
	private void checkAnswer(String radioIndex, View v) {
		setRadioEnabled(false);
		skip.setEnabled(false);
		if (radioIndex.equals(questions.get(currentQuestionId).ANS)) {
			v.setBackgroundResource(R.color.green);
			rightAnswerCount++;
		} else {
			v.setBackgroundResource(R.color.red);
			wrongAnswerCount++;
		}

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadQuestion();
				setRadioEnabled(true);
				skip.setEnabled(true);
			}
		}, 2000);
	}

	private void setRadioEnabled(boolean enabled) {
		option1.setEnabled(enabled);
		option2.setEnabled(enabled);
		option3.setEnabled(enabled);
		option4.setEnabled(enabled);
	}

	private void loadQuestion() {
		currentQuestionId++;
		loadQuestionCount++;
		// Requests an ad on calls 5, 10, 15 and so on; back and skip presses count toward this
		// too.
		if(loadQuestionCount==5)
		{
			loadQuestionCount=0;
			loadFullScreenAd();
		}
		if (currentQuestionId < questions.size()) {
			updateQuestionStatus();

			// Clears the green or red marks left on the previous question by checkAnswer or by
			// study highlighting.
			option1.setBackgroundResource(R.color.purpul);
			option2.setBackgroundResource(R.color.purpul);
			option3.setBackgroundResource(R.color.purpul);
			option4.setBackgroundResource(R.color.purpul);

			question.setText(questions.get(currentQuestionId).Question);
			option1.setText(questions.get(currentQuestionId).Option1);
			option2.setText(questions.get(currentQuestionId).Option2);
			option3.setText(questions.get(currentQuestionId).Option3);
			option4.setText(questions.get(currentQuestionId).Option4);

			if (IsStudy) {
				setRadioEnabled(false);
				String s = questions.get(currentQuestionId).ANS;
				// ANS is compared as a string; any value other than "1" to "4" leaves no option
				// highlighted.
				if (s.equals("1"))
					option1.setBackgroundResource(R.color.green);
				else if (s.equals("2"))
					option2.setBackgroundResource(R.color.green);
				else if (s.equals("3"))
					option3.setBackgroundResource(R.color.green);
				else if (s.equals("4"))
					option4.setBackgroundResource(R.color.green);
			}

		} else {
			// Past the end, study mode steps the index back, so Next keeps the last question on
			// screen. Test mode leaves the index at questions.size(), which updateQuestionStatus
			// guards against.
			if (IsStudy) {
				currentQuestionId--;
			} else {
				updateQuestionStatus();
				showScoreDialog();
			}

		}
	}

	/**
	 * Only right answers count toward the score, out of the whole batch. For example, 30 right of
	 * 40 gives 75.0, shown as "75", and 7 right gives 17.5, shown as "17.5".
	 */
	private void showScoreDialog() {
		float fscore = 100 * ((float) rightAnswerCount / questions
				.size());
		String per = new DecimalFormat("##.##").format(fscore);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Your Score is");
		builder.setMessage("Total Correct Answer : " + rightAnswerCount
				+ "\n\nTotal Wrong Answer : " + wrongAnswerCount
				+ "\n\nTotal Skip Questions : " + skipAnswerCount
				+ "\n\nTotal Score : " + per + " % ");
		// The dialog cannot be cancelled, so Close is the only way out; it returns to MainActivity
		// with CLEAR_TOP and finishes.
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(QuizActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		if (!alertDialog.isShowing())
			alertDialog.show();
		
	}

	/**
	 * Once the index has run past the end, the position text is not updated, so it still reads "n
	 * / n" from the last question.
	 */
	private void updateQuestionStatus() {
		wrongAnswer.setText("" + wrongAnswerCount);
		rightAnswer.setText("" + rightAnswerCount);
		if (currentQuestionId < questions.size())
			questionCount.setText((currentQuestionId + 1) + " / "
					+ questions.size());
	}

	/**
	 * Test mode only: the quiz begins when Start is pressed, and Cancel returns to MainActivity.
	 */
	private void startTestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Start Test");
		builder.setMessage("Press start to begin test");
		builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (questions.size() > 0)
							loadQuestion();
					}

				});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(QuizActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}

				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * doInBackground assigns the activity's questions field off the UI thread, and onPostExecute
	 * reads it afterwards on the UI thread.
	 */
	class GetQuestionList extends AsyncTask<String, String, String> {

		private ProgressDialog progressbar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar = new ProgressDialog(QuizActivity.this);
			progressbar.setMessage("Loading Question...");
			progressbar.setIndeterminate(false);
			progressbar.setCancelable(false);
			progressbar.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<QuestionDetails> ques = Global.getDataDatabaseHandler().getQuestion();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(QuizActivity.this);
			// Holds the ID of the last question in the previous full test batch, or 0 on first
			// use.
			int lastQuestionId = sharedPreferences.getInt(Global.lastQuestionId, 0);
			questions = new ArrayList<QuestionDetails>();

			// Test batches continue after the stored ID. Questions with a larger ID are taken in
			// list order until 40 are collected, and the ID of the 40th is saved. If fewer are
			// found, a second pass tops up from the start of the list and may repeat questions
			// from the first pass. For example, with IDs 1 to 100 in order and 80 stored, the
			// first pass takes 81 to 100 and the second takes 1 to 20 and saves 20, so the next
			// test takes 21 to 60.
			if (!IsStudy) {
				for (int i = 0; i < ques.size(); i++) {
					if (ques.get(i).ID > lastQuestionId) {

						questions.add(ques.get(i));

						if (questions.size() >= questionSize) {
							sharedPreferences.edit().putInt(
									Global.lastQuestionId, ques.get(i).ID).commit();
							break;
						}

					}
				}
				if (questions.size() < questionSize) {
					for (int i = 0; i < ques.size(); i++) {
						questions.add(ques.get(i));

						if (questions.size() >= questionSize) {
							sharedPreferences.edit().putInt(
									Global.lastQuestionId, ques.get(i).ID).commit();
							break;
						}

					}
				}

			} else {
				// Study mode uses the full list as returned, with no size limit and no saved
				// position.
				questions = ques;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressbar != null)
				progressbar.dismiss();

			// An empty list ends the screen through NoQuestionDialog; otherwise study mode shows
			// the first question at once, and test mode waits for Start.
			if (questions.size() == 0) {
				NoQuestionDialog();
			} else {
				if (IsStudy) {
					loadQuestion();
				} else {
					startTestDialog();
				}
			}
		}

	}

	/**
	 * The back key, like the action-bar home button in onOptionsItemSelected, goes through
	 * exitDialogBox rather than leaving directly.
	 */
	@Override
	public void onBackPressed() {
		exitDialogBox();
	}

	/**
	 * Exit opens MainActivity with CLEAR_TOP, which removes this activity when MainActivity is
	 * below it in the task, and then requests an interstitial; Continue only closes the dialog.
	 */
	private void exitDialogBox() {
		new AlertDialog.Builder(this).setTitle("Are you sure to want to exit ?")
				.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(QuizActivity.this,MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						loadFullScreenAd();
					}
				}).show();
	}
	
	private void NoQuestionDialog() {
		new AlertDialog.Builder(this)
				.setTitle("No connection, try again later...")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuizActivity.this.finish();
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			exitDialogBox();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The banner AdView is destroyed before the activity itself.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
