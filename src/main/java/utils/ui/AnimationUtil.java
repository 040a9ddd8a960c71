/*
 * Plays a one-second fly-to animation: a bitmap snapshot of startView is placed in parentView as a
 * 100 by 100 pixel ImageView and moved at constant speed along a quadratic Bezier curve to
 * endView. A ValueAnimator interpolates the distance along the curve, and on each frame a
 * PathMeasure turns that distance into a point that becomes the image's translation. When the
 * animation ends, the image is removed and the presenter's onAnimationEnd receives oid and
 * extraObject.
 */
package utils.ui;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.evdevex.btc.core.BPresenter;

import utils.ImageUtil;

public class AnimationUtil {



    /**
     * 计算的坐标
     */
    private static float[] mCurrentPosition = new float[2];

    /**
     * 加入购物车动画
     *
     * @param animPresenter
     * @param startView  起始view
     * @param endView 终点view
     * @param parentView 起点终点的父parentView
     */
    public static void addAnimation(final BPresenter animPresenter, View startView, final View endView, final ViewGroup parentView, final String oid, final Object extraObject) {
        final ImageView goods = new ImageView(animPresenter.getActivity());
        goods.setImageBitmap(ImageUtil.getInstance().getBitmapFormView(startView));
        //控件的LayoutParams信息
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        // The translations set on each frame are offsets from wherever parentView lays out this
        // view.
        parentView.addView(goods, params);

        /**
         * 求出起点和终点坐标
         */
        int[] parentLocation = new int[2];
        // All three locations are window coordinates; subtracting the parent's location turns the
        // start and end points into parent-relative values.
        parentView.getLocationInWindow(parentLocation);

        int startLoc[] = new int[2];
        startView.getLocationInWindow(startLoc);

        int endLoc[] = new int[2];
        endView.getLocationInWindow(endLoc);

        // Example with integer division: parent at (0,100) and startView at (40,500) sized 80 by
        // 60 give startX = 40 - 0 - 40 = 0 and startY = 500 - 100 - 30 = 370.
        float startX = startLoc[0] - parentLocation[0] - startView.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] - startView.getHeight() / 2;

        // Continuing: endView at (300,150) with width 50 gives toX = 300 + 10 = 310 and toY = 150
        // - 100 - 10 = 40. The control point at (155, 370) makes the curve leave the start level
        // before bending up to the end.
        float toX = endLoc[0] - parentLocation[0] + endView.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1] - endView.getWidth() / 5;

        //开始绘制贝塞尔曲线
        Path path = new Path();
        //移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        //使用二阶贝塞尔曲线
        path.quadTo((startX+toX)/2, startY, toX, toY);
        //mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标；每次调用各有一条，同时进行的动画互不影响
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        //★★★属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // With the linear interpolator, the image covers the curve's length evenly over these 1000
        // ms.
        valueAnimator.setDuration(1000);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        // mCurrentPosition is one static array shared by every call; each frame reads both
        // coordinates right after getPosTan fills it.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                float value = (Float) animation.getAnimatedValue();
                // ★★★★★获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                mPathMeasure.getPosTan(value, mCurrentPosition, null);//mCurrentPosition此时就是中间距离点的坐标值
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        // 开始执行动画
        valueAnimator.start();


        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                parentView.removeView(goods);
                // The presenter is called after the copy is removed, so the callback sees the
                // parent without the moving image.
                animPresenter.onAnimationEnd(oid,extraObject);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }


}
