/*
 * Holds one public TextView reference, null until a caller assigns it.
 */
package com.velviria.speedometrics.info;

import android.widget.TextView;

public class ViewHolder {
	public TextView Speedtext = null;
}
