// Stand-in for the LiveChat chat window, a chat service not rebuilt here: a plain Activity.
package com.livechatinc.inappchat;

import android.app.Activity;

public class ChatWindowActivity extends Activity {
}
