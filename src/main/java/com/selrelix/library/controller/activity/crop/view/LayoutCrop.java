/*
 * Builds a full-screen black RelativeLayout holding a CropImageView that fills it and a bottom row
 * of four equal-weight image buttons: save, discard, rotate left and rotate right. The constructor
 * creates the crop view before the button row. The getters expose each view so that callers can
 * attach listeners and read the crop. The rotate-left icon is the system rotate icon flipped
 * horizontally, while rotate-right uses that icon unchanged.
 */
package com.selrelix.library.controller.activity.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.ImageUtils;

public final class LayoutCrop extends RelativeLayout {
    private CropImageView cropImageView;
    private ImageButton saveBtn;
    private ImageButton discradBtn;
    private ImageButton leftBtn;
    /**
     * Kept because the helper methods build child views after the constructor has returned from
     * super.
     */
    private final Context context;
    private ImageButton rightBtn;
    
    public LayoutCrop(Context context) {
        super(context);
        this.context = context;
        
        // The crop view is added before the button row, so the row is the later child and is drawn
        // over the bottom of the image instead of pushing it aside.
        init(context);
        initCropView();
        initButtons();
    }
    
    public CropImageView getCropImageView() {
        return cropImageView;
    }

    public ImageButton getDiscradBtn() {
        return discradBtn;
    }

    public ImageButton getLeftBtn() {
        return leftBtn;
    }

    public ImageButton getRightBtn() {
        return rightBtn;
    }

    public ImageButton getSaveBtn() {
        return saveBtn;
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
    }
    
    private void initButtons() {
        LinearLayout linearLayout = new LinearLayout(context);
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the row to the bottom edge. Its height wraps the buttons, so the crop view behind
        // it keeps the full height.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        int padding = Density.dp(10);
        // Padding is applied only on the left and bottom; top and right stay at 0.
        linearLayout.setPadding(padding, 0, 0, padding);
        
        linearLayout.setLayoutParams(params);
        
        // The row is attached first and filled afterwards. The order of the four calls below sets
        // the buttons from left to right: save, discard, rotate left, rotate right.
        this.addView(linearLayout);
        setSaveBtn(linearLayout);
        setDiscradBtn(linearLayout);
        setRotateLeftBtn(linearLayout);
        serRotateRightBtn(linearLayout);
    }

    private void initCropView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cropImageView = new CropImageView(context, params);
        cropImageView.setLayoutParams(params);
        this.addView(cropImageView);
    }

    private void serRotateRightBtn(LinearLayout linearLayout) {
        rightBtn = new ImageButton(context);
        // A weight of 1 on every button with WRAP_CONTENT width makes the four buttons split the
        // row's leftover width equally.
        LinearLayout.LayoutParams savebtnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        getRightBtn().setLayoutParams(savebtnparams);
        getRightBtn().setImageResource(android.R.drawable.ic_menu_rotate);
        linearLayout.addView(rightBtn);
    }

    private void setDiscradBtn(LinearLayout linearLayout) {
        discradBtn = new ImageButton(context);
        LinearLayout.LayoutParams savebtnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        discradBtn.setLayoutParams(savebtnparams);
        discradBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        linearLayout.addView(discradBtn);
    }

    private void setRotateLeftBtn(LinearLayout linearLayout) {
        leftBtn = new ImageButton(context);
        LinearLayout.LayoutParams savebtnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        getLeftBtn().setLayoutParams(savebtnparams);
        
        // The system rotate icon is decoded to a bitmap so that it can be mirrored for the
        // opposite direction. The decoded original is recycled right after flipping, and only the
        // returned bitmap is shown on the button.
        Bitmap b = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_rotate);
        Bitmap mutableBitmap = ImageUtils.PNGJflipHorizontally(b);
        b.recycle();
        getLeftBtn().setImageBitmap(mutableBitmap);
        linearLayout.addView(leftBtn);
        
    }

    private void setSaveBtn(LinearLayout linearLayout) {
        saveBtn = new ImageButton(context);
        LinearLayout.LayoutParams savebtnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        saveBtn.setLayoutParams(savebtnparams);
        saveBtn.setImageResource(android.R.drawable.ic_menu_save);
        linearLayout.addView(saveBtn);
    }
}
