/*
 * Shows a title-less invite screen: the close view finishes it, and tapping the image stores
 * "isGPlusclicked" as true and opens a community web page through AppUtils.openUrl.
 */
package com.draritro.recentappspro;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class GoogleCommunityInviteActivity extends android.support.v7.app.AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_google_community);
        setTitle("");
        findViewById(R.id.invite_friends_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleCommunityInviteActivity.this.finish();
            }
        });
        findViewById(R.id.invite_friends_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously before the page opens.
                myApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
                AppUtils.openUrl("https://www.facebook.com/pg/example-community/posts/", GoogleCommunityInviteActivity.this);
            }
        });
    }
}
