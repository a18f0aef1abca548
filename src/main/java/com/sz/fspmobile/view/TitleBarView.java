package com.sz.fspmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.fspmobile.R;

/**
 * Title Bar View.
 */

public class TitleBarView extends LinearLayout {

	private boolean init = false;
	protected TextView 		titleBarText 	= null;
	protected View			btnBack 	 		= null;
	protected TextView      txtPushCount    =  null;

	// push count layout
	protected View            pushLayout;


    public TitleBarView(Context context) {
		this(context, null);
	}

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (init == false)
            init();
    }

	private void init() {
        init = true;

        // init() may be called only once, from the constructor; it is guarded by the init flag.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * remove all views
         */
        removeAllViews();

        /**
         * add screenView
         */
		View view = mInflater.inflate(getContext().getResources()
		        .getLayout(R.layout.fsp_titlebar), this, false);

        /**
         * screen find
         */
        titleBarText = (TextView) view.findViewById(R.id.txtMainTitle);
        btnBack = view.findViewById(R.id.btnBack);
        txtPushCount = (TextView) view.findViewById(R.id.txtPushCount);

        pushLayout = view.findViewById(R.id.pushLayout);

        addView(view);
	}

	/**
	 * Back Button Click Listener.
	 * 
	 * @param listener
	 */
	public void setBackClickListener(OnClickListener listener) {
		// These setters require init() to have found the views; a layout without one of these ids
		// throws here.
		btnBack.setOnClickListener(listener);
	}

	/**
	 * Push Button
	 * 
	 * @param listener
	 */
	public void setPushClickListener(OnClickListener listener) {
		txtPushCount.setOnClickListener(listener);
	}
	

	/**
	 * Title Text Button
	 * 
	 * @param listener
	 */
	public void setTitleClickListener(OnClickListener listener) {
		titleBarText.setOnClickListener(listener);
	}
	
	
	/**
	 * 푸시 메시지 카운트를 세팅한다.
	 * 
	 * @param strCount
	 */
	public void setPushCount(String strCount) {

       // Empty or "0" hides the badge but keeps its space, so the layout does not shift. A null
       // count throws here.
       if(!strCount.equals("") && !strCount.equals("0")) {
            pushLayout.setVisibility(VISIBLE);
            txtPushCount.setText(strCount);
        }
        else
        {
            pushLayout.setVisibility(INVISIBLE);
        }
	}

	/**
	 * Title과 화면 컨트롤 들을 변경한다.
	 * 
	 * @param title
	 * @param isVisible
	 */
	public void setTitleBar(String title, boolean isVisible) {
		titleBarText.setText(title);
		// Uses INVISIBLE rather than GONE, so the title keeps its position when the back button is
		// hidden.
		btnBack.setVisibility(isVisible ? VISIBLE : INVISIBLE);
	}
	
	
	public void setTitleText(String titletext) {
		titleBarText.setText(titletext);
	}
	
	/**
	 * Title Text를 리턴한다.
	 * 
	 * @return
	 */
	public String getTitleText() {
		return titleBarText.getText().toString();
	}
	
	
	/**
	 * 백버튼이 visible인지 아닌지에 따라 true, false
	 * 
	 * @return
	 */
	public boolean isVisibleBack() {
		return btnBack.getVisibility() == VISIBLE;
	}
	
	/**
	 * 백버튼을 보여줄지 안보여줄지 결정한다.
	 * 
	 * @param isVisible
	 */
	public void setVisibleBack(boolean isVisible) {
		btnBack.setVisibility(isVisible ? VISIBLE : INVISIBLE);
	}
}
