/*
 * Applies state codes across the children, each of which must be a PropertyRadioButton or the cast
 * throws ClassCastException: it resets the selection, reports the selected id, or limits the
 * enabled buttons to an id list.
 */
package com.jalnovo.dialog.commodityproperty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import java.util.List;

public class PropertyRadioGroup extends RadioGroup {
    
    public PropertyRadioGroup(Context context) {
        super(context);
    }

    public PropertyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearSelection() {
        int count = this.getChildCount();
        if (count<1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            PropertyRadioButton child = (PropertyRadioButton) this.getChildAt(i);
            child.setChangeToCheck(1);
        }
    }
    
    public int getViewIdInSelected() {
        // Every child is scanned and id keeps being overwritten, so when several are selected and
        // enabled the last one wins; -1 means none.
        int id = -1;
        int count = this.getChildCount();
        PropertyRadioButton child = null;
        for (int i = 0; i < count; i++) {
            child = (PropertyRadioButton) this.getChildAt(i);
            if (child.isSelected()&&child.isEnabled()) {
                id = child.getId();
            }
        }
        return id;        
        
    }

    public void setCheckForOuterChange(List<Integer> list) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            PropertyRadioButton child = (PropertyRadioButton) this.getChildAt(i);
            int id = child.getId();
            // An empty list enables all children and keeps their selection; otherwise listed ids
            // stay enabled and the rest are disabled and deselected, e.g. children 10, 11, 12 with
            // list [11] leave only 11 usable. A null list throws NullPointerException.
            if (list.size()>0) {
                child.setChangeToCheck(list.contains(id)?8:4);
            }else{
                child.setChangeToCheck(8);
            }
        }
    }
    
    
}
