/*
 * Home screen that shows a grid of tiles from ImageAdapter and routes taps by position. Position 2
 * opens the JsonUtils.Classifieds address through a VIEW intent. Every other position opens
 * QuizActivity, passing isStudy true only for position 0.
 */
package com.alvario.cat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;
import com.alvario.cat.utils.ImageAdapter;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(this));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 2) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JsonUtils.Classifieds)));
		} else {
			Intent intent = new Intent(MainActivity.this, QuizActivity.class);
			// Position 1 passes false here; the receiving screen reads the extra under the
			// Global.isStudy key.
			intent.putExtra(Global.isStudy, position == 0);
			startActivity(intent);
		}
	}
}
