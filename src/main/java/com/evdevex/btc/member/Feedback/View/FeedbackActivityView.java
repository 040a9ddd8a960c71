package com.evdevex.btc.member.Feedback.View;

import com.evdevex.btc.core.BView;

/**
 * @description:Feedback View Interface
 */
public interface FeedbackActivityView extends BView{
}
