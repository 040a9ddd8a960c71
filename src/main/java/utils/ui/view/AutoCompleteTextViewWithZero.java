/*
 * An AutoCompleteTextView that always offers suggestions, even with no text typed. On its first
 * focus change it becomes its own click listener and re-sets its text once after 100 ms. Each
 * later click re-sets the text after 100 ms and puts the cursor back where it was.
 */
package utils.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import utils.LogUtilsCustoms;

public class AutoCompleteTextViewWithZero extends AutoCompleteTextView implements View.OnClickListener{
	/**
	 * Set on the first focus change, whether focus was gained or lost, so the listener and the
	 * delayed refresh are set up only once.
	 */
	private boolean addListener = false;
	@Override
	public boolean enoughToFilter() {
		//强制执行自动补全
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		LogUtilsCustoms.i(getClassTag(),"onFocusChanged:"+focused);
		if (!addListener){
			//首次获取焦点时注册点击监听器
			addListener = true;
			setOnClickListener(this);
			//延时刷新错误布局
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setText(getText().toString());
				}
			},100);
		}

	}

	public AutoCompleteTextViewWithZero(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public AutoCompleteTextViewWithZero(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public AutoCompleteTextViewWithZero(Context context) {
		super(context);
	}



	public String getClassTag() {
		return this.getClass().getSimpleName();
	}




	@Override
	public void onClick(View v) {
		LogUtilsCustoms.i(getClassTag(),"Onclick");
		//出现英文输入法闪屏bug 延时100毫秒刷新
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Saved before setText, which moves the cursor, so the caret can be restored
				// afterwards.
				int i = getSelectionEnd();
				setText(getText().toString());
				setSelection(i);
			}
		},100);
	}


}
