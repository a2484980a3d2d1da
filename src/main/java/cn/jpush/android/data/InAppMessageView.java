package cn.jpush.android.data;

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

import cn.jpush.android.ui.WebPageClient;
import cn.jpush.android.ui.WebViewCallback;
import cn.jpush.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class InAppMessageView extends LinearLayout {
    
    private static final String[] strings;
    private LinearLayout outerLayout;
    private LinearLayout headerLayout;
    private LinearLayout buttonLayout;
    private LinearLayout contentLayout;
    private LinearLayout imageLayout;
    private LinearLayout starsLayout;
    ImageView headerImage;
    ImageView bottomImage;
    Bitmap topBitmap;
    Bitmap bottomBitmap;
    private TextView titleView;
    private TextView timeView;
    private TextView detailView;
    private TextView nameView;
    private TextView sectionTitle;
    private TextView footerTitle;
    private TextView footerText;
    private WebView webView;

    Handler handler = new ImageUpdateHandler(this);
    private Context context;
    private int screenWidth;
    private float density;
    private Bitmap fullStar = null;
    private Bitmap emptyStar = null;
    private DownloadInfo message;
    
    //Star patterns
    private int patternIndex = 0;
    int[][] patterns = {{0,0},{1,1},{0,1}};
    
    
    private ScrollView scrollView;
    private Button skipButton;
    private Button actionButton;

    public InAppMessageView(Context context, DownloadInfo info) {
    	super(context,null);
        
    	Logger.verbose();
        this.context = context;
        message = info;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        density = this.context.getResources().getDisplayMetrics().density;
        
        try {
        	InputStream in = this.context.getAssets().open(strings[3]);
        	fullStar = BitmapFactory.decodeStream(in);
        	in.close();
        	in = this.context.getAssets().open(strings[5]);
        	emptyStar = BitmapFactory.decodeStream(in);
        	in.close();
		} catch (IOException e1) {
		}
        
        patternIndex = new Random().nextInt(patterns.length);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(5, 5, 5, 5);
        
        //Create outer view group
        outerLayout = new LinearLayout(this.context);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setGravity(Gravity.CENTER);        
        outerLayout.setPadding(1, 1, 1, 1);
        outerLayout.setBackgroundColor(Color.rgb(117, 117, 117));
        addView(outerLayout,layoutParams);
        
        //add header view
        LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 75);
        headerLayout = new LinearLayout(this.context);
        headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        headerLayout.setPadding(5, 5, 5, 5);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        outerLayout.addView(headerLayout, paramsHeader);
        
        //add image to header
        LinearLayout.LayoutParams paramsthumb = new LayoutParams(72,72);
        headerImage = new ImageView(this.context);
    	headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
        	InputStream in = this.context.getAssets().open(strings[4]);
        	Bitmap bmp = BitmapFactory.decodeStream(in);
        	in.close();
        	if(bmp != null)
        		headerImage.setImageBitmap(bmp);
		} catch (IOException e) {
		}
        headerLayout.addView(headerImage,paramsthumb);
        
        //Add title text
        LinearLayout.LayoutParams paramstitle = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(this.context);
        titleView.setMaxEms(10);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(15, 0, 0, 0);
        titleView.setTextSize(20);
        headerLayout.addView(titleView,paramstitle);

        //Body View group
        LinearLayout.LayoutParams paramsContentView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView = new ScrollView(this.context);
        paramsContentView.weight = 1.0F;
        outerLayout.addView(scrollView,paramsContentView);
        
        LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout,paramslayout);
        
        //Add section header
        LinearLayout.LayoutParams paramsSubtitle = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        paramsSubtitle.setMargins(0, 1, 0, 0);
        sectionTitle = new TextView(this.context);
        sectionTitle.setPadding(20, 5, 0, 5); 
        sectionTitle.setBackgroundColor(Color.rgb(229, 229, 229));
        sectionTitle.setText(strings[0]);
        sectionTitle.setTextColor(Color.BLACK);
        sectionTitle.setTextSize(15);
        contentLayout.addView(sectionTitle,paramsSubtitle);
        
        LinearLayout.LayoutParams paramsSectionView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        paramsSectionView.setMargins(0, 1, 0, 0);
        LinearLayout sectionView = new LinearLayout(this.context);
        sectionView.setBackgroundColor(Color.rgb(247, 248, 249));
        sectionView.setGravity(Gravity.CENTER);
        contentLayout.addView(sectionView,paramsSectionView);
        
        LinearLayout.LayoutParams paramsWrapTxt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsRatingView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsRatingView.weight = 1.0F;
        LinearLayout infoView = new LinearLayout(this.context);
        infoView.setOrientation(LinearLayout.VERTICAL);
        sectionView.addView(infoView,paramsRatingView);
        
        //Time View
        timeView = new TextView(this.context);
        timeView.setPadding(20, 10, 5, 5); 
        timeView.setTextColor(Color.BLACK);
        timeView.setTextSize(12);
        infoView.addView(timeView,paramsWrapTxt);

        //Name View
        nameView = new TextView(this.context);
        nameView.setPadding(20, 5, 5, 5); 
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(12);
        infoView.addView(nameView,paramsWrapTxt);
        
        //Detail View
        detailView = new TextView(this.context);
        detailView.setPadding(20, 5, 5, 10); 
        detailView.setTextColor(Color.BLACK);
        detailView.setTextSize(12);
        infoView.addView(detailView,paramsWrapTxt);
        
        LinearLayout.LayoutParams paramsRating = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsRating.weight = 1.0F;
        starsLayout = new LinearLayout(this.context);
        starsLayout.setOrientation(LinearLayout.VERTICAL);
        starsLayout.setGravity(Gravity.CENTER);
        starsLayout.setPadding(0, 0, 100, 0);
        sectionView.addView(starsLayout,paramsRating);
        
        addStarRow(starsLayout);
        
        //Add footer title
        footerTitle = new TextView(this.context);
        footerTitle.setBackgroundColor(Color.rgb(229, 229, 229));
        footerTitle.setTextSize(15);
        footerTitle.setPadding(20, 5, 5, 5); 
        footerTitle.setTextColor(Color.BLACK);
        footerTitle.setText(strings[2]);
        contentLayout.addView(footerTitle,paramsSubtitle);
      
        
        //Add footer text
        LinearLayout.LayoutParams paramsMsgDetail = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        paramsMsgDetail.setMargins(0, 1, 0, 0);
        footerText = new TextView(this.context);
        footerText.setBackgroundColor(Color.rgb(247, 248, 249));
        footerText.setTextSize(12);
        footerText.setPadding(20, 20, 20, 20);
        footerText.setTextColor(Color.BLACK);
        contentLayout.addView(footerText,paramsMsgDetail);
        
        LinearLayout.LayoutParams paramImageView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        imageLayout = new LinearLayout(this.context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setPadding(0, 20, 0, 0);
        contentLayout.addView(imageLayout,paramImageView);
        
        LinearLayout.LayoutParams paramsBottomImage = new LayoutParams((int)(220*density), (int)(300*density));
        bottomImage = new ImageView(this.context);
    	bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
    	try {
        	InputStream in = this.context.getAssets().open(strings[7]);
        	Bitmap bmp = BitmapFactory.decodeStream(in);
        	in.close();
        	if(bmp != null)
        		bottomImage.setImageBitmap(bmp);
		} catch (IOException e) {
		}
        imageLayout.addView(bottomImage,paramsBottomImage);
        
        
        //Buttons View group
        LinearLayout.LayoutParams paramsButtonView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayout = new LinearLayout(this.context);
        buttonLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        buttonLayout.setPadding(5, 5, 5, 5);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        outerLayout.addView(buttonLayout,paramsButtonView);
        //add buttons
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(screenWidth/2, LayoutParams.WRAP_CONTENT);
        skipButton = new Button(this.context);
        skipButton.setText(strings[6]);
        buttonLayout.addView(skipButton, paramsButton);
        actionButton = new Button(this.context);
        actionButton.setText(strings[1]);
        buttonLayout.addView(actionButton, paramsButton);
    }
    
    //Draw star images, add patterns and append random number
    private void addStarRow(LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout starRow = new LinearLayout(context);
        starRow.setOrientation(LinearLayout.HORIZONTAL);
        starRow.setGravity(Gravity.CENTER);
        
        layout.addView(starRow,params); 
        if(fullStar!= null){
        	for(int i = 0; i< 3; i++){
        		ImageView imgview = new ImageView(context);
        		imgview.setImageBitmap(fullStar);
        		starRow.addView(imgview,params);
        	}
        }
       int[] pattern = patterns[patternIndex];
       
       if(pattern.length == 2){
            ImageView imgview1 = new ImageView(context);
            if(pattern[0] == 0){
            	imgview1.setImageBitmap(fullStar);
            }
            else{
            	imgview1.setImageBitmap(emptyStar);
            }
            
            starRow.addView(imgview1,params);
            
            ImageView imgview2 = new ImageView(context);
            if(pattern[1] == 0){
            	imgview2.setImageBitmap(fullStar);
            }
            else{
            	imgview2.setImageBitmap(emptyStar);
            }
            
            starRow.addView(imgview2,params);

        }
        else{
            for(int i = 0; i < 2; i++){
            	ImageView imgview1 = new ImageView(context);
            	imgview1.setImageBitmap(emptyStar);
            	starRow.addView(imgview1,params);
            }
        }
        
        Random rand = new Random();
        
        TextView textView = new TextView(context);
        textView.setPadding(10, 5, 5, 5);
        textView.setTextSize(15);
        String countTxt = String.valueOf(rand.nextInt(2000)+200) + strings[11];
        textView.setText(countTxt);
        layout.addView(textView,params);
    }
    
    public final void destroyWebView(){
    	if(webView != null){
    		webView.destroy();
    	}
    }
    
	public final void setActionListener(View.OnClickListener actionListener){
		if(actionButton != null){
    		actionButton.setOnClickListener(actionListener);
    	}
	}
    
    public final void showWebPage(String messageURL, boolean loadFinish, boolean canGoback)
    {
    	new StringBuilder(strings[8]).append(messageURL).toString();
    	Logger.verbose();
    	
    	if (contentLayout != null){
    		headerLayout.setVisibility(View.GONE);
    		contentLayout.removeAllViews();
    		LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    		paramslayout.weight = 1.0F;
    		webView = new WebView(context);
    		//Drop any cached content
    		webView.clearCache(true);
    		WebSettings webSettings = webView.getSettings();
    			
    		//Enable JavaScript
    		webSettings.setJavaScriptEnabled(true);   			
    		//Default text encoding
    		webSettings.setDefaultTextEncodingName(strings[9]);   			
    		//Supports zoom control
    		webSettings.setSupportZoom(true);   			
    		//Bypass the cache
    		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    			
    		webView.addJavascriptInterface(new WebViewCallback(context,message), strings[10]);
    			
    		WebPageClient pageClient = new WebPageClient(message);
    		webView.setWebViewClient(pageClient);
    		webView.loadUrl(messageURL);
    		webView.requestFocus();
    		contentLayout.addView(webView,paramslayout);
    		skipButton.setVisibility(View.GONE);
    		actionButton.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Called from layout when this view should assign a size and position to each of its children.
     * Derived classes with children should override this method and call layout on each of their
     * children.
     * @param changed This is a new size or position for this view
     * @param left Left position, relative to parent
     * @param top Top position, relative to parent
     * @param right Right position, relative to parent
     * @param bottom Bottom position, relative to parent
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     * This method is invoked by measure(int, int) and should be overridden by subclasses to
     * provide accurate and efficient measurement of their contents.
     * CONTRACT: When overriding this method, you must call setMeasuredDimension(int, int) to
     * store the measured width and height of this view.
     * Failure to do this will trigger an exception, thrown by measure(int, int).
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent.
     *                         The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                         The requirements are encoded with View.MeasureSpec.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //Decodes an obfuscated string with a rolling five-value XOR key
    private static String decode(String value) {
        char[] characters = value.toCharArray();
        int index = 0;
        while (index < characters.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 29;
                    break;
            }
            characters[index] = (char) (key ^ characters[index]);
            index++;
        }
        return new String(characters).intern();
    }

    /**
	 * Initialise strings
	 */
	static{
		final String[] encodedStrings = {
			"", "", "", "", "", "", "", "", "", "", "", ""
		};

		final String[] decodedStrings = new String[encodedStrings.length];
		for (int index = 0; index < encodedStrings.length; index++) {
			decodedStrings[index] = decode(encodedStrings[index]);
		}
		strings = decodedStrings;
	}
}
