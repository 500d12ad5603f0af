/*
 * Identity-choice screen with a back button and two option rows: one opens OnSchoolActivity, the
 * other OutSchoolActivity, and this screen stays underneath either in the back stack. Views are
 * bound and click listeners attached in findViewById, so the empty setListener and processLogic
 * add nothing.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.R;

/*
* 选择身份
*/
public class AuthenticationActivity extends BaseActivity {
    private LinearLayout on_school_linear ,out_school_linear;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_authentication);
    }

    @Override
    protected void findViewById() {
        ImageView backImg = (ImageView) findViewById(R.id.back_img);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        on_school_linear = (LinearLayout) findViewById(R.id.on_school_linear);
        out_school_linear = (LinearLayout) findViewById(R.id.out_school_linear);

        title_tv.setText(getString(R.string.identity));
        title_tv.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        // All three listeners route to this activity's onClick, which dispatches by view id.
        backImg.setOnClickListener(this);
        out_school_linear.setOnClickListener(this);
        on_school_linear.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three handled fall through the switch and do nothing.
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.on_school_linear:
                Intent intentOn = new Intent(this,OnSchoolActivity.class);
                startActivity(intentOn);
                break;
            case R.id.out_school_linear:
                Intent intentOut = new Intent(this,OutSchoolActivity.class);
                startActivity(intentOut);
                break;
        }
    }
}
