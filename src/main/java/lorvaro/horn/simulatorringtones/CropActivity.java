/*
 * Lets the user crop the bitmap handed over in the static pendingBitmap to a fixed 9:16 frame,
 * optionally mirrored left to right, and returns the result in the static croppedBitmap. Callers
 * must set pendingBitmap before starting it. If it is null, onCreate shows a toast and finishes
 * without setting a result, so the caller sees RESULT_CANCELED. Done stores the crop and returns
 * RESULT_OK. Back, by button or system, returns RESULT_CANCELED and leaves croppedBitmap as it
 * was.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.edmodo.cropper.CropImageView;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static hand-off fields: they outlive this activity and keep the last bitmaps until they are
     * replaced.
     */
    public static Bitmap pendingBitmap, croppedBitmap;
    ImageView statusBar, backButton, doneButton, flipButton;
    CropImageView cropView;

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cropBack:
                AppHelper.playTickSound();
                onBackPressed();
                break;
            case R.id.cflipBtn:
                AppHelper.playTickSound();
                Matrix matrix = new Matrix();
                // A scale of -1 on x mirrors left to right. pendingBitmap is replaced by the
                // mirrored copy, so a second flip restores the original orientation.
                matrix.preScale(-1, 1);
                pendingBitmap = Bitmap.createBitmap(pendingBitmap, 0, 0, pendingBitmap.getWidth(), pendingBitmap.getHeight(), matrix, true);
                cropView.setImageBitmap(pendingBitmap);
                break;
            case R.id.cdoneBtn:
                AppHelper.playTickSound();
                croppedBitmap = cropView.getCroppedImage();
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropactivity);
        new AppHelper(this);
        statusBar = findViewById(R.id.statusbar1);
        statusBar.getLayoutParams().height = AppHelper.getStatusBarHeight();
        backButton = findViewById(R.id.cropBack);
        doneButton = findViewById(R.id.cdoneBtn);
        flipButton = findViewById(R.id.cflipBtn);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        cropView = findViewById(R.id.cutPhoto);
        // The frame is 9 wide by 16 tall and cannot be changed by the user, so a crop is for
        // example 900x1600 or 450x800.
        cropView.setAspectRatio(9, 16);
        cropView.setFixedAspectRatio(true);
        if (pendingBitmap != null) {
            cropView.setImageBitmap(pendingBitmap);

        } else {
            Toast.makeText(this, "Please select another image", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
