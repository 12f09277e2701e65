/*
 * Reads PEP/res_test.txt from external storage, parses its text into one MidLessonObject and shows
 * it through a LessonAdapter in a LessonSimpleView. The lesson list is filled before the adapter
 * is built, so a missing or unreadable file yields an empty list.
 */
package com.DORLAVIO.biaori.mid.activity;

import android.os.Bundle;
import android.os.Environment;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import app.download.ContentParser;
import app.download.LessonAdapter;
import app.download.LessonSimpleView;

/**
 * 中年级课件测试界面
 *
 */
public class MiddleLessonTestActivity extends BaseActivity {

    private LessonAdapter testAdapter;
    private LessonSimpleView testView;

    private ArrayList<MidLessonObject> lessons = new ArrayList<MidLessonObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading runs on the UI thread before the layout is set, so the list is complete when the
        // adapter wraps it.
        loadTestData();
        setContentView(R.layout.activity_lesson_middle_test);
        testView = (LessonSimpleView) findViewById(R.id.testview);
        testAdapter = new LessonAdapter(lessons, true, 1);
        testView.setAdapter(testAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Method to read the text file
    private void loadTestData() {
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        try {
            // Any failure, including a missing file, is printed, and the buffer keeps whatever was
            // read before it.
            File file = new File(Environment.getExternalStorageDirectory(), "/PEP" + "/res_test.txt");
            br = new BufferedReader(new FileReader(file));
            String tmpLine = "";
            while ((tmpLine = br.readLine()) != null) {
                // Lines are joined with no separator, so line breaks are dropped before parsing.
                buffer.append(tmpLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        String json = buffer.toString();

        MidLessonObject ob = new MidLessonObject();
        // An empty read adds no lesson, and a parse IOException also leaves the list empty.
        if (!json.isEmpty()) {

            ContentParser parser = new ContentParser();
            try {
                ob.setItem(parser.parseTags(json));
                lessons.add(ob);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
