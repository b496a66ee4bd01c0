/*
 * Shows a privacy page bundled in the app assets inside a WebView. onCreate sizes a spacer view to
 * the status bar height from AppHelper. The on-screen back button plays a tick and, like system
 * back, just finishes the activity.
 */
package lorvaro.horn.simulatorringtones;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView policyBackButton, statusBarView;
    WebView privacyWebView;

    public void onBackPressed() {
        finish();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.policyBack) {
            AppHelper.playTickSound();
            onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policyactivity);
        // Constructed before getStatusBarHeight and playTickSound are used.
        new AppHelper(this);
        this.statusBarView = findViewById(R.id.statusbar1);
        this.statusBarView.getLayoutParams().height = AppHelper.getStatusBarHeight();
        this.policyBackButton = findViewById(R.id.policyBack);
        this.policyBackButton.setOnClickListener(this);
        this.privacyWebView = findViewById(R.id.wvprivacy);
        this.privacyWebView.loadUrl("file:///android_asset/privacyoption.html");
    }
}
