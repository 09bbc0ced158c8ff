/*
 * Reentrant lock: Lock counts nested acquisitions by the owning thread, and Unlock releases the
 * lock when the count returns to zero, waking waiters with notifyAll. Other threads wait while the
 * lock is busy unless try_once is set, and a lock whose owner thread has died is taken over. With
 * GlgGlobal.use_lock off, Lock and Unlock only count and never block.
 */
package com.syrilor;

class GlgThreadLock
{
    boolean busy = false;
    Thread owner = null;
    int lock_count = 0, last_id = 0;

    synchronized boolean Lock( int lock_id, boolean try_once )
    {
        if( !GlgGlobal.use_lock )
        {
            lock_count++;

            busy = false;
            owner = null;
            return true;
        }

        boolean thread_alive = false;
        Thread cur_thread = Thread.currentThread();

        /* Wait while the lock is held by another live thread. */
        if( owner != null )
        {
            if( cur_thread != owner )
            {
                // An interrupted or spurious wakeup loops and checks busy and owner liveness
                // again; try_once returns false only after the owner is found alive.
                while( busy )
                {
                    if( !( thread_alive = owner.isAlive() ) )
                        break;

                    if( try_once )
                        return false;

                    try
                    {
                        wait();
                    }
                    catch( InterruptedException e )
                    {
                    }
                }

                if( busy && !thread_alive )
                {
                    /* owner thread doesn't exist anymore - clear lock */
                    lock_count = 0;
                }
            }
        }

        busy = true;
        owner = cur_thread;

        // last_id keeps the id of the outermost Lock: Lock(5) followed by Lock(7) leaves last_id 5
        // and count 2.
        if( lock_count == 0 )
            last_id = lock_id;

        lock_count++;

        return true;
    }

    /**
     * Releases every nested level at once, but only when the owner calls it; from any other thread
     * it does nothing.
     */
    synchronized void UnlockThread()
    {
        if( owner == null )
            return;

        if( Thread.currentThread() == owner )
        {
            lock_count = 0;

            busy = false;
            owner = null;
            last_id = 0;
            notifyAll();
        }
    }


    synchronized void Unlock()
    {
        if( lock_count == 0 )
        {
            GlgGlobal.ErrorHandler( "Unbalanced Unlock.", true );
            return;
        }

        lock_count--;

        if( lock_count == 0 )
        {
            busy = false;
            owner = null;

            if( GlgGlobal.use_lock )
            {
                last_id = 0;
                notifyAll();
            }
        }
    }


    boolean IsLocked()
    {
        return busy;
    }

    int GetLockID()
    {
        return last_id;
    }

}
