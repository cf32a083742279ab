package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Processes multiple simultaneous requests to be downloaded
 */
class AsyncRequestManager implements ResourceOwner, WorkerListener
{

	/**
	 * Guards pending; awaitResult waits on this monitor and record notifies on it, so both must
	 * use the same object.
	 */
	private final Object lock = new Object();
	
	/**
	 * Maps request id to its outcome. Entries are never removed here, so a result stays readable
	 * after it is awaited.
	 */
	private final Hashtable<Integer, RequestResult> pending;
	
    private final BindOptions connection;
    private WorkerPool threadFactory;
    private RequestQueue executor;
    

    /**
     * Create an asynchronous processor that reads its settings from the specified connection.
     */
    public AsyncRequestManager( BindOptions connection )
    {
        this.pending = new Hashtable<Integer, RequestResult>();
        this.connection = connection;
    }

    /**
     * Create the worker pool and the request queue.
     */    
    public void start()
    {
        // Defaults to 5 workers when the setting is absent; the next line raises 0 or a negative
        // value to 1.
        int maxThreads = this.connection.getInt( "MaxThreads", 5 );
        
        // Make sure that at least one thread is created
        maxThreads = Math.max( maxThreads,  1 );

        // Sequential processing uses a single worker
        if ( FieldLabelResolver.isSingleThreaded( this.connection ) )
        {
            // Single-threaded mode still sizes the queue with maxThreads; only the pool size and
            // the last flag differ from the parallel branch.
            this.threadFactory = new WorkerPool( this, 1 );
            this.executor = new RequestQueue( this.threadFactory, maxThreads, false );
        }
        else
        {
            this.threadFactory = new WorkerPool( this, maxThreads );
            this.executor = new RequestQueue( this.threadFactory, maxThreads, true );
        }
    }

    /**
     * Submit a request for batch processing
     */
    public void submit( BulkV2DownloadJob request )
    {
    	this.executor.submit( request );
    }
    
    /**
     * Disallow future processing requests to be made
     */
    public void shutdown()
    {
    	this.executor.shutdown();
    }
    
    /**
     * Cancel processing the request identified by the specified request id
     */
    public void cancel( int requestId )
    {    	
    	this.executor.cancel( requestId );
    }
    
    /**
     * Wait for and return the result metadata identified by the specified request id
     */
    public String awaitResult( int requestId ) throws ApiException3
    {
        synchronized ( this.lock )
        {    
        	// Looping is required because notifyAll wakes every waiter, including those waiting
        	// for other ids. This blocks indefinitely if the id never completes.
        	while ( !this.pending.containsKey( requestId ) )
        		Strings.waitOn( this.lock );

        	RequestResult pair = this.pending.get( requestId );
        	// An error takes precedence over any result stored on the same entry.
        	Exception error = pair.getError();
            if ( error != null )
            	throw RteExceptions.dataSourceException( error );
            return pair.getResult();
        }
    }    
    
    @Override
    public void closeAll() throws Exception
    {
    	// Null when start was never called.
    	if ( this.threadFactory != null )
    		this.threadFactory.close();
    }
	
	public void trackResults( FileTracker resourceTracker )
	{
        synchronized ( this.lock )
        {
        	Enumeration keys = this.pending.keys();
        	while ( keys.hasMoreElements() )
        	{
        		Integer key = (Integer)keys.nextElement();
        		RequestResult pair  = this.pending.get( key );
                // Entries without a result, such as failed requests, are skipped.
                if ( pair.getResult() != null )
                {
                    try
                    {
                        resourceTracker.track( pair.getResult() );
                    }
                    catch( Exception ignore )
                    {
                        ;
                    }
                }
        	}
        }		
	}
	
    @Override
    public void onJobCompleted( Worker worker, BackgroundJob job )
    {
        this.record( worker, null, (BulkV2DownloadJob)job );
    }
 
    @Override
    public void onJobFailed( Worker worker, BackgroundJob job, Exception e )
    {
        this.record( worker, e, (BulkV2DownloadJob)job );
    }

    @Override
    public void onWorkerStarted( Worker worker )
    {
        // No-op
    }

    @Override
    public void onWorkerStopped( Worker worker )
    {
        // No-op
    }

    @Override
    public void onWorkerIdle( Worker worker )
    {
        // No-op
    }

    @Override
    public void onJobStarted( Worker worker, BackgroundJob job )
    {
        // No-op
    }

    @Override
    public void onMessage( String message )
    {
        // No-op        
    }    

    private void record( Worker worker, Exception e, BulkV2DownloadJob job )
    {
        synchronized( this.lock )
        {
        	int requestId = job.getJobId();
        	// The RequestResult kept on the worker is reused only when it belongs to this request
        	// id. Otherwise it is replaced, so state never carries over from a worker's earlier
        	// request.
        	RequestResult pair = (RequestResult)( worker.getState() );
        	if ( pair == null || pair.getRequestId() != requestId )
        	{
        		pair = new RequestResult( requestId );
        		worker.setState( pair );
        	}

            if ( e != null )
            	pair.setError( e );
            // Stored before notifying so woken waiters find the entry. A repeated id overwrites
            // the earlier outcome.
            this.pending.put( requestId, pair );

            // wake up the threads waiting for a result
            Strings.notifyAllOn( this.lock );
        }
    }
}
