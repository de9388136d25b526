package tw.com.quariren.QUAVIVEL;

import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import unnamed.BarMessage;

/**
 * Stores the edited custom time back into its slot and warns when that time breaks the ascending
 * order.
 */
class DrugEditMainActivity$7$1$9$1 implements TimePicker.OnTimeChangedListener {
	final DrugEditMainActivity$7$1$9 parent ;
	final View val$view;

	public DrugEditMainActivity$7$1$9$1(DrugEditMainActivity$7$1$9 drugeditmainactivity$7$1$9, View view) {
		parent = drugeditmainactivity$7$1$9;
		val$view = view;
	}

	@Override
	public void onTimeChanged(TimePicker timepicker, int i, int j) {
		// The picker's tag holds the index of the slot it is editing, which the opening click
		// handler set from the button's tag.
		int k = Integer.parseInt(timepicker.getTag().toString());
		DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[k] = (new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString();
		((Button)val$view).setText((new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString());
		// warn when the new time breaks the ascending order of the neighbouring times (HHmm compared as numbers)
		if (DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0).length >= 2) {
			// Times are compared as HHmm integers, e.g. 13:05 becomes 1305, so numeric order
			// matches time order.
			int l = Integer.parseInt((new StringBuilder()).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).append(String.format("%02d", new Object[]{Integer.valueOf(j)})).toString());
			// A middle slot must fall between its two neighbours. Being equal to a neighbour is
			// allowed.
			if (k > 0 && k < DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0).length - 1) {
				int i1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[k - 1].replaceAll(":", ""));
				int k1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[k + 1].replaceAll(":", ""));
				if (l < i1 || k1 < l) {
					BarMessage snackbar3 = BarMessage.make(val$view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", 0);
					snackbar3.configure();
					snackbar3.setColor( 0xffff0000);
					snackbar3.show();
				}
			} else if (k <= 0) {
				int j1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[1].replaceAll(":", ""));
				int l1 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0).length - 1].replaceAll(":", ""));
				if (j1 < l && l < l1) {
					BarMessage snackbar2 = BarMessage.make(val$view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", 0);					
					snackbar2.configure();
					snackbar2.setColor( 0xffff0000);
					snackbar2.show();
				}
			} else if (k >= DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0).length - 1) {
				int k5 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[0].replaceAll(":", ""));
				int k6 = Integer.parseInt(DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0)[DrugEditMainActivity.getCustomTimes(parent.parent.this$1.this$0).length - 2].replaceAll(":", ""));
				if (k5 < l && l < k6) {
					BarMessage snackbar = BarMessage.make(val$view, "\u8ACB\u6CE8\u610F\uFF1A\u8A2D\u5B9A\u7528\u85E5\u6642\u9593\u9806\u5E8F\uFF1A\u7531\u5C0F\u5230\u5927\u3002\n\u7CFB\u7D71\u5354\u52A9\u91CD\u65B0\u6392\u5E8F\u3002", 0);					
					snackbar.configure();
					snackbar.setColor( 0xffff0000);
					snackbar.show();
				}
			}
		}
	}	
}
