/*
 * Shows a titled AlertDialog holding a five-star RatingBar that moves in whole-star steps, with a
 * custom yellow fill. Both buttons only close the dialog, and the rating-change listener has an
 * empty body, so picking stars changes only what the dialog displays.
 */
package gov.quavivel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class SurgeryRater {

    /**
     * Builds and shows the dialog in a single call. The context must be able to host a dialog
     * window, such as an Activity.
     */
    public void ShowRateBarDialog(Context context,String title){
        // 1.建立一個AlertDialog.Builder，這個Builder被用來建立如何開合的對話方塊。
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2.建立一個LayoutParams，給之後新增的元件使用。
        LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // 3.開始在Layout上放置物件
        // 建立a.建立RatingBar物件
        RatingBar rankingBar = new RatingBar(context);
        // 設定RatingBar的位置
        rankingBar.setLayoutParams(wrapWrap);
        // 設定RatingBar有幾顆星
        rankingBar.setNumStars(5);
        // 設定RatingBar每次點選可以增加幾星。這邊設定每次點選可以增加1星。
        rankingBar.setStepSize(1f);
        // 設定星星的顏色(黃色)
        // getProgressDrawable是設定顯示進度的項目顏色。getSecondaryProgressDrawable是設定次要進度的顏色。
        LayerDrawable stars = (LayerDrawable) rankingBar.getProgressDrawable();
        //這一行是自訂星星的顏色
        stars.getDrawable(2).setColorFilter(Color.rgb(252, 194, 1), PorterDuff.Mode.SRC_ATOP);
        // The bar is wrapped in a LinearLayout with wrap-content size so it keeps its natural
        // width inside the dialog instead of being stretched.
        parent.addView(rankingBar);
        // 4.設定內建icon的id
        builder.setIcon(android.R.drawable.btn_star_big_on);
        // 5.設定這個對話方塊上方顯示的Title
        builder.setTitle(title);
        // 6.設定這個對話方塊內容View物件，這邊放置剛剛宣告的Layout
        builder.setView(parent);
        // 7.設定RatingBar點選時的監聽器（目前不做任何事）
        rankingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
        // 8.設定這個對話方塊確認按鈕要做的事
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss just closes the dialog. cancel in the negative button also fires
                        // any cancel listener, though none is set here.
                        dialog.dismiss();
                    }
                })
                // 9.設定這個對話方塊取消按鈕要做的事
                .setNegativeButton("暫時不用",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        // 10.建立這個方塊，準備顯示。
        builder.create();
        // 11.顯示這個對話方塊。
        builder.show();
    }

}
