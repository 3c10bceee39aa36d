/*
 * Shows one notification taken from the Serializable extra "messageitem". Both onCreate and
 * onNewIntent go through showMessage, which always reads the current intent, so a second
 * notification replaces the shown one without opening a new screen.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.NewsHeader;

/**
 * 通知详情：标题、时间和内容
 */
public class MessageItem2Activity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item2);
        showMessage();
    }

    /**
     * Opened with SINGLE_TOP, so a later notification arrives here while this screen is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before showMessage, because showMessage reads getIntent(); without it
        // the previous message would be drawn again.
        setIntent(intent);
        showMessage();
    }

    private void showMessage() {
        NewsHeader message = (NewsHeader) getIntent().getSerializableExtra("messageitem");
        // With no message extra the views keep whatever they showed before, whether that is the
        // layout text or an earlier message.
        if (message == null) {
            return;
        }
        ((TextView) findViewById(R.id.message_title)).setText(message.title);
        ((TextView) findViewById(R.id.message_time)).setText(message.pubdt_str);
        ((TextView) findViewById(R.id.message_content)).setText(message.content == null ? "" : Html.fromHtml(message.content));
    }
}
