/*
 * A compound row holding an icon and a caption, inflated from a layout into this LinearLayout.
 * Either constructor runs init, which caches the two child views. The addItem overloads and
 * setImageView then change the icon and caption.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.R;

public class ImageWithText extends LinearLayout {

    private Context context;
    private ImageView imageView;
    private TextView textView;


    public ImageWithText(Context context) {
        super(context);
        init(context);
    }

    public ImageWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated children to this layout. That is why the
        // lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_image_with_text,this);
        textView = view.findViewById(R.id.item_text_name);
        imageView = view.findViewById(R.id.item_image_icon);
    }

    public void addItem(int imageRes,String text) {
        // The icon is set as the ImageView background, not its image source.
        imageView.setBackgroundResource(imageRes);
        textView.setText(text);
    }

    public void addItem(Drawable imageRes,String text) {
        imageView.setBackground(imageRes);
        textView.setText(text);
    }

    /**
     * Only the icon changes here; the caption is left as it is.
     */
    public void setImageView(int imageRes) {
        if (imageView == null){
            return;
        }
        imageView.setBackgroundResource(imageRes);
    }
}
