/*
 * Wraps a ColorPicker view in an AlertDialog with OK and Cancel buttons, starting from a color the
 * caller supplies, and reports the chosen color through a callback. The constructor puts the
 * picker in a RelativeLayout and wires both buttons to one shared click listener. On OK that
 * listener reads the picker's current color and passes it to the callback given at construction.
 * On Cancel it dismisses the dialog.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * 基于Android自带的AlertDialog的取色器对话框。
 */
public class ColorPickerDialog extends AlertDialog {

    /**     实现了一个接口，用来响应取色器对话框中选择的颜色
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Created once in the constructor before the buttons are set, so it exists by the time any
     * button click reaches the listener.
     */
    private ColorPicker colorPickerView;
    /**
     * Supplied by the caller and invoked only from the OK branch; a null value would throw
     * NullPointerException there.
     */
    private final OnColorSelectedListener onColorSelectedListener;
    /** 重写点击监听器来为 选择和取消 两个按钮设置监听器，
     *        若按钮为 选择 ，则触发  onColorSelectedListener  的  包含color 的 onColorSelected  方法
     *        若按钮为 取消 ，则取消对话框显示
     *//*   android.content.DialogInterface.OnClickListener  一个用于DialogInterface回调方法      这里重写了回调方法
     *   which 的含义:
     *                  AlertDialog中的BUTTON_POSITIVE（积极，“是”选项），BUTTON_NEGATIVE（消极，“否”选项）、BUTTON_NEUTRAL（中立选项）
     *                  在onClick回调方法中，参数which，可以直接同这些来比较，以判断按下的按钮。
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any other button code, such as BUTTON_NEUTRAL, matches no case and does nothing;
            // only the two buttons set in the constructor reach here.
            switch (which) {
                // 若按钮为CANCEL ，则取消对话框的显示
                case DialogInterface.BUTTON_NEGATIVE: // 消极（取消）选项
                    dialog.dismiss();
                    break;
                // 若按钮为OK ，则触发  onColorSelectedListener  的  包含color 的 onColorSelected  方法
                case DialogInterface.BUTTON_POSITIVE: // 积极（是）选项
                    // The color is read at click time, so it reflects the user's last adjustment
                    // rather than the initial value.
                    int color = colorPickerView.getColor();
                    onColorSelectedListener.onColorSelected(color);
                    break;
            }
        }
    };

    public ColorPickerDialog(Context context, int color, OnColorSelectedListener onColorSelectedListener) {
        super(context);

        this.onColorSelectedListener = onColorSelectedListener;

        // 设定一个RelativeLayout（相对布局）
        RelativeLayout mainLayout = new RelativeLayout(context);

        // 设置布局参数，填满父布局
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 处于父布局的中心位置
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorPickerView = new ColorPicker(context);
        // Seeds the picker with the caller's color, so pressing OK without changes returns that
        // same color.
        colorPickerView.setColor(color);
        // 将定义的 ColorPicker 组件布局添加到 RelativeLayout（相对布局） ，并设置布局参数
        mainLayout.addView(colorPickerView, relativeLayoutParams);

        // 设置 OK 和 Cancel按钮
        // 设置对话框的两个按钮  【 BUTTON_POSITIVE（积极'是'）选项 】
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), onClickListener);
        // 设置对话框的两个按钮【 BUTTON_NEGATIVE(消极'否')选项 】
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), onClickListener);

        setView(mainLayout);
    }
}
