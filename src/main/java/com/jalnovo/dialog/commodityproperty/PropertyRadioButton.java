/*
 * A RadioButton whose look is driven by numeric state codes that set its selected and enabled
 * flags, and whose toggle lets a tap on a checked button uncheck it; it also holds an
 * InnerClickListener.
 */
package com.jalnovo.dialog.commodityproperty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PropertyRadioButton extends RadioButton {
    
    public PropertyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PropertyRadioButton(Context context) {
        super(context);
        clickListener = null;
    }
    
    /**
     * 根据状态码设置选中与可用状态
     */
    public void setChangeToCheck(int check){
        // The codes act on the selected flag, which is separate from the checked flag that toggle
        // uses; a code other than 1, 2, 4 or 8 changes nothing.
        switch (check) {
            case 1://全部都没有选中
                this.setSelected(false);
                this.setEnabled(true);
                break;
            case 2://选中
                this.setSelected(true);
                this.setEnabled(true);
                break;
            case 4://不可选中
                this.setSelected(false);
                this.setEnabled(false);
                break;
            case 8://可选中，保持当前选中状态
                this.setEnabled(true);
                // Re-applies the current value, so code 8 only re-enables, e.g. a selected,
                // disabled button becomes selected and enabled.
                this.setSelected(this.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void toggle() {
        // 已选中时再次点击则取消选中
        if (isChecked()) {
            // A plain RadioButton never unchecks itself on a click, so this branch is what makes a
            // second tap clear it.
            setChecked(false);
        } else {
            super.toggle();
        }
    }    
    

    public InnerClickListener clickListener;
    
    public void setOnInnerClickListener(InnerClickListener listener){
        clickListener = listener;
    }
    
}
