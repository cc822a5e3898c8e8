/*
 * Handles messages that drive the activity's clean and refresh cycle, reading and writing its
 * flags, lists and views directly and posting follow-ups through activity.cleanHandler. Codes 1
 * and 2 end a clean run: unless it was cancelled, they re-enable and restart refresh, and code 1
 * also clears snapshots, shows ads, sets canKill and updates the end button. Codes 8 and 9 apply
 * snapshot results under the activity's lock, then notify the list. Code 3 is the poll they
 * schedule: it keeps re-posting every 5 s while a refresh or list thread remains, then restarts
 * refresh.
 */
package com.garnora.free_memory_recover;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garnora.common.SingleToast;

final class RecoverHandler extends Handler
{
	final FreeMemoryRecover activity;

	RecoverHandler( final FreeMemoryRecover theActivity )
	{
		activity = theActivity;
	}

	@Override
	public final void handleMessage( final Message msg )
	{
		switch( msg.what )
		{
			case 1:
				activity.cleanRunning = false;
				// A cancelled run just consumes the flag once and skips the restart below.
				if( activity.cleanCancelled )
					activity.cleanCancelled = false;
				else
				{
					activity.showAds( true );
					activity.snapshots.clear();
					activity.refreshAllowed = true;
					activity.startRefresh( activity.processList, activity.memoryInfo );
					FreeMemoryRecover.canKill = true;
					activity.updateEndButton();
					// Orientation goes back to the user only when the clean finished without being
					// cancelled.
					activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
				}
				break;

			case 2:
				activity.cleanRunning = false;
				if( activity.cleanCancelled )
					activity.cleanCancelled = false;
				else
				{
					activity.refreshAllowed = true;
					activity.startRefresh( activity.processList, activity.memoryInfo );
					activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
				}
				break;

			case 4:
				// Workers are stopped before the list is reset, and refresh restarts with null
				// arguments, unlike codes 1 and 2, which pass the activity's current processList
				// and memoryInfo.
				activity.stopWorkers();
				activity.refreshAllowed = true;
				activity.resetList();
				activity.startRefresh( null, null );
				break;

			// While a refresh or icon thread is still running, re-arm in 5 s. Removing first keeps
			// at most one pending 3 from this path.
			case 3:
				if( activity.refreshThread != null )
				{
					activity.cleanHandler.removeMessages( 3 );
					activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 3 ), 5000 );
				}
				else
				if( activity.listThread != null )
				{
					activity.cleanHandler.removeMessages( 3 );
					activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 3 ), 5000 );
				}
				else
					activity.startRefresh( null, null );
				break;

			case 5:
				// The reference is replaced on every code 5, so listThread points at the latest
				// thread, which is the one code 3 checks.
				activity.listThread = null;
				activity.listThread = new Thread( activity.listTask );
				activity.listThread.start();
				break;

			case 6:
				activity.processCountView.setText( String.format( "Process: %d", msg.arg1 ) );
				activity.freeMemoryView.setText( (String)msg.obj );
				// Clearing obj drops the reference to the text once it is shown.
				msg.obj = null;
				// falls through to refresh the list
			case 7:
				activity.notifyListChanged();
				break;

			case 8:
			{
				// arg1 == 1 means the sender already saw a change; a resort in sort mode 3 or a
				// skin change also forces a notify.
				boolean changed = msg.arg1 == 1;
				// If the lock is busy, this message's snapshots are not applied, but the notify
				// and scheduling steps below still run.
				if( activity.tryLock() )
				{
					final int processCount = msg.arg2;

					activity.applySnapshots( processCount, false );

					if( activity.sortMode == 3 )
					{
						activity.resortProcesses();
						changed = true;
					}
					activity.unlock();
				}

				if( FreeMemoryRecover.skinChanged )
				{
					changed = true;
					FreeMemoryRecover.skinChanged = false;
				}

				if( changed )
					activity.notifyListChanged();

				// Until listReady is set, code 5 is posted again after 200 ms, and each one starts
				// another list thread.
				if( !activity.listReady )
					activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 5 ), 200 );

				if( activity.listLayout.getVisibility() == View.INVISIBLE )
					activity.listLayout.setVisibility( View.VISIBLE );

				// Every code 8 arms the next 5 s poll without removing a 3 that is already
				// pending.
				activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 3 ), 5000 );
				break;
			}
			case 9:
				if( activity.tryLock() )
				{
					final int processCount = msg.arg2;
					// Unlike code 8, this passes true, always resorts, and always notifies.
					activity.applySnapshots( processCount, true );
					activity.resortProcesses();
					activity.unlock();
				}
				activity.notifyListChanged();

				if( !activity.listReady )
					activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 5 ), 200 );

				// A list that is still hidden is shown with animation instead of arming the 5 s
				// poll.
				if( activity.listLayout.getVisibility() == View.VISIBLE )
				{
					activity.updateListHeight();
					activity.cleanHandler.sendMessageDelayed( activity.cleanHandler.obtainMessage( 3 ), 5000 );
				}
				else
					activity.showListAnimated();
				break;

			case 10:
				// With sort mode 0 the entry is inserted at index arg1; otherwise it is appended.
				if( activity.sortMode != 0 )
					activity.processes.add( (ProcessEntry)msg.obj );
				else
					activity.processes.add( msg.arg1, (ProcessEntry)msg.obj );
				msg.obj = null;
				break;

			case 11:
				SingleToast.makeText( activity.getApplicationContext(), R.string.msg_autodetect, Toast.LENGTH_LONG ).show();
				break;
		}
	}
}
