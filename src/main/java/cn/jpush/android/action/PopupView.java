/*
 * Builds a popup layout in code. It has a colored header with an icon and title, a scrolling body
 * with text lines, a star row and a download count, a footer text and a banner, and a bottom bar
 * with two half-screen buttons. Asset names and labels come from a decoded string table, and asset
 * read failures are ignored. showWebContent swaps the scrolling content for a JavaScript-enabled
 * WebView with a JsBridge interface, and destroyWebView releases it. PopupHandler reads the
 * package-visible image fields and views to apply bitmaps later.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.cache.Logger;
import cn.jpush.android.ui.JsBridge;
import cn.jpush.android.ui.PopupWebClient;

import java.io.IOException;
import java.util.Random;

public final class PopupView extends LinearLayout
{
  private static final String[] strings;
  /**
   * PopupHandler applies this to bannerView on message 1, and does nothing while it is null.
   */
  Bitmap bannerImage;
  /**
   * PopupHandler applies this to iconView on message 0, and does nothing while it is null.
   */
  Bitmap iconImage;
  /**
   * Stays null if its asset cannot be read; addStars then skips the three fixed stars.
   */
  private Bitmap starOff = null;
  private Bitmap starOn = null;

  /**
   * Chosen at random in the constructor, from 0 to patterns.length - 1.
   */
  private int patternIndex = 0;
  /**
   * Each pair picks the last two stars, with 0 for off and 1 for on: {0,0} is both off, {1,1} both
   * on, {0,1} off then on.
   */
  int[][] patterns = { { 0, 0 }, { 1, 1 }, { 0, 1 } };
  /**
   * Created during field initialization with the default Handler constructor, so it binds to the
   * Looper of the thread that builds the view, which must have one.
   */
  Handler handler = new PopupHandler(this);
  ImageView bannerView;
  ImageView iconView;
  private Button cancelButton;
  private Button confirmButton;
  private Context context;
  private float density;
  private TextView footerBody;
  private TextView footerText;
  private TextView headerText;
  private TextView line1View;
  private TextView line2View;
  private TextView line3View;
  private int screenWidth;
  private WebView webView;
  private PushMessage pushMessage;
  private LinearLayout contentLayout;
  private LinearLayout headerLayout;
  private LinearLayout bottomLayout;
  private LinearLayout buttonLayout;
  private LinearLayout rootLayout;
  private LinearLayout starsLayout;
  private ScrollView scrollView;
  private TextView titleView;

  // Decodes the string table when the class is loaded.
  static
  {
    String[] decoded = new String[12];
    int index = 0;
    String encoded = "";
    int state = -1;
    while (true)
    {
      char[] chars;
      int length = (chars = encoded.toCharArray()).length;
      int pos = 0;
      do
      {
        char ch = chars[pos];
        int key;
        switch (pos % 5)
        {
        case 0:
          key = 110;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 90;
          break;
        }
        chars[pos] = (char)(ch ^ key);
      } while (length > ++pos);
      String plain = new String(chars).intern();
      switch (state)
      {
      case 0:
        decoded[index] = plain;
        index = 2;
        encoded = "";
        state = 1;
        continue;
      case 1:
        decoded[index] = plain;
        index = 3;
        encoded = "";
        state = 2;
        continue;
      case 2:
        decoded[index] = plain;
        index = 4;
        encoded = "";
        state = 3;
        continue;
      case 3:
        decoded[index] = plain;
        index = 5;
        encoded = "";
        state = 4;
        continue;
      case 4:
        decoded[index] = plain;
        index = 6;
        encoded = "";
        state = 5;
        continue;
      case 5:
        decoded[index] = plain;
        index = 7;
        encoded = "";
        state = 6;
        continue;
      case 6:
        decoded[index] = plain;
        index = 8;
        encoded = "";
        state = 7;
        continue;
      case 7:
        decoded[index] = plain;
        index = 9;
        encoded = "";
        state = 8;
        continue;
      case 8:
        decoded[index] = plain;
        index = 10;
        encoded = "";
        state = 9;
        continue;
      case 9:
        decoded[index] = plain;
        index = 11;
        encoded = "";
        state = 10;
        continue;
      case 10:
        decoded[index] = plain;
        strings = decoded;
        break;
      default:
        decoded[index] = plain;
        index = 1;
        encoded = "";
        state = 0;
        continue;
      }
      break;
    }
  }

  public PopupView(Context context, PushMessage pushMessage)
  {
    super(context, null);

    Logger.debug();
    this.context = context;
    this.pushMessage = pushMessage;
    this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    this.density = this.context.getResources().getDisplayMetrics().density;
    try
    {
      // Both star bitmaps share one try. If the first open throws, the second is never tried and
      // both stay null.
      this.starOff = BitmapFactory.decodeStream(this.context.getAssets().open(strings[8]));
      this.starOn = BitmapFactory.decodeStream(this.context.getAssets().open(strings[10]));
    } catch (IOException e) {
    }
    Random rd = new Random();
    this.patternIndex = rd.nextInt(this.patterns.length);

    // The same match-parent params serve this view and rootLayout.
    LayoutParams rootLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    setLayoutParams(rootLp);
    setOrientation(LinearLayout.VERTICAL);
    setPadding(5, 5, 5, 5);

    this.rootLayout = new LinearLayout(this.context);
    this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    this.rootLayout.setGravity(Gravity.CENTER);
    this.rootLayout.setPadding(1, 1, 1, 1);
    // With 1 pixel of padding, this gray background shows as a thin border and as separators where
    // children leave 1 pixel margins.
    this.rootLayout.setBackgroundColor(Color.rgb(117, 117, 117));
    addView(this.rootLayout, rootLp);

    // A fixed 75 pixel height, not scaled by density, unlike the banner.
    LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 75);
    this.headerLayout = new LinearLayout(this.context);
    this.headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
    this.headerLayout.setPadding(5, 5, 5, 5);

    this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    this.headerLayout.setGravity(Gravity.CENTER);

    this.rootLayout.addView(this.headerLayout, param);

    LayoutParams iconParam = new LinearLayout.LayoutParams(72, 72);
    this.iconView = new ImageView(this.context);
    this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    try
    {
      // A missing icon asset leaves iconView empty until PopupHandler sets iconImage.
      Bitmap icon = BitmapFactory.decodeStream(this.context.getAssets().open(strings[6]));
      if (icon != null)
        this.iconView.setImageBitmap(icon);
    } catch (IOException e) {
    }
    this.headerLayout.addView(this.iconView, iconParam);

    LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.titleView = new TextView(this.context);
    this.titleView.setMaxEms(10);
    this.titleView.setMaxLines(1);
    this.titleView.setSingleLine(true);
    this.titleView.setTextColor(Color.BLACK);
    this.titleView.setPadding(15, 0, 0, 0);
    this.titleView.setTextSize(20.0F);

    this.headerLayout.addView(this.titleView, titleParam);

    LayoutParams scrollViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Weight 1 lets the scroll view fill the height left between the header and the button bar.
    scrollViewParam.weight = 1.0F;
    this.scrollView = new ScrollView(this.context);
    this.rootLayout.addView(this.scrollView, scrollViewParam);

    LayoutParams contentParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.contentLayout = new LinearLayout(this.context);
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    this.scrollView.addView(this.contentLayout, contentParam);

    LayoutParams headerTextParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // A 1 pixel top margin lets the gray root background show as a divider. footerText reuses
    // these params.
    headerTextParam.setMargins(0, 1, 0, 0);
    this.headerText = new TextView(this.context);
    this.headerText.setPadding(20, 5, 0, 5);
    this.headerText.setBackgroundColor(Color.rgb(229, 229, 229));
    this.headerText.setText(strings[7]);
    this.headerText.setTextColor(Color.BLACK);
    this.headerText.setTextSize(15.0F);
    this.contentLayout.addView(this.headerText, headerTextParam);

    LayoutParams mainBodyParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    mainBodyParam.setMargins(0, 1, 0, 0);
    LinearLayout mainBodyLayout = new LinearLayout(this.context);
    mainBodyLayout.setBackgroundColor(Color.rgb(247, 248, 249));
    mainBodyLayout.setGravity(Gravity.CENTER);
    this.contentLayout.addView(mainBodyLayout, mainBodyParam);
    LayoutParams bodyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Weight 1 gives bodyLayout the width left over beside starsLayout in the horizontal
    // mainBodyLayout.
    LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParam.weight = 1.0F;
    LinearLayout bodyLayout = new LinearLayout(this.context);
    bodyLayout.setOrientation(LinearLayout.VERTICAL);
    mainBodyLayout.addView(bodyLayout, textParam);

    this.line1View = new TextView(this.context);
    this.line1View.setPadding(20, 10, 5, 5);
    this.line1View.setTextColor(Color.BLACK);
    this.line1View.setTextSize(12.0F);
    bodyLayout.addView(this.line1View, bodyParam);

    this.line2View = new TextView(this.context);
    this.line2View.setPadding(20, 5, 5, 5);
    this.line2View.setTextColor(Color.BLACK);
    this.line2View.setTextSize(12.0F);
    bodyLayout.addView(this.line2View, bodyParam);

    this.line3View = new TextView(this.context);
    this.line3View.setPadding(20, 5, 5, 10);
    this.line3View.setTextColor(Color.BLACK);
    this.line3View.setTextSize(12.0F);
    bodyLayout.addView(this.line3View, bodyParam);

    LayoutParams starParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParam.weight = 1.0F;
    this.starsLayout = new LinearLayout(this.context);
    this.starsLayout.setOrientation(LinearLayout.VERTICAL);
    this.starsLayout.setGravity(Gravity.CENTER);
    this.starsLayout.setPadding(0, 0, 100, 0);
    mainBodyLayout.addView(this.starsLayout, starParam);
    // The star row is built here, so starOff, starOn and patternIndex must already be set above.
    addStars(this.starsLayout);

    this.footerText = new TextView(this.context);
    this.footerText.setBackgroundColor(Color.rgb(229, 229, 229));
    this.headerText.setTextSize(15.0F);
    this.footerText.setPadding(20, 5, 5, 5);
    this.footerText.setTextColor(Color.BLACK);
    // Added with headerTextParam, so it also gets the 1 pixel divider margin.
    this.footerText.setText(strings[9]);
    this.contentLayout.addView(this.footerText, headerTextParam);

    LayoutParams footerBodyParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    footerBodyParam.setMargins(0, 1, 0, 0);
    this.footerBody = new TextView(this.context);
    this.footerBody.setBackgroundColor(Color.rgb(247, 248, 249));
    this.footerBody.setTextSize(12.0F);
    this.footerBody.setPadding(20, 20, 20, 20);
    this.footerBody.setTextColor(Color.BLACK);
    this.contentLayout.addView(this.footerBody, footerBodyParam);

    LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.bottomLayout = new LinearLayout(this.context);
    this.bottomLayout.setOrientation(LinearLayout.VERTICAL);
    this.bottomLayout.setGravity(Gravity.CENTER);
    this.bottomLayout.setPadding(0, 20, 0, 0);
    this.contentLayout.addView(this.bottomLayout, bottomParam);

    // Scaled by screen density. For example, at density 2.0 the banner is 440 by 600 pixels.
    LayoutParams bannerParam = new LinearLayout.LayoutParams((int)(220.0F * this.density), (int)(300.0F * this.density));
    this.bannerView = new ImageView(this.context);
    this.bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
    try {
      Bitmap banner = BitmapFactory.decodeStream(this.context.getAssets().open(strings[4]));
      if (banner != null)
        this.bannerView.setImageBitmap(banner);
    } catch (IOException e) {
    }
    this.bottomLayout.addView(this.bannerView, bannerParam);

    LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.buttonLayout = new LinearLayout(this.context);
    this.buttonLayout.setBackgroundColor(Color.rgb(0, 160, 200));
    this.buttonLayout.setPadding(5, 5, 5, 5);

    this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    this.buttonLayout.setGravity(Gravity.CENTER);
    this.rootLayout.addView(this.buttonLayout, buttonLayoutParam);

    // Each button takes half the screen width in pixels. For example, on a 1080 pixel screen each
    // is 540 wide.
    int width = this.screenWidth / 2;

    LayoutParams buttonParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
    this.cancelButton = new Button(this.context);
    this.cancelButton.setText(strings[5]);
    this.buttonLayout.addView(this.cancelButton, buttonParam);

    this.confirmButton = new Button(this.context);
    this.confirmButton.setText(strings[3]);
    this.buttonLayout.addView(this.confirmButton, buttonParam);
  }

  /**
   * Builds a horizontal row of stars inside starsLayout: three off stars when starOff loaded, then
   * two stars chosen by the current pattern. Below the row it adds a text with a random number
   * followed by strings[11].
   */
  private void addStars(LinearLayout starsLayout)
  {
    LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LinearLayout innerStarLayout = new LinearLayout(this.context);
    innerStarLayout.setOrientation(LinearLayout.HORIZONTAL);
    innerStarLayout.setGravity(Gravity.CENTER);
    starsLayout.addView(innerStarLayout, param);
    if (this.starOff != null) {
      for (int i = 0; i < 3; i++) {
        ImageView star = new ImageView(this.context);
        star.setImageBitmap(this.starOff);
        innerStarLayout.addView(star, param);
      }

    }

    int[] pattern = this.patterns[this.patternIndex];
    // Every entry in patterns has two items, so with the shown table the else branch never runs.
    if (pattern.length == 2) {
      ImageView star1 = new ImageView(this.context);
      // If starOff or starOn failed to load, this star gets a null bitmap and shows nothing.
      star1.setImageBitmap(pattern[0] == 0 ? this.starOff : this.starOn);
      innerStarLayout.addView(star1, param);
      ImageView star2 = new ImageView(this.context);
      star2.setImageBitmap(pattern[1] == 0 ? this.starOff : this.starOn);
      innerStarLayout.addView(star2, param);
    } else {
      for (int i = 0; i < 2; i++) {
        ImageView star = new ImageView(this.context);
        star.setImageBitmap(this.starOn);
        innerStarLayout.addView(star, param);
      }

    }

    Random rd = new Random();
    TextView downloadText = new TextView(this.context);
    downloadText.setPadding(10, 5, 5, 5);
    downloadText.setTextSize(15.0F);
    // nextInt(2000) gives 0 to 1999, so the number runs from 200 to 2199. For example, 0 gives
    // 200.
    String download = String.valueOf(rd.nextInt(2000) + 200) + strings[11];
    downloadText.setText(download);
    starsLayout.addView(downloadText, param);
  }

  /**
   * Does nothing before showWebContent has created a WebView. After repeated calls to
   * showWebContent, only the latest one is reached.
   */
  public final void destroyWebView()
  {
    if (this.webView != null)
      this.webView.destroy();
  }

  /**
   * The confirm button is created in the constructor, so the listener takes effect any time after
   * construction.
   */
  public final void setConfirmClickListener(View.OnClickListener listener)
  {
    if (this.confirmButton != null)
      this.confirmButton.setOnClickListener(listener);
  }

  public final void showWebContent(String url, boolean supportZoom, boolean showFullScreen)
  {
    new StringBuilder(strings[1]).append(url).toString();

    Logger.debug();

    // Removing all children drops the header text, body, star row, footer and banner, so the popup
    // cannot return to its native content.
    if (this.contentLayout != null) {
      this.headerLayout.setVisibility(View.GONE);
      this.contentLayout.removeAllViews();
      LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      param.weight = 1.0F;

      this.webView = new WebView(this.context);
      // Clearing the cache and using LOAD_NO_CACHE makes each load fetch the page from the
      // network.
      this.webView.clearCache(true);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setDefaultTextEncodingName(strings[0]);
      this.webView.getSettings().setSupportZoom(true);
      this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      // Page JavaScript can call the JsBridge, which is built with this view's context and
      // PushMessage, under the name in strings[2].
      this.webView.addJavascriptInterface(new JsBridge(this.context, this.pushMessage), strings[2]);
      this.webView.setWebViewClient(new PopupWebClient(this.pushMessage));
      this.webView.loadUrl(url);
      this.webView.requestFocus();
      this.contentLayout.addView(this.webView, param);
      // In web mode only the confirm button stays, so a listener set with setConfirmClickListener
      // is the way out.
      this.cancelButton.setVisibility(View.GONE);
      this.confirmButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Delegates unchanged to LinearLayout, as onMeasure below does.
   */
  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
