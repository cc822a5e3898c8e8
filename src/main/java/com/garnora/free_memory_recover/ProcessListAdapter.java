/*
 * Binds a list of ProcessEntry objects to rows built from R.layout.listitem. getView either reuses
 * a recycled row's ItemViewHolder from its tag or inflates a new row and caches its child views.
 * It then fills in the icon, name, memory text and description, and marks importance with a single
 * letter. Colors come from setColors and default to opaque white. They are reapplied on every
 * bind, so a later setColors call shows up on rows as they are redrawn.
 */
package com.garnora.free_memory_recover;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ProcessListAdapter extends ArrayAdapter
{
	private int titleColor = 0xffffffff;
	private int memoryColor = 0xffffffff;
	private int textColor = 0xffffffff;

	private int backgroundColor = 0xffffffff;
	private int importantColor = 0xffffffff;

	private LayoutInflater inflater;

	public ProcessListAdapter( final Context context, final ArrayList processes )
	{
		super( context, R.layout.listitem, processes );

		// Kept for inflating new rows in getView.
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public final void setColors( final int newTitleColor, final int newMemoryColor, final int newTextColor, final int newBackgroundColor, final int newImportantColor )
	{
		titleColor = newTitleColor;
		memoryColor = newMemoryColor;
		textColor = newTextColor;
		backgroundColor = newBackgroundColor;
		importantColor = newImportantColor;
	}

	@Override
	public final View getView( final int position, final View givenConvertView, final ViewGroup parent )
	{
		final ItemViewHolder holder;
		View convertView;

		// A non-null convertView is a recycled row created by the branch below, so its tag already
		// holds an ItemViewHolder.
		if( givenConvertView != null )
		{
			holder = (ItemViewHolder)givenConvertView.getTag();
			convertView = givenConvertView;
		}
		else
		{
			convertView = inflater.inflate( R.layout.listitem, parent, false );
			holder = new ItemViewHolder();

			holder.icon = (ImageView)convertView.findViewById( R.id.ItemIcon );
			holder.titleView = (TextView)convertView.findViewById( R.id.ItemTitle );
			holder.memoryView = (TextView)convertView.findViewById( R.id.ItemMem );
			holder.textView = (TextView)convertView.findViewById( R.id.ItemText );
			holder.importantView = (TextView)convertView.findViewById( R.id.ItemImportant );
			holder.otherView = (TextView)convertView.findViewById( R.id.ItemOther );

			// Storing the holder as the tag is what lets the recycled branch skip findViewById.
			convertView.setTag( holder );
		}

		final ProcessEntry item;
		// If the position is past the end of the list, the row is returned unchanged and still
		// shows whatever it last displayed.
		try
		{
			item = (ProcessEntry)getItem( position );
		}
		catch( IndexOutOfBoundsException iobe )
		{
			iobe.printStackTrace();
			return convertView;
		}

		// A null entry likewise leaves the row's previous contents in place.
		if( item != null )
		{
			holder.icon.setImageDrawable( item.icon );

			holder.titleView.setTextColor( titleColor );
			holder.titleView.setText( item.name );
			holder.memoryView.setTextColor( memoryColor );
			holder.memoryView.setText( item.memoryText );
			holder.textView.setTextColor( textColor );
			holder.textView.setText( item.description );

			holder.importantView.setTextColor( importantColor );
			// Only the importance badge gets the background color; this adapter sets no background
			// on the other views.
			holder.importantView.setBackgroundColor( backgroundColor );
			
			// One-letter code per importance level. Any other value shows no letter.
			switch( item.importance )
			{
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
					holder.importantView.setText( "E" );
					break;

				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
					holder.importantView.setText( "B" );
					break;

				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					holder.importantView.setText( "F" );
					break;

				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26:
					holder.importantView.setText( "P" );
					break;

				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
					holder.importantView.setText( "S" );
					break;

				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					holder.importantView.setText( "V" );
					break;

				default:
					holder.importantView.setText( "" );
					break;
			}
		}
		return convertView;
	}
}
