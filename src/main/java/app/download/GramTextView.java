/*
 * Custom TextView that draws its text as styled tags. parseText feeds getText() through
 * XmlTagParser, computeHeight walks the tags character by character to find the height that
 * onMeasure reports, and onDraw repeats that walk to paint each character. A tag may add
 * underline, colour, bold, indents or a nav square, or it may name an image file in the
 * external-storage folder given by setImageFolder. onDraw uses the tag list built while measuring,
 * so onMeasure must run first.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 语法内容自定义视图类
 */
public class GramTextView extends TextView {
	private int lineHeight;
	private float paddingLeft;
	private float paddingRight;
	private float leftEdge;
	private float rightEdge;
	private float scrollX;
	private int lineCount = 0;
	
	private int canvasHeight;
	private int textSize;
	private int scale;
	private int lineSpacing;
	private int contentWidth;
	private int viewHeight;
	
	private Context context;
	
	private String text;
	private ArrayList<LineItemTagObject> tagObjects;
	/**图片存放的资源文件夹.*/
	private String imageFolder = null;

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public GramTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.text = getText().toString();
		// Kept one above the TextView's own size in px; setTextSize keeps the same rule.
		textSize = (int) getTextSize() + 1;
		viewHeight = getHeight();
		scale = AppConfig.scaleValues[1];
	}
	
	/**设置图片存放资源名文件夹名称.*/
	public void setImageFolder(String imageFolder) {
		this.imageFolder = imageFolder;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//单位为像素px  
		float mHeight = 0;
		int widthSize = resolveSize(widthMeasureSpec);
		// Text wraps 20 px before the measured width; only the spec's size is used and its mode is
		// ignored.
		contentWidth = widthSize - 20;
		
		//解析文本内容
		parseText();
		//计算TextView显示所需要的高度
		computeHeight();
		// The measured height comes only from computeHeight, whatever height the spec asked for.
		// parseText must run before it, because computeHeight walks tagObjects.
		mHeight = canvasHeight;
		
		//必须调用setMeasuredDimension()函数设置测量结果  
		setMeasuredDimension(widthSize,(int) mHeight);		
	}
	
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		textSize = (int) getTextSize() + 1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.debug("configureTreeHeader GramTextView onDraw===============>");
		viewHeight = getHeight();

		paddingLeft = getCompoundPaddingLeft();
		paddingRight = getCompoundPaddingRight();
		leftEdge = getLeft();
		rightEdge = leftEdge;
		int row = 0;
		float scrollX = paddingLeft;
		for (int i = 0; i < tagObjects.size(); i++) {
			Paint mPaint = new Paint();
			mPaint.setTextSize(textSize);
			mPaint.setColor(Color.parseColor("#545454"));
			mPaint.setAntiAlias(true);
			
			String content = tagObjects.get(i).getContent();
			String shadow = tagObjects.get(i).getShadow();
			String light = tagObjects.get(i).getLight();
			String name = tagObjects.get(i).getName();
			String box = tagObjects.get(i).getBox();
			String img = tagObjects.get(i).getImg();
			String textsize = tagObjects.get(i).getTextsize();
			String subline = tagObjects.get(i).getSubline();
			
			// Text is drawn for tags with no image or with the "nav" image; any other img value
			// names a picture file, handled in the else branch.
			if((img != null && img.equals("nav")) || (img == null)) {
				if(subline != null && subline.equals("true")) {
					mPaint.setUnderlineText(true);
				}
				if(box != null) {
					mPaint.setUnderlineText(true);
				} 
				if(shadow != null && shadow.equals("true")) {
					mPaint.setColor(Color.parseColor("#ffa200"));
				} 
				if(textsize != null) {
					Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
					mPaint.setTypeface(tf);
				}
				
				char[] chars = content.trim().toCharArray();
				// tr and chap indent 40 px before the text; tl adds 40 px after it.
				if(name.equals("tr")) {//行首缩进
					scrollX += 40;
				}
				
				if(name.equals("chap")) {//行首缩进
					scrollX += 40;
				}
				
				if(img != null && img.equals("nav")) {//画展开关闭图片
					//扩大图片//  
				    Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.square);
				    // The square's side is two thirds of the text size in dip, e.g. textSize 30
				    // gives 30 - 10 = 20 dip. That size is then divided by scale to get the Matrix
				    // factor.
				    int bitWidth = AppUtils.dip2px(context,textSize - textSize/3);
				    int bitHeight = bitWidth;

				    // 计算缩放比例//  
				    float scaleWidth = ((float) bitWidth) / scale;  
				    float scaleHeight = ((float) bitHeight) / scale;  
				    // 取得想要缩放的matrix参数//  
				    Matrix matrix = new Matrix();  
				    matrix.postScale(scaleWidth, scaleHeight);  
				    // 得到新的图片//  
				    Bitmap newbm = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);  

					// Drawn 3 dip down plus half the gap between line height and square height;
					// the pen then moves past the square and a 25 px gap.
					canvas.drawBitmap(newbm, scrollX, AppUtils.dipToPxFloat(context, 3.0f) + (float)(lineHeight - newbm.getHeight())/2, null);	//画展开关闭图片
					scrollX += newbm.getWidth() + 25;
				}
				for (int j = 0; j < chars.length; j++) {
					float mDis = mPaint.measureText(chars, j, 1);
					char ch = chars[j];
					
					// Wraps when the character no longer fits before contentWidth. Each baseline
					// sits at (row + 1) * lineHeight, so row 0 draws at lineHeight.
					if (contentWidth - scrollX < mDis) { // textview的宽度
						row++;
						scrollX = paddingLeft;
					}
					
					canvas.drawText(chars, j, 1, scrollX, (row + 1) * (lineHeight), mPaint);
					
					scrollX += mDis;
				}
				
				if(name.equals("tl")) {//行首缩进
					scrollX += 40;
				}	
			} else if(imageFolder != null){
				// 需要图片文件夹  
				if(img != null) {
					// A .png name is looked up as a .pepp file under external storage +
					// imageFolder; a file that fails to decode is skipped.
					img = img.replace(".png", ".pepp");
				}
				
				//解析图片数据  
				Bitmap bitMap;
				bitMap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + imageFolder + File.separator + img);
				
				if(bitMap != null) {
					drawImage(canvas, bitMap);
				}
			}
		}
	}
	
	private void reset() {
		
	}
	
	/**画图片.*/
	public void drawImage(Canvas canvas, Bitmap bitMap) {
		// Scales the bitmap so its height matches canvasHeight, e.g. canvasHeight 300 and a 600 px
		// bitmap give 0.5. With canvasHeight 0 the factor stays 1.
		Logger.debug("drawImage==canvasHeight>" + canvasHeight);
		Logger.debug("drawImage==bitmap.getHeight()>" + bitMap.getHeight());
		//计算图片缩放比例  
		float mScaleFactor = 1;
		if(canvasHeight > 0) {
			mScaleFactor = ((float) canvasHeight) / bitMap.getHeight();
		}
		
		Logger.debug("drawImage==scale>" + mScaleFactor);
		// 得到新的图片//  
		Matrix matrix = new Matrix();  
		matrix.postScale(mScaleFactor, mScaleFactor);  
		bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
		
		//取得原始图片矩形  
		Rect rectOrg = new Rect();  
		rectOrg.left = -3;  
		rectOrg.top = 0;  
		rectOrg.right = bitMap.getWidth();  
		rectOrg.bottom = bitMap.getHeight();  

		//取得要显示的目标图片区域  
		Rect rectDest = new Rect();  
		rectDest.left = -3;  
		rectDest.top = 0;  
		rectDest.right = rectDest.left + bitMap.getWidth();  
		// Both rects start at x = -3, and the destination is shorter by paddingLeft, so the image
		// is squeezed vertically by that amount.
		rectDest.bottom = (int) (rectDest.top + bitMap.getHeight() - paddingLeft);
		canvas.save();
		canvas.drawBitmap(bitMap, rectOrg, rectDest, null);  
		canvas.restore();
	}
	 

	/**
	 * @name 解析文本内容
	 * @description 基本方法
	 * @param 无
	 * @return 无
	 */
	private void parseText() {
		text = getText().toString();
		
		// xml解析文本内容
		XmlTagParser xmlTagParser = new XmlTagParser();
		tagObjects = new ArrayList<LineItemTagObject>();
		try {
			tagObjects = xmlTagParser.parseTags(text);
		} catch (IOException e) {
			// On IOException tagObjects keeps the empty list set above, so nothing is drawn and
			// the height is one line.
			e.printStackTrace();
		}
	}

	
	private int resolveSize(int measureSpec)
	{
		View.MeasureSpec.getMode(measureSpec);
		return View.MeasureSpec.getSize(measureSpec);
	}
	
	/**
	 * 计算文本内容显示需要绘制的高度
	 */
	private void computeHeight() {
		String content;
		int contentLength;
		char[] each;
		
		int row = 0;
		
		lineHeight = 0;
		int strSingleWidth;
		
		paddingLeft = getCompoundPaddingLeft();
		float scrollX = paddingLeft;
		
		// canvasHeight ends as (row + 1) * (lineHeight + 2) + 3, e.g. two rows of 20 px give 2 *
		// 22 + 3 = 47.
		canvasHeight = 0;
		
		Paint mPaint = new Paint();
		mPaint.setTextSize(textSize);
		Paint.FontMetrics metrics = mPaint.getFontMetrics();//计算文字高度
		// One line's height is the font's ascent-to-descent span, rounded up.
		lineHeight = (int) (Math.ceil(metrics.descent - metrics.ascent));
		
		for (int i = 0; i < tagObjects.size(); i++) {
			Paint charPaint = new Paint();
			charPaint.setTextSize(textSize);
			
			content = tagObjects.get(i).getContent();
			String name = tagObjects.get(i).getName();
			String img = tagObjects.get(i).getImg();
			
			//解析图片内容
			if(img != null && !img.equals("nav")) {
				// A tag naming an image other than nav ends the walk at the return below, and
				// later tags are not measured. The height becomes that image's height, or stays 0
				// when no folder is set or the file fails to decode.
				if(imageFolder != null) {
					// 需要图片文件夹  
					if(img != null) {
						img = img.replace(".png", ".pepp");
					}
					
					//解析图片数据  
					Bitmap bitMap;
						
					String bitmapUrl = Environment.getExternalStorageDirectory().getPath() + imageFolder + File.separator + img;
					Logger.debug("bitmapUrl==>" + bitmapUrl);
					bitMap = BitmapFactory.decodeFile(bitmapUrl);
					
					if(bitMap != null) {
						canvasHeight = bitMap.getHeight();
						// This local contentWidth is the bitmap width and hides the field. Images
						// at least 90% of screen width are scaled down, e.g. 1000x500 on an 800 px
						// screen gives 500 * 720 / 1000 = 360.
						int contentWidth = bitMap.getWidth();
						int screenWidth = AppUtils.getDisplay(context).getWidth();
						if(contentWidth >= screenWidth*0.9) {
							canvasHeight = (int) (canvasHeight * (screenWidth * 0.9)/contentWidth);
						} 
					}
				}
				return;
			}

			if(img != null && img.equals("nav")) {//展开关闭图片
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.square);
				scrollX += bitMap.getWidth() + 25;
			}
			
			each = content.toCharArray();
			if(name.equals("tr")) {//行首缩进
				scrollX += 20;
			}
			
			if(name.equals("chap")) {//行首缩进
				scrollX += 20;
			}
			contentLength = each.length;
			
			for (int j = 0; j < contentLength; j++) {
				strSingleWidth = (int) charPaint.measureText(each, j, 1);
				
				// Each character is counted 3 px wider than measured.
				strSingleWidth += 3;
				
				if (contentWidth - scrollX < strSingleWidth) { // 换行
					row++;
					scrollX = paddingLeft;
				}
				
				scrollX += strSingleWidth;
			}
			
			if(name.equals("tl")) {//行首缩进
				scrollX += 20;
			}	
		}
		
		//FontMetrics.ascent 是字符的顶端到基线的距离，即字符高出基线的部分。 
		//FontMetrics.descent 是字符的底端到基线的距离，即字符底端低出基线的部分。
		canvasHeight =  (row + 1) * (lineHeight + 2) + 3;//总高度等于行数*每行高度
	}
	
	
}
