/*
 * Queues MapAttachDelegate callbacks and runs them first-in, first-out once this map fragment is
 * both added and past onActivityCreated, so callers can use getMap without checking the lifecycle.
 * addDelegate, onAttach and onActivityCreated each try to drain the queue; a delegate queued too
 * early waits for the next of those calls.
 */
package us.mimemex.android.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Customized SupportMapFragment which is used to ensure interaction with
 * the map (e.g., viewing it's properties after adding new objects) happen
 * after the map is properly attached
 */
public class MySupportMapFragment extends SupportMapFragment
{
    /**
     * Set in onActivityCreated and never cleared, so later addDelegate calls on an added fragment
     * run at once.
     */
    private boolean isActivityCreated;

    public interface MapAttachDelegate
    {
        void run();
    }

    private Queue<MapAttachDelegate> mDelegates;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        runDelegates();
    }

    public void runDelegates()
    {
        if (mDelegates != null && !mDelegates.isEmpty())
        {
            if (isActivityCreated && isAdded())
            {
                while (!mDelegates.isEmpty())
                {
                    // Removed before running, so each delegate runs only once, including one
                    // queued by another delegate during this loop.
                    mDelegates.remove().run();
                }
            }
        }
    }

    public void addDelegate(MapAttachDelegate delegate)
    {
        if (mDelegates == null)
        {
            mDelegates = new LinkedList<MapAttachDelegate>();
        }
        mDelegates.add(delegate);
        if (isAdded())
        {
            runDelegates();
        }
    }

    public static MySupportMapFragment newInstance()
    {
        return new MySupportMapFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        runDelegates();
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
        } catch (NullPointerException e)
        {
        }
    }
}
