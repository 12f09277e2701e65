/*
 * Builds one pager page for a single ToneInfo taken from the fragment arguments. The value of type
 * picks the ping data (1) or the pian data (2). onCreateView inflates the layout, wires the clicks
 * and then fills the text, the asset picture, the gif and the example sound path. Clicks go to the
 * host activity, which must implement ToneLearnListener. Each horn flag blocks repeat taps until
 * stopRamonAnim or stopExmAnim is called. This class calls them itself only in onDestroyView.
 */
package app.download;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.ToneInfo;

import java.io.IOException;
import java.io.InputStream;

public class ToneLearnFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Callbacks the host activity implements. The page position is passed along with each sound
	 * path.
	 */
	public static abstract interface ToneLearnListener{
		public abstract void onShowClick();
		public abstract void playRamonSound(String soundFileName, int position);
		public abstract void playExmSound(String soundFileName, int position);
	}
	/**
	 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
	 * them.
	 */
	private static String toneInfoKey = "toneInfo";
	private static String typeKey = "keyType";
	private static String positionKey = "keyPosition";
	private ToneInfo toneInfo;
	private int type;
	private int position;
	private LinearLayout showBtn;
	private LinearLayout showHornLayout;
	private LinearLayout exmHornLayout;
	private TextView toneText;
	private TextView exmContent;
	private TextView exmTranslate;
	private ImageView showHorn;
	private ImageView exmHorn;
	private GifImageView showGif;
	private ImageView showPic;
	private String exmSoundPath = null;
	private FrameAnimationView showHornAnim;
	private FrameAnimationView exmHornAnim;
	private Drawable background;
	private ToneLearnListener listener;
	
	/**
	 * Set by the start*Anim methods and cleared by the stop*Anim methods. While a flag is set,
	 * onClick ignores taps on that horn.
	 */
	private boolean ramonPlaying = false, exmPlaying = false;
	/**
	 * Four frames shared by both horn animations.
	 */
	private int[] hornImages = new int[]{R.drawable.learn_pronunciation_0, R.drawable.learn_pronunciation_1, R.drawable.learn_pronunciation_2,
			R.drawable.learn_pronunciation_3};
	
	public static BaseFragment newInstance(ToneInfo toneInfo, int type, int position) {
		ToneLearnFragment f = new ToneLearnFragment();
		Bundle b = new Bundle();
		b.putSerializable(toneInfoKey, toneInfo);
		// Both ints are stored boxed as Integer, and getInt in onCreate reads them back.
		b.putSerializable(typeKey, type);
		b.putSerializable(positionKey, position);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// toneInfo can come back null; bindContent then hides the horn, picture and gif.
		toneInfo = (ToneInfo)getArguments().getSerializable(toneInfoKey);
		type = getArguments().getInt(typeKey);
		position = getArguments().getInt(positionKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tonelearn_viewpager_item, null);
		initViews(view);
		// Runs after initViews, because bindContent writes into the views that initViews looks up.
		bindContent();
		return view;
	}
	
	private void initViews(View view) {
		showBtn = (LinearLayout)view.findViewById(R.id.tonelearn_showbtn);
		showHornLayout = (LinearLayout)view.findViewById(R.id.tonelearn_showhorn_layout);
		exmHornLayout = (LinearLayout)view.findViewById(R.id.tonelearn_exmhorn_layout);
		showGif = (GifImageView)view.findViewById(R.id.tonelearn_showgif);
		showPic = (ImageView)view.findViewById(R.id.tonelearn_showpic);
		showHorn = (ImageView)view.findViewById(R.id.tonelearn_showhorn);
		showHornAnim = (FrameAnimationView)view.findViewById(R.id.tonelearn_showhorn_anim);
		exmHorn = (ImageView)view.findViewById(R.id.tonelearn_exmhorn);
		exmHornAnim = (FrameAnimationView)view.findViewById(R.id.tonelearn_exmhorn_anim);
		exmContent = (TextView)view.findViewById(R.id.tonelearn_exmcontent);
		exmTranslate = (TextView)view.findViewById(R.id.tonelearn_exmcontent_translate);
		toneText = (TextView)view.findViewById(R.id.tonelearn_text);
		
		showBtn.setOnClickListener(this);
		showHornLayout.setOnClickListener(this);
		exmHornLayout.setOnClickListener(this);
		showGif.setOnClickListener(this);
	}
	
	private void bindContent(){
		String exmContentStr = null, exmTranslateStr = null;
		InputStream showPicStream = null, showGifStream = null;
		if(toneInfo != null) {
			if(type == 1){//ping
				exmTranslateStr = toneInfo.getPingExmTranslate();
				exmContentStr = toneInfo.getPingExmText();
				// Appends the Japanese reading in parentheses, so text "X" with reading "y" shows
				// "X(y)".
				if(toneInfo.getPingExmJapanese()!=null && !TextUtils.isEmpty(toneInfo.getPingExmJapanese())) {
					exmContentStr += "(" + toneInfo.getPingExmJapanese() + ")";
				}
				if(toneInfo.getPingPic() != null && !TextUtils.isEmpty(toneInfo.getPingPic()))
					showPicStream = openAsset("image/png/ping/" + toneInfo.getPingPic());
				if(toneInfo.getPingGif() != null && !TextUtils.isEmpty(toneInfo.getPingGif()))
					showGifStream = openAsset("image/gif/ping/" + toneInfo.getPingGif());
				if(toneInfo.getPingExmSound() != null && !TextUtils.isEmpty(toneInfo.getPingExmSound())) {
					exmSoundPath = "mp3/exm_ping/" + toneInfo.getPingExmSound();
				}
			} else if(type == 2) {
				exmTranslateStr = toneInfo.getPianExmTranslate();
				exmContentStr = toneInfo.getPianExmText();
				if(toneInfo.getPianExmJapanese()!=null && !TextUtils.isEmpty(toneInfo.getPianExmJapanese())) {
					exmContentStr += "(" + toneInfo.getPianExmJapanese() + ")";
				}
				if(toneInfo.getPianPic() != null && !TextUtils.isEmpty(toneInfo.getPianPic()))
					showPicStream = openAsset("image/png/pian/" + toneInfo.getPianPic());
				if(toneInfo.getPianGif() != null && !TextUtils.isEmpty(toneInfo.getPianGif()))
					showGifStream = openAsset("image/gif/pian/" + toneInfo.getPianGif());
				if(toneInfo.getPianExmSound() != null && !TextUtils.isEmpty(toneInfo.getPianExmSound())) {
					exmSoundPath = "mp3/exm_pian/" + toneInfo.getPianExmSound();
				}
			}
			String ramon = toneInfo.getRamon();
			if(ramon != null && !TextUtils.isEmpty(ramon)) {
				// Appends the romanization and a space to the text that toneText already holds
				// from the layout.
				String appendTone = toneText.getText().toString() + ramon + " ";
				toneText.setText(appendTone);
			}
			exmContent.setText(exmContentStr);
			// INVISIBLE keeps the space in the layout while hiding the empty text.
			if(exmContentStr == null || TextUtils.isEmpty(exmContentStr)) {
				exmContent.setVisibility(View.INVISIBLE);
			}
			exmTranslate.setText(exmTranslateStr);
			
			
			showHornAnim.setImageIds(hornImages);
			exmHornAnim.setImageIds(hornImages);
			// Without a sound path the example horn is removed. onClick also checks exmSoundPath
			// before playing.
			if(exmSoundPath == null)
				exmHorn.setVisibility(View.GONE);
			if(showPicStream != null) {
				// The decoded drawable is kept in background so onDestroyView can detach it. The
				// picture stream is closed once decoding is done.
				background = Drawable.createFromStream(showPicStream, null);
				showPic.setBackgroundDrawable(background);
				if(showPicStream != null) {
					try {
						showPicStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				showPic.setVisibility(View.INVISIBLE);
			}
			
			if(showGifStream!= null)
				showGif.setRawResource(showGifStream);
			else 
				showGif.setVisibility(View.INVISIBLE);
		} else {
			// With no ToneInfo, only these three views are hidden; the texts keep their layout
			// defaults.
			exmHorn.setVisibility(View.INVISIBLE);
			showPic.setVisibility(View.INVISIBLE);
			showGif.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement ToneLearnListener.
		listener = (ToneLearnListener)activity;
	}
	
	private InputStream openAsset(String fileName) {
		// Needs an attached activity. It is called from onCreateView, which runs after onAttach.
		AssetManager assetManager = getActivity().getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when opening fails, for example for a missing asset.
		return is;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tonelearn_showbtn:
			listener.onShowClick();
			break;
		case R.id.tonelearn_showhorn_layout:
			// Ignores taps while the romanization sound plays. It shows the animation before
			// asking the host to play the sound, and the path is prefixed with the qingyin folder.
			if(ramonPlaying) return;
			String ramonPath = toneInfo.getRamonSound();
			if(ramonPath != null && !TextUtils.isEmpty(ramonPath)) {
				startRamonAnim();
				ramonPath = "mp3/qingyin/" + ramonPath;
				listener.playRamonSound(ramonPath, position);
			}
			break;
		case R.id.tonelearn_exmhorn_layout:
			if(exmPlaying) return;
			if(exmSoundPath != null && !TextUtils.isEmpty(exmSoundPath)) {
				startExmAnim();
				listener.playExmSound(exmSoundPath, position);
			}
			break;
		case R.id.tonelearn_showgif:
			((GifImageView)(v)).stop();
			break;
		}
	}
	
	public LinearLayout getHornLayout() {
		return showHornLayout;
	}

	public void startGif() {
		// showGif is nulled in onDestroyView, so this call is harmless after the view is gone.
		if(showGif != null) {
			showGif.start();
		}
	}
	
	public void stopGif() {
		if(showGif != null) {
			showGif.stop();
		}
	}
	
	/**
	 * Swaps the still horn for its animated twin and sets the flag that blocks repeat taps.
	 */
	public void startRamonAnim() {
		showHorn.setVisibility(View.GONE);
		showHornAnim.setVisibility(View.VISIBLE);
		showHornAnim.start();
		ramonPlaying = true;
	}
	
	/**
	 * Reverses startRamonAnim and clears the flag, so the next tap can play again.
	 */
	public void stopRamonAnim() {
		showHornAnim.setVisibility(View.GONE);
		showHorn.setVisibility(View.VISIBLE);
		showHornAnim.stop();
		ramonPlaying = false;
	}
	
	public void startExmAnim() {
		exmHorn.setVisibility(View.GONE);
		exmHornAnim.setVisibility(View.VISIBLE);
		exmHornAnim.start();
		exmPlaying = true;
	}
	
	public void stopExmAnim() {
		exmHornAnim.setVisibility(View.GONE);
		exmHorn.setVisibility(View.VISIBLE);
		exmHornAnim.stop();
		exmPlaying = false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops both animations and resets their flags before the views are released.
		stopRamonAnim();
		stopExmAnim();
		if(showGif != null) {
			// Releases the gif and nulls the field, so startGif and stopGif do nothing afterwards.
			showGif.release();
			showGif = null;
		}
		if(showPic != null)
			showPic.setBackgroundDrawable(null);
		if(background != null) {
			// Detaching the callback stops the drawable from holding the destroyed view.
			background.setCallback(null);
			background = null;
		}
	}
}
