/*
 * Callback through which AboutPresenter delivers the fetched contact details.
 */
package com.evdevex.btc.member.About.View;

import com.evdevex.btc.core.BView;

public interface AboutView extends BView{
    void refreshView(String company_email,String contact_phone);
}
