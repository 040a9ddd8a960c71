/*
 * Shows the title, time and content of one system message, passed as a serializable extra named
 * "SystemMsg". Both the list screen and the push receiver start it this way. If the extras or the
 * bean are missing, it shows an error text through tt and finishes at once.
 */
package com.evdevex.btc.notification.SystemNotification.View;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.SystemMsgBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.notification.SystemNotification.Presenter.SystemMsgDetailsPresenter;

/**
 * 消息详情界面
 */
public class SystemMsgDetailsActivity extends BActivity implements SystemMsgDetailsView {


    private SystemMsgDetailsPresenter systemMsgDetailsPresenter;


    @ViewInject(R.id.tv_msg_title)
    private TextView tv_msg_title;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_details);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.MsgDetails));

        systemMsgDetailsPresenter = new SystemMsgDetailsPresenter(this, this);
        Bundle bundle = this.getIntent().getExtras();
        // A missing bundle and a missing bean both lead to the same error text and finish, so the
        // text views are only filled from a valid bean.
        if (bundle != null) {
            SystemMsgBean smb = (SystemMsgBean) bundle.getSerializable("SystemMsg");
            if (smb != null) {
                tv_msg_title.setText(smb.getMsgTitle());
                // The full msgTime string is shown here, while the list shows only its first ten
                // characters.
                tv_time.setText(smb.getMsgTime());
                tv_content.setText(smb.getMsgContent());
            } else {
                tt(getString(R.string.dataTranslateError));
                finish();
            }
        } else {
            tt(getString(R.string.dataTranslateError));
            finish();
        }

    }

}
