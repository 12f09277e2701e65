/*
 * Flattens a list of exercise questions into one row list and shows one question at a time in a
 * list adapter. Construction copies each question's title fields into a synthetic title row
 * followed by its data rows, and records each question's start and exclusive end index. getCount,
 * getItem and getAdapterNotifyData read only the current question's range, which plusQuestionNo
 * and minusQuestionNo move. bindView turns a row into child views: text tags are grouped into
 * TextViews with spans, and image tags are loaded from external storage under lessonFolder and
 * scaled to the screen.
 */
package com.DORLAVIO.biaori.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineExesDataObject;
import com.DORLAVIO.biaori.bean.LineExesObject;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.BaseResParseAdapter;
import app.download.Logger;
import app.download.AppUtils;
import app.download.ImageClickListener;

public class LessonExerciseQuestionListAdapter extends BaseResParseAdapter<LineExesDataObject> {
    private List<LineExesDataObject> exesTagList;
    /**
     * One map per question, holding the start index and exclusive end index of its rows in
     * exesTagList.
     */
    private List<Map<String, Integer>> questionNoList = null;
    private List<LineExesObject> exesQuestionListAll = null;
    /**
     * Index into questionNoList; setQuestionNo stores it unchecked, so it must already lie in
     * range before getCount or getItem reads it.
     */
    private int questionNo = 0;
    public Context context;
    public QuestionCallBack questionCallBack = null;
    private int textSize = 15;
    private final String KEY_START="KEY_START_NO";
    private final String KEY_END="KEY_END_NO";
    /**
     * Path relative to the external storage root; while null, image tags produce no view.
     */
    public String lessonFolder = null;

    /** 题目回调接口 */
    public interface QuestionCallBack {
        public void onQuestionsFinished();

        /** 解析完成第几题的回到接口 */
        public void onQuestionNoChanged(int questionNo);
    }

    /**
     * * 構造方法
     * @param context
     * @param contentList
     */
    public LessonExerciseQuestionListAdapter(Context context,List<LineExesObject> contentList) {
        super(context);
        this.context = context;
        this.exesQuestionListAll=contentList;
        initAdapter(context,contentList);
    }

    /**
     * * 初始化对象
     */
    private void initAdapter(Context context,List<LineExesObject> contentList){
        exesTagList = new ArrayList<LineExesDataObject>();
        questionNoList = new ArrayList<Map<String, Integer>>();
        // With a null list both lists stay empty, so getCount reports 0.
        if(exesQuestionListAll==null){
            return;
        }
        int done=0;
        for (LineExesObject lineExesObject : exesQuestionListAll) {
            // 添加标题对象
            LineExesObject titleObject=new LineExesObject();
            // The title row carries only mp3url, number and title; its non-null title data is what
            // newChildView uses to tell it from a question row.
            titleObject.setMp3url(lineExesObject.getMp3url());
            titleObject.setNumber(lineExesObject.getNumber());
            titleObject.setTitle(lineExesObject.getTitle());
            LineExesDataObject titleRow=new LineExesDataObject();
            titleRow.setLinetype(lineExesObject.getLinetype());
            titleRow.setTitleData(titleObject);
            exesTagList.add(titleRow);
            List<LineExesDataObject> data=lineExesObject.getData();
            for (LineExesDataObject lineExesDataObject : data) {
                exesTagList.add(lineExesDataObject);
            }
            Map<String,Integer> map=new HashMap<String, Integer>();
            // Example: questions with 2 and 3 data rows get ranges 0 to 3 and 3 to 7, each range
            // counting the title row.
            map.put(KEY_START, done);
            done+=1+data.size();
            map.put(KEY_END,done);
            questionNoList.add(map);
        }
    }

    @Override
    public int getCount() {
        if(questionNoList==null||questionNoList.size()==0){
            return 0;
        }
        Map<String, Integer> map = questionNoList.get(questionNo);
        // With the ranges above and questionNo 1 this returns 7 minus 3, that is 4 rows.
        return map.get(KEY_END).intValue() - map.get(KEY_START).intValue();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public LineExesDataObject getItem(int position) {
        // Position is relative to the current question, so question 1's position 0 maps to flat
        // index 3, its title row.
        int startNo=questionNoList.get(questionNo).get(KEY_START)+position;
        return exesTagList.get(startNo);
    }

    @Override
    public List<LineExesDataObject> getAdapterNotifyData(int questionNo) {

        // Clamps only the upper bound, to the last question, and works from the stored index.
        if (this.questionNo >= exesQuestionListAll.size()) {
            this.questionNo = exesQuestionListAll.size() - 1;
        }
        if (questionCallBack != null) {
            // The callback hears the possibly clamped index before the rows are copied out.
            questionCallBack.onQuestionNoChanged(this.questionNo);
        }
        List<LineExesDataObject> exesDataList=new ArrayList<>();
        Map<String, Integer> map = questionNoList.get(this.questionNo);
        for (int i = map.get(KEY_START); i < map.get(KEY_END); i++) {
            exesDataList.add(exesTagList.get(i));
        }
        return exesDataList;
    }

    @Override
    public void bindView(LineExesDataObject t, final int position, LinearLayout lay, View cView) {
        // Views are built only for a fresh row inside a given layout; when a convert view is
        // passed, nothing is added.
        if ((cView == null) && (lay != null)) {
            LineExesDataObject rData = getItem(position);
            newChildView(lay, rData, position);
        }

    }

    /*
    * 設置子項View
    */
    private void newChildView(LinearLayout lay, LineExesDataObject rowData, int position) {
        if(rowData.getTitleData()!=null){
            LineExesObject tagObject=rowData.getTitleData();
            ArrayList<LineItemTagObject> title= (ArrayList<LineItemTagObject>) tagObject.getTitle();
            String number=tagObject.getNumber();
            String mp3url=tagObject.getMp3url();
            Logger.log("number============>"+number);
            Logger.log("mp3url============>"+mp3url);

            setChildViewSpan(lay,title,number,mp3url);
        }else{
            setChildViewSpan(lay,rowData.getQuestion(),null,null);
        }

    }

    /**
     * Walks the tags in order. Text tags pile up in normalTextList until a tag whose name is not
     * "common", or the last tag, arrives; then the pile becomes one TextView. For tags common,
     * common, other, common this makes two TextViews, of three tags and one tag. An image tag adds
     * its view at once, ahead of any text still piled up.
     */
    private void setChildViewSpan(LinearLayout lay,ArrayList<LineItemTagObject> target,String number,String mp3url){
        ArrayList<LineItemTagObject> normalTextList  = null;
        // Only the first TextView of a title row receives the play span.
        boolean isFirst=true;
        for (int i = 0; i < target.size(); i++) {
            LineItemTagObject tagObject = target.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 3, 0, 3);
            if (tagObject.getImg() != null && !TextUtils.isEmpty(tagObject.getImg())) {
                // 图片类型
                ImageView imageView = new ImageView(context);
                FileInputStream inputStream=null;
                String imageName="";
                try {
                    // Without lessonFolder no file is opened, and the image row is skipped
                    // entirely.
                    if(lessonFolder!=null){
                    // Only an image name with ".png" after its first character is changed, with
                    // every ".png" replaced; the result also names the image for the click
                    // listener.
                    if (tagObject.getImg().lastIndexOf(".png") > 0) {
                        imageName=tagObject.getImg().replace(".png", ".pepp");
                    } else {
                        imageName=tagObject.getImg();
                    }
                    File file = new File(Environment.getExternalStorageDirectory(),
                            lessonFolder + File.separator + imageName);
                     // A missing file throws FileNotFoundException, a subclass of IOException,
                     // leaving the stream null so no image view is added.
                     inputStream = new FileInputStream(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(inputStream!=null){
                    /**
                     * 原图
                     * */
                    Drawable drawable=Drawable.createFromStream(inputStream,null);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    /**
                     * 缩放图形到适配目标分辨率
                     * */
                    Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
                    Display display = AppUtils.getDisplay(MyApplication.getInstance().getApplicationContext());
                    int screen_hight = display.getHeight();
                    int screen_width = display.getWidth();
                    int image_hight = bitmap.getHeight();
                    int image_width = bitmap.getWidth();
                    float scaleSizeWidth = 1.0f;
                    float scaleSizeHeight = 1.0f;
                    // Each factor drops below 1 only when the image exceeds the screen in that
                    // direction, so images are never enlarged.
                    if (screen_width < image_width) {
                        scaleSizeWidth = (float) screen_width / (float) image_width;
                    }
                    if (screen_hight < image_hight) {
                        scaleSizeHeight = (float) screen_hight / (float) image_hight;
                    }
                    // 取较小的缩放比例
                    float scale;
                    // The smaller factor wins so both sides fit: a 2160 by 1000 image on a 1080 by
                    // 1920 screen gets 0.5 and 1.0, so scale 0.5, giving 1080 by 500.
                    if (scaleSizeWidth > scaleSizeHeight) {
                        scale = scaleSizeHeight;
                    } else {
                        scale = scaleSizeWidth;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                     /* 重新构造一个新的图像 */
                    Bitmap dstbmp = null;
                    dstbmp = Bitmap.createBitmap(bitmap, 0, 0,
                             bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    if(dstbmp!=null){
                        imageView.setImageBitmap(dstbmp);
                    }
                    imageView.setOnClickListener(new ImageClickListener(this,imageName));
                    /**
                     * 设置缩放后的显示条件
                     * */
                    int totalWidth=AppUtils.getDisplay(context).getWidth()- AppUtils.dip2px(context,28f);
                    // Row width is the display width minus 28 dip, applied whether or not the
                    // bitmap was shrunk.
                    params.width = totalWidth;
                    if(scale<1){
                        // Shrunk bitmaps get a height that keeps the aspect ratio at the row
                        // width: 1080 by 500 into a 1000 pixel row gives about 0.926 and height
                        // 462. Unscaled bitmaps keep their own height.
                        float scaleWidth = (float) totalWidth / (float) dstbmp.getWidth();// 获取宽度真实缩放比例
                        int height =(int) (dstbmp.getHeight()*scaleWidth);
                        params.height = height;
                    }else{
                        params.height = dstbmp.getHeight();
                    }
                    Logger.log("params.width:"+params.width);
                    Logger.log("params.height:"+params.height);
                    Logger.log("dstbmp.getWidth():"+dstbmp.getWidth());
                    Logger.log("dstbmp.getHeight():"+dstbmp.getHeight());

                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    lay.addView(imageView);
                }

            } else {
                boolean isSpan = false;
                if(normalTextList==null){
                    normalTextList=new ArrayList<LineItemTagObject>();
                }
                normalTextList.add(tagObject);
                if(tagObject.getName().equals("common")&&i!=target.size()-1){
                    isSpan=false;
                }else{
                    isSpan=true;
                }
                if(isSpan){
                    TextView textView = new TextView(context);
                    if(mp3url!=null&&!TextUtils.isEmpty(mp3url)&&isFirst){
                        setViewPlayClickSpan(textView,mp3url);
                        isFirst=false;
                    }
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setLayoutParams(params);
                    textView.setTextSize(textSize);
                    textView.setTextColor(context.getResources().getColor(R.color.gray));
                    setViewSpan(textView, normalTextList,number);
                    lay.addView(textView);
                    // Clearing the pile starts the next group at the following text tag.
                    normalTextList=null;
                }
            }
        }

    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The stored size applies to TextViews built after this; notifyDataSetChanged asks the
        // list to rebind.
        notifyDataSetChanged();
    }

    public void setQuestionNo(int questionNo) {
        // No bounds check and no notification; callers refresh the list themselves.
        this.questionNo = questionNo;
    }
    public int minusQuestionNo() {
        // Floors at 0, so calling it on the first question returns 0 again.
        if (this.questionNo >= 1) {
            this.questionNo--;
        } else {
            this.questionNo = 0;
        }
        return this.questionNo;
    }

    public void setLessonFolder(String lessonFolder) {
        this.lessonFolder =lessonFolder;
    }

    public int plusQuestionNo() {
        this.questionNo++;
        // Caps at the last question; with no questions the index becomes -1, while getCount still
        // returns 0 for an empty list.
        if (this.questionNoList.size() <=this.questionNo) {
            this.questionNo = this.questionNoList.size()-1;
        }
        return this.questionNo;
    }


    public void setQuestionCallBack(QuestionCallBack questionCallBack) {
        this.questionCallBack = questionCallBack;
    }

}
