/*
 * A Dialog whose content is supplied after construction, either inflated from a layout id or
 * passed in as a ready View. Helper methods change its window background, gravity, animation and
 * width. After setDismissAction stores a BPresenter, an id and an extra object, every dismiss
 * calls OnDialogDismiss with that id and object, so one presenter can tell which dialog closed.
 */
package utils.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BPresenter;

/**
 * 	不可事先预知的Dialog。可以设置自己的View
 * */
public class DialogWithOutView extends Dialog{
	private View view;
	private Window window;
	private BPresenter bPresenter;
	private String oid;
	private Object extraObject;


	public DialogWithOutView(Context context) {
		super(context);
		init();
	}

	public DialogWithOutView(Context context, int theme) {
		super(context, theme);
		init();

	}

	private void init()
	{
		// Cached once here, so every setter below changes the same Window for the dialog's whole
		// life.
		window = getWindow();
		setCanceledOnTouchOutside(true);
	}
	/** 初始化背景透明的样式*/
	public void setBgTransparent()
	{
		window.setBackgroundDrawableResource(R.color.transparent);
	}

	/** 初始化背景颜色*/
	public void setBgColor(int colorResource) {
		window.setBackgroundDrawableResource(colorResource);
	}
	/** 设置dialog显示的位置 底部 */
	public void setGravityBottom() {
		window.setGravity(Gravity.BOTTOM);
	}
	/** 设置动画样式*/
	public void setWindowAnimations(int resId)
	{
		window.setWindowAnimations(resId);
	}

	/** inflate 出来*/
	public View inflaterView(int ViewID, ViewGroup viewGroup)
	{
		view = getLayoutInflater().inflate(ViewID, viewGroup);
		setContentView(view);
		return view;
	}

	/** 事先写好的Vew*/
	public void setView(View view) {
		setContentView(view);
		this.view = view;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// If setDismissAction was never called, the presenter is null and dismiss only closes the
		// dialog.
		if(null!=bPresenter)
		{
			bPresenter.OnDialogDismiss(oid,extraObject); //不用setonclick 无法知道是哪个dialog要dismiss了 用一个枢纽来提供
		}
	}
	/** 宽度全屏*/
	public void setWidthMatch() {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/** 为了让dismiss的时候能够通知Presenter 需要在新建Dialog的时候给它赋值*/
	public void setDismissAction(BPresenter bPresenter,String oid,Object extraObject)
	{
		this.bPresenter=bPresenter;
		this.oid=oid;
		this.extraObject=extraObject;
	}


}
