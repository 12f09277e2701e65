/*
 * Reads a bundled JSON asset of grammar entries when the activity is created and parses it with
 * GramDataParser into gramList.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.view.View;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.LineAppsObject;
import com.DORLAVIO.biaori.bean.LineGramObject;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.download.ExpandableGroupView;
import app.download.GramDataParser;
import app.download.LessonAppsAdapter;

public class TestActivity extends BaseActivity {
	private String tagName;
	private int gramIndex;
	private LessonAppsAdapter appsAdapter;
	private LessonAppsAdapter secondAdapter;
	private ArrayList<LineAppsObject> appList;
	private LineAppsObject currLineObject;
	private String lessonId;
	private String lessonName;
	private String lessonTitle;
	private ExpandableGroupView tagGroupView;
	private ExpandableGroupView gramGroupView;
	private ArrayList<LineItemTagObject> tagList;
	private ArrayList<LineGramObject> gramList;
	private View gramLayout;
	private ArrayList<LineGramObject> gramChildList;
	private String lessonKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_listview_gram);

		loadGramList();

	}

	private void loadGramList() {
		String json = readAsset("json_file/lesson2_tab_gram.json");

		GramDataParser gramParse = new GramDataParser();
		// getGrams is read only after parse has been given the asset text.
		gramParse.parse(json);
		gramList = gramParse.getGrams();
	}

	/**
	 * Returns the asset's text as one string; on an IOException it prints the trace and returns
	 * whatever was read so far, which may be empty.
	 */
	private String readAsset(String file) {
		StringBuilder buf = new StringBuilder();
		try {
			InputStream json = getAssets().open(file);
			BufferedReader in = new BufferedReader(new InputStreamReader(json));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line breaks and none are added back, which keeps JSON valid
				// since its line breaks are only whitespace between tokens.
				buf.append(line);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();

	}
}
