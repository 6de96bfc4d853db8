/*
 * Runs a colour-vision plate test. onCreate reads a GBK-encoded asset file whose comma-separated
 * lines each describe one plate, shuffles the entries, and shows the first. showCurrentItem
 * decodes the current plate, scales it to the screen and rounds its corners, then fills the hidden
 * answer text. One button alternates between revealing the answers and moving to the next plate;
 * bindCheckButton swaps its label and listener each time. currentBitmap is shared by
 * showCurrentItem and onDestroy, and each recycles the old bitmap before replacing or dropping it.
 */
package com.android.eyeshield.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.R;
import com.android.eyeshield.util.BitmapUtils;
import com.android.eyeshield.util.ScreenUtils;
import com.android.eyeshield.model.ColorBlindItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorBlindTestActivity extends BaseActivity {


    /**
     * Position in testItems of the plate on screen; the "next" listener wraps it back to 0, so the
     * test cycles through the shuffled list.
     */
    private int currentIndex = 0;

    private List<ColorBlindItem> testItems;

    private ImageView plateImage;
    private TextView resultText;

    /**
     * Target plate width in pixels, set once in onCreate; each plate's height is derived from it
     * and the bitmap's own proportions.
     */
    private int imageSize;

    /**
     * The only plate bitmap the activity holds; it is recycled before the next one is decoded and
     * again in onDestroy.
     */
    private Bitmap currentBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity registers with the application before super.onCreate and unregisters in
        // onDestroy.
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_blind_test);
        // Top padding equal to the status bar height keeps the layout below the status bar.
        findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.eye_test_sm));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        plateImage = (ImageView)findViewById(R.id.color_blind_image);
        resultText = (TextView)findViewById(R.id.color_blind_result);
        try {
            // The whole file is read with a single read into a buffer sized by available().
            InputStream inputStream = getAssets().open("color_blind_data.txt");
            int available = inputStream.available();
            byte[] buffer = new byte[available];
            inputStream.read(buffer);
            inputStream.close();
            // Each line: image path, normal, red-green, color-weak
            String[] lines = new String(buffer,"GBK").split("\n");
            testItems = new ArrayList<>();
            String[] item;
            ColorBlindItem colorBlindItem;
            for (String line:lines){
                // Fields 0 to 3 are read without a length check, so a line with fewer than four
                // comma-separated fields throws ArrayIndexOutOfBoundsException, which the
                // IOException handler below does not catch.
                item = line.split(",");
                colorBlindItem = new ColorBlindItem();
                colorBlindItem.setImagePath(item[0]);
                colorBlindItem.setNormalResult(item[1]);
                colorBlindItem.setRedGreenResult(item[2]);
                colorBlindItem.setColorWeakResult(item[3]);
                testItems.add(colorBlindItem);
            }
            // Shuffled once, before the first plate is shown, so each opening of the screen uses a
            // fresh order.
            Collections.shuffle(testItems);
            // For example, a 1080 px wide screen with padding_10 at 30 px gives 1080 - 2*30 = 1020
            // px.
            imageSize = ScreenUtils.getScreenWidth(this)-2*(int)getResources().getDimension(R.dimen.padding_10);
            showCurrentItem();

        } catch (IOException e) {
            e.printStackTrace();
            // If the data file cannot be read, the screen closes, because there is nothing to
            // show.
            finish();
        }
    }

    /**
     * With next true, the button advances to the following plate; with false, it reveals the
     * answers, hides the hint and then rebinds itself in next mode. Each call replaces the
     * previous listener.
     */
    private void bindCheckButton(boolean next){
        if(next){
            ((TextView)findViewById(R.id.color_blind_check_result)).setText(getResources().getString(R.string.next));
            findViewById(R.id.color_blind_check_result).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex++;
                    // With 10 plates, pressing next on index 9 makes it 10, which resets it to 0.
                    if(currentIndex==testItems.size()){
                        currentIndex = 0;
                    }
                    showCurrentItem();
                }
            });
        } else {
            ((TextView)findViewById(R.id.color_blind_check_result)).setText(getResources().getString(R.string.check_test_result));
            findViewById(R.id.color_blind_check_result).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultText.setVisibility(View.VISIBLE);
                    findViewById(R.id.color_blind_result_hint).setVisibility(View.INVISIBLE);
                    bindCheckButton(true);
                }
            });
        }
    }

    private void showCurrentItem(){
        // When currentIndex is not below the list size, for example with an empty list, no plate
        // is drawn and only a short toast is shown.
        if(currentIndex<testItems.size()){
            if(currentBitmap!=null){
                // The previous plate is recycled first so only one decoded plate is held at a
                // time.
                currentBitmap.recycle();
            }
            AssetManager am = getAssets();
            try {
                InputStream is = am.open(testItems.get(currentIndex).getImagePath());
                currentBitmap = BitmapFactory.decodeStream(is);
                is.close();
                // The height keeps the source aspect ratio and multiplies before dividing to keep
                // integer precision: a 400x300 plate at imageSize 1020 becomes 1020*300/400 = 765
                // px tall.
                currentBitmap = BitmapUtils.scaleBitmap(currentBitmap,imageSize,imageSize*currentBitmap.getHeight()/currentBitmap.getWidth());
                RoundedBitmapDrawable  roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), currentBitmap);
                roundedBitmapDrawable.setCornerRadius(10f);
                plateImage.setImageDrawable(roundedBitmapDrawable);
            } catch (IOException e) {
                e.printStackTrace();
                // The previous plate is already recycled, so it must not stay on screen.
                plateImage.setImageDrawable(null);
            }
            // Every new plate starts with its answers hidden and the hint visible, and the button
            // is put back into reveal mode below.
            resultText.setVisibility(View.INVISIBLE);
            findViewById(R.id.color_blind_result_hint).setVisibility(View.VISIBLE);
            // Builds three lines, each a localized label followed by the plate's answer for
            // normal, red-green and colour-weak vision.
            String result = getResources().getString(R.string.color_blind_normal)+testItems.get(currentIndex).getNormalResult()+"\n"+
                    getResources().getString(R.string.color_blind_redgreen)+testItems.get(currentIndex).getRedGreenResult()+"\n"+
                    getResources().getString(R.string.color_blind_colorweak)+testItems.get(currentIndex).getColorWeakResult();
            resultText.setText(result);
            bindCheckButton(false);
        } else {
            Toast.makeText(this,"Over",Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onDestroy() {
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
        // The bitmap is recycled after super.onDestroy and the field is cleared, so nothing can
        // draw or recycle it again.
        if(currentBitmap!=null){
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }
}
