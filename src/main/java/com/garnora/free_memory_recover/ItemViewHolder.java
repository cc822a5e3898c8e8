/*
 * Caches one list row's child views so a recycled row skips repeated lookups.
 */
package com.garnora.free_memory_recover;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder
{
	ImageView icon;
	TextView titleView;
	TextView memoryView;
	TextView textView;
	TextView importantView;
	TextView otherView;
}
